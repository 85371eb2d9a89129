package runtime

class ClassContainer(
    private val jClass: Class<*>,
    private val moduleName: String
) : l7.b_2 {
    override fun a(): Class<*> =
        jClass

    /**
     * Equality and hash depend only on the wrapped class; moduleName never distinguishes
     * instances.
     */
    override fun equals(other: Any?): Boolean =
        other is ClassContainer && a() == other.a()

    override fun hashCode(): Int =
        a().hashCode()

    override fun toString(): String =
        a().toString() + " (Kotlin reflection is not available)"
}
