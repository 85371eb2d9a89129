// Stand-in renderer, part 1 of 3 (host side, tests and the start command only): a Robolectric shadow
// of libGDX's AndroidGraphics. Robolectric has no EGL, so the GL 2.0 probe answers yes; GlStandIn
// then plays the GPU.
package host

import com.badlogic.gdx.backends.android.AndroidGraphics
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(AndroidGraphics::class)
class ShadowAndroidGraphics {
    @Implementation
    protected fun checkGL20(): Boolean = true
}
