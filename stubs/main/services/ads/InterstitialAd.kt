// Stand-in for an ads SDK (no ads service is served here): InterstitialAd, a full-screen ad that
// loads, then shows once; BannerView, a banner view. No network: an ad is ready once its load
// has run on the main thread, and showing it opens a full-screen dialog.
// Test hook: `InterstitialAd.shownCount: Int` (static), the interstitials shown in this process.
package services.ads

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.TextView

class InterstitialAd(private val context: Context) {
    private val handler = Handler(Looper.getMainLooper())

    @Volatile
    var isLoaded = false
        private set

    fun load(onLoaded: () -> Unit) {
        handler.post {
            isLoaded = true
            onLoaded()
        }
    }

    fun show() {
        isLoaded = false
        shownCount++
        Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen).apply {
            setContentView(TextView(context).apply { text = "Ad" })
            show()
        }
    }

    companion object {
        @JvmStatic
        var shownCount = 0
    }
}

class BannerView(context: Context) : TextView(context) {
    init {
        text = "Ad"
    }
}
