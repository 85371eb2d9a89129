package runtime

import java.io.Serializable
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

abstract class LambdaBase<R>(override val arity : Int) : FunctionBase<R>, Serializable {
    /**
     * Text form comes from Reflection.renderLambdaToString rather than the default identity string.
     */
    override fun toString(): String = Reflection.renderLambdaToString(this)
}
