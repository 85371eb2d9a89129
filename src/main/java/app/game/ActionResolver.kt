/*
 * Declares the platform-side calls the game core makes: sharing, ads, review prompts, network and
 * sign-in checks, store page, main-thread posting, system bar colors and tracking.
 */
package app.game

import app.game2.ColorScheme

interface ActionResolver {

    fun shareText(via: String, subject: String, text: String)

    fun updateAds()

    fun showInterstitial()

    fun isReviewSupported() : Boolean

    fun rateApp()

    fun isNetworkAvailable(): Boolean

    fun setBannerVisible(visible: Boolean)

    fun openStorePage()

    fun checkSignedIn(): Boolean

    fun postToMainThread(action: () -> Unit)

    fun setSystemBarColors(color: ColorScheme)

    fun track(event: String)

}
