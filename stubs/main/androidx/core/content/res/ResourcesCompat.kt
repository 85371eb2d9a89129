// Stand-in for AndroidX core's androidx.core.content.res.ResourcesCompat: hands on to
// Resources.getColor (the library is not served here).
package androidx.core.content.res

import android.content.res.Resources

object ResourcesCompat {
    @JvmStatic
    fun getColor(res: Resources, id: Int, theme: Resources.Theme?): Int = res.getColor(id, theme)
}
