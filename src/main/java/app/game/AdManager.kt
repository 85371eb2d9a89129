package app.game

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import services.ads.BannerView
import services.ads.InterstitialAd

/**
 * Loads an interstitial at once; the game counts as ready once one has loaded.
 */
class AdManager(private val activity: Activity) : AdController {
    private val interstitial = InterstitialAd(activity)
    private val banner = BannerView(activity)

    init {
        banner.visibility = View.GONE
        activity.addContentView(banner, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
        loadAds()
    }

    override fun loadAds() {
        interstitial.load { TritbitsGame.getInstance().setReady(true) }
    }

    override fun setBannerVisible(visible: Boolean) {
        activity.runOnUiThread { banner.visibility = if (visible) View.VISIBLE else View.GONE }
    }

    /**
     * Shows the loaded interstitial, if any, and loads the next.
     */
    override fun showInterstitial() {
        activity.runOnUiThread {
            if (interstitial.isLoaded) {
                interstitial.show()
                loadAds()
            }
        }
    }
}
