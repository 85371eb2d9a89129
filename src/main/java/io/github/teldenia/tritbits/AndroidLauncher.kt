/*
 * Hosts the libGDX game and gives it the platform services it calls back into through
 * ActionResolver. onCreate picks a theme and layout from the screen aspect ratio. It then builds
 * the analytics, play services and review helpers, and hands itself and the play services to
 * TritbitsGame. After that it creates billing and, unless the application's ConsentFlagStore flag
 * is already set, the ad manager. Most callbacks just forward to one of those helpers, and ad
 * calls do nothing when no ad manager was made.
 */
package io.github.teldenia.tritbits

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.game.ActionResolver
import app.game.AdController
import app.game.AdManager
import app.game.BillingPremiumController
import app.game.GamePlayServices
import app.game.LifecycleListener
import app.game.PlayServices
import app.game.PremiumController
import app.game.ReviewLauncher
import app.game.StatusProvider
import app.game.TritbitsGame
import app.game2.ColorScheme
import com.google.firebase.analytics.FirebaseAnalytics
import androidx.core.content.res.ResourcesCompat
import com.badlogic.gdx.backends.android.AndroidApplication
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration

class AndroidLauncher : AndroidApplication(), ActionResolver, LifecycleListener {
    private lateinit var game: TritbitsGame
    private lateinit var gameServices: PlayServices
    private lateinit var analytics: FirebaseAnalytics
    private lateinit var inAppReviewManager: StatusProvider
    private lateinit var inAppBilling: PremiumController
    /**
     * Stays null when the flag was set at onCreate time; every use goes through ?. so ad calls
     * then do nothing.
     */
    private var interstitialAds: AdController? = null

    /**
     * Called only at the end of onCreate and reads the flag once, so a later change through
     * onResume2 neither creates nor drops the ad manager.
     */
    private fun initInterstitialAds() {
        if (!(application as MyApplication).component.hasFlag())
            interstitialAds = AdManager(this)
    }

    private val isWideScreen: Boolean
        get() {
            // Width over height in pixels: 1080x1920 gives 0.5625 and counts as wide, while
            // 1080x2340 gives about 0.46 and does not.
            val aspectRatio = resources.displayMetrics.widthPixels.toFloat() / resources.displayMetrics.heightPixels
            return (aspectRatio >= 0.5625f)
        }

    override
    fun onCreate(savedInstanceState: Bundle?) {
        // The theme has to be chosen before super.onCreate so the window is built with it.
        if (isWideScreen)
            setTheme(R.style.GdxTheme)
        else
            setTheme(R.style.GdxThemeNoFull)
        super.onCreate(savedInstanceState)
        analytics = FirebaseAnalytics.getInstance(this)

        gameServices = GamePlayServices(this)

        inAppReviewManager = ReviewLauncher(this)

        val config = AndroidApplicationConfiguration()
        config.useAccelerometer = false
        config.useGyroscope = false
        config.useCompass = false
        // The game gets this activity as its ActionResolver along with the play services, so
        // gameServices must already exist here.
        game = TritbitsGame(this, gameServices)

        // Wide screens give the game the whole window, in immersive mode from KitKat on; other
        // screens get the game as a view centered in a match-parent frame.
        if (isWideScreen) {
            if (version >= Build.VERSION_CODES.KITKAT)
                config.useImmersiveMode = true
            initialize(game, config)
        } else {
            val view: View = initializeForView(game, config)
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            params.gravity = Gravity.CENTER
            setContentView(view, params)
        }

        // Created after the game is initialized; onResume and the billing-backed callbacks need
        // this field set by then.
        inAppBilling = BillingPremiumController(this, this)
        initInterstitialAds()
    }

    /**
     * Sets the shared flag that checkSignedIn reads and that stops ad creation in any later
     * onCreate.
     */
    override fun onResume2() {
        (application as MyApplication).component.setFlag(true)
    }

    override fun onPause2() {
        (application as MyApplication).component.setFlag(false)
    }

    /**
     * Play services are paused after the libGDX backend has paused.
     */
    override fun onPause() {
        super.onPause()
        gameServices.onPause()
    }

