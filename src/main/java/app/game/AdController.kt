/*
 * Declares ad calls: loading ads, toggling the banner, showing an interstitial.
 */
package app.game

interface AdController {
    fun loadAds()

    fun setBannerVisible(visible: Boolean)

    fun showInterstitial()
}
