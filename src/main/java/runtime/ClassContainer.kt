/*
 * Wraps a Java class as a ClassBasedDeclarationContainer that offers no Kotlin reflection.
 */
package runtime

class ClassContainer(
    override val jClass: Class<*>,
    private val moduleName: String
) : kotlin.jvm.internal.ClassBasedDeclarationContainer {
    // Kotlin reflection is not available here, as toString says.
    override val members: Collection<kotlin.reflect.KCallable<*>>
        get() = throw UnsupportedOperationException("Kotlin reflection is not available")

    /**
     * Equality and hash use jClass only, so two containers with different module names compare
     * equal.
     */
    override fun equals(other: Any?): Boolean =
        other is ClassContainer && jClass == other.jClass

    override fun hashCode(): Int =
        jClass.hashCode()

    override fun toString(): String =
        jClass.toString() + " (Kotlin reflection is not available)"
}
