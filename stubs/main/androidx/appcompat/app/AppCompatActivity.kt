// Stand-in for AndroidX appcompat's androidx.appcompat.app.AppCompatActivity: a plain
// android.app.Activity (the library is not served here).
package androidx.appcompat.app

import android.app.Activity

open class AppCompatActivity : Activity()
