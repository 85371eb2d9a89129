// Stand-in renderer, part 2 of 3 (host side, tests and the start command only): a GL20 / GL10 that
// draws nothing. Objects get fresh non-zero ids, compile and link checks pass, shaders report no
// active attributes or uniforms, and every other call does nothing.
package host

import com.badlogic.gdx.graphics.GL20
import java.lang.reflect.Proxy
import java.nio.IntBuffer
import javax.microedition.khronos.opengles.GL10

object GlStandIn {
    private var nextId = 1

    fun create(): GL20 = Proxy.newProxyInstance(
        GlStandIn::class.java.classLoader,
        arrayOf(GL20::class.java, GL10::class.java)
    ) { _, method, args ->
        val name = method.name
        when {
            name == "glCreateShader" || name == "glCreateProgram" || name.startsWith("glGen") && method.returnType == Int::class.javaPrimitiveType -> nextId++
            name.startsWith("glGen") -> { (args[1] as IntBuffer).apply { for (i in 0 until args[0] as Int) put(position() + i, nextId++) }; null }
            name == "glGetShaderiv" || name == "glGetProgramiv" -> {
                val pname = args[1] as Int
                val inactive = pname == GL20.GL_ACTIVE_ATTRIBUTES || pname == GL20.GL_ACTIVE_UNIFORMS
                (args[2] as IntBuffer).put(0, if (inactive) 0 else 1); null
            }
            name == "glGetIntegerv" -> { (args[1] as IntBuffer).put(0, 4096); null }
            name == "glGetString" -> "OpenGL ES 2.0"
            method.returnType == String::class.java -> ""
            method.returnType == Boolean::class.javaPrimitiveType -> false
            method.returnType == Int::class.javaPrimitiveType -> 0
            method.returnType == Float::class.javaPrimitiveType -> 0f
            else -> null
        }
    } as GL20
}
