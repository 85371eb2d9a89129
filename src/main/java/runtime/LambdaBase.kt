package runtime

import java.io.Serializable
import l7.f_2
import l7.l_2

abstract class LambdaBase<R>(private val arity : Int) : f_2<R>, Serializable {
    /**
     * Text form comes from l_2.d rather than the default identity string.
     */
    override fun toString(): String = l_2.d(this)
}