    /**
     * Billing is told on every resume, after the backend has resumed.
     */
    override fun onResume() {
        super.onResume()
        inAppBilling.onResume()
    }

    override fun setSystemBarColors(backgroundColor: ColorScheme) {
        // Color the status bar in Lollipop+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Posted to the UI thread because window changes must happen there, and the caller can
            // be on another thread.
            runOnUiThread { applyBarColors(backgroundColor, this) }
        }
    }

    override fun rateApp() {
        inAppReviewManager.launchReview()
    }

    override fun setBannerVisible(visible: Boolean) {
        interstitialAds?.setBannerVisible(visible)
    }

    override fun isNetworkAvailable(): Boolean = inAppBilling.isEnabled

    override fun checkSignedIn(): Boolean = (application as MyApplication).component.hasFlag()

    /**
     * The callback goes to the billing controller's no-ads purchase query instead of being posted
     * directly, so that controller decides when it runs.
     */
    override fun postToMainThread(callback: () -> Unit) {
        inAppBilling.queryNoAdsPurchase(callback)
    }

    override fun isReviewSupported(): Boolean = inAppReviewManager.isReady

    override fun showInterstitial() {
        interstitialAds?.showInterstitial()
    }

    override fun updateAds() {
        interstitialAds?.loadAds()
    }

    /**
     * Wraps a plain-text send intent in a chooser titled with shareCaption, with subject and text
     * added as extras.
     */
    override fun shareText(shareCaption: String, subject: String, text: String) {
        val sendIntent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
            putExtra(Intent.EXTRA_SUBJECT, subject)
        }
        val shareIntent = Intent.createChooser(sendIntent, shareCaption)
        startActivity(shareIntent)
    }

    override fun track(event: String) {
        // Events are logged without a parameter bundle.
        analytics.logEvent(event, null)
    }

    override fun openStorePage() {
        // Tries the store app first, then the store web page, then a developer page; if none of
        // these can be handled, the last ActivityNotFoundException reaches the caller.
        try {
            startActivity(
                    Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.example.tritbits")))
        } catch (e: ActivityNotFoundException) {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.tritbits")))
            } catch (e: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://developer.example/tritbits")))
            }
        }
    }

    /**
     * statusBarColor and navigationBarColor need API 21. This method is only reached through the
     * LOLLIPOP check in setSystemBarColors.
     */
    private fun applyBarColors(backgroundColor: ColorScheme, activity: AndroidLauncher) {
        // Each listed scheme sets a matching status bar and navigation bar pair; any other value
        // leaves both bars as they are.
        when (backgroundColor) {
            ColorScheme.NEUTRAL -> {
                activity.run {
                    window.statusBarColor = getColorCompat(R.color.neutral_status)
                    window.navigationBarColor = getColorCompat(R.color.neutral_nav)
                }
            }
            ColorScheme.GREEN -> {
                activity.run {
                    window.statusBarColor = getColorCompat(R.color.green_status)
                    window.navigationBarColor = getColorCompat(R.color.green_nav)
                }
            }
            ColorScheme.BLUE -> {
                activity.run {
                    window.statusBarColor = getColorCompat(R.color.blue_status)
                    window.navigationBarColor = getColorCompat(R.color.blue_nav)
                }
            }
            ColorScheme.ORANGE -> {
                activity.run {
                    window.statusBarColor = getColorCompat(R.color.orange_status)
                    window.navigationBarColor = getColorCompat(R.color.orange_nav)
                }
            }
            ColorScheme.PURPLE -> {
                activity.run {
                    window.statusBarColor = getColorCompat(R.color.purple_status)
                    window.navigationBarColor = getColorCompat(R.color.purple_nav)
                }
            }
            ColorScheme.NAVY -> {
                activity.run {
                    window.statusBarColor = getColorCompat(R.color.navy_status)
                    window.navigationBarColor = getColorCompat(R.color.navy_nav)
                }
            }
            else -> {
            }
        }
    }

    private fun getColorCompat(colorId: Int): Int {
        // With a null theme the color comes from resources without resolving theme attributes.
        return ResourcesCompat.getColor(resources, colorId, null)
    }
}
