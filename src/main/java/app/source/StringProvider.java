/*
 * Declares a single-method contract whose implementations supply a String wrapped in a
 * ValueHolder.
 */
package app.source;

import value.ValueHolder;

public interface StringProvider {
	ValueHolder<String> provide();
}
