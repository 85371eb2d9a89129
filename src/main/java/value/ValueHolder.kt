package value

/**
 * A value handed out wrapped, as StringProvider supplies its String.
 */
interface ValueHolder<T>
