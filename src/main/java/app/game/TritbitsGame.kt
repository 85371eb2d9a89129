/*
 * Acts as the libGDX Game for the app. On create it counts the launch, then sets up strings,
 * preferences, progress data, the stage, assets, sounds and services, and then shows the main
 * menu. The menu, level-select and game screens are made on first use and reused, while the
 * tutorial screen is made anew each time. Sharing, ads, review prompts, network and sign-in checks
 * all go through the ActionResolver passed in. Other code reaches the running instance through
 * GameAccess.getInstance, and the lateinit properties can be used only after create has run.
 */
package app.game

import com.badlogic.gdx.Game
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.Preferences
import app.core.InterstitialTimer
import app.core.Services
import app.core.SoundController
import app.core.UiAssets
import app.game2.ColorScheme
import app.game2.GameMode
import app.game2.ProgressStore
import app.menu.GameScreen
import app.menu.LevelSelectScreen
import app.menu.MainMenuScreen
import app.menu.TutorialScreen
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.utils.I18NBundle
import com.badlogic.gdx.utils.viewport.ExtendViewport
import java.util.Locale

class TritbitsGame(private val actionResolver: ActionResolver, val gameServices: PlayServices) : Game() {

    lateinit var bundle: I18NBundle
        private set
    lateinit var preferences: Preferences
        private set
    lateinit var assets: UiAssets
        private set
    lateinit var gameData: ProgressStore
    /**
     * Built from the same resolver at construction; showMenu calls its onLevelStart when reset is
     * true.
     */
    val interstitialTimer = InterstitialTimer(actionResolver)
    private var tutorialEnabled = false
    private var menuScreen: MainMenuScreen? = null
    private var levelSelectScreen: LevelSelectScreen? = null
    private var playScreen: GameScreen? = null
    /**
     * Starts false and changes only through setReady.
     */
    private var ready = false
    lateinit var stage: Stage
        private set
    lateinit var objectManager: Services
        private set
    lateinit var sounds: SoundController
        private set
    /**
     * Exposes the same resolver object under a second name.
     */
    val tracker: ActionResolver get() = actionResolver

    override fun create() {
        // Catches the Back key so the system does not act on it by default.
        Gdx.input.setCatchKey(Input.Keys.BACK, true)
        bundle = I18NBundle.createBundle(Gdx.files.internal("i18n/strings"), Locale.getDefault())
        preferences = Gdx.app.getPreferences("tritbits.prefs")
        // Each start counts one launch; checkReviewPrompt reads the count.
        preferences.putInteger("LAUNCHES", preferences.getInteger("LAUNCHES", 0) + 1)
        // Flushed at once so the incremented count is stored even if no later flush happens.
        preferences.flush()
        // Writing the value back through setTutorialEnabled changes preferences without flushing.
        setTutorialEnabled(preferences.getBoolean("TUTOR", false))

        // Must follow the preferences setup above, since ProgressStore is given that object.
        gameData = ProgressStore(preferences)

        val camera = OrthographicCamera()
        // The world is at least 1024x2048 and at most 1536x2500, and it extends within those
        // limits to match the screen's aspect ratio.
        val viewport = ExtendViewport(1024.0f, 2048.0f, 1536.0f, 2500.0f, camera)
        // This stage drops every touch from pointers after the first.
        stage = TouchFilterStage(viewport)

        assets = UiAssets()
        sounds = SoundController()
        objectManager = Services()

        // Passing false keeps the first menu display from calling onLevelStart.
        showMenu(false)
    }

    override fun resize(width: Int, height: Int) {
        super.resize(width, height)
        stage.viewport.update(width, height, true)

        // update with true centers the camera on the current world; this line then pins x to 768,
        // half of the 1536 maximum width.
        stage.camera.position.x = 768.0f
    }

    override fun dispose() {
        stage.dispose()
        assets.dispose()
    }

    fun setTutorialEnabled(enabled: Boolean) {
        tutorialEnabled = enabled
        // Stored but not flushed; the next flush, for example from onSoundSettingChanged or
        // checkReviewPrompt, writes it.
        preferences.putBoolean("TUTOR", enabled)
    }

    fun onSoundSettingChanged(enabled: Boolean) {
        // Only flushes pending preference changes; the enabled argument is not read.
        preferences.flush()
    }

    fun shareScore(mode: GameMode, score: Int) {
        val via = bundle.get("share_via")
        val subject = bundle.get("share_subject")
        // share_text gets the localized mode name as its first argument and the score as its
        // second.
        val text = bundle.format("share_text", getModeName(mode), score)
        actionResolver.shareText(via, subject, text)
    }

    fun startGame(mode: GameMode) {
        // Only the mode changes between games; the same GameScreen is reused.
        if (playScreen == null)
            playScreen = GameScreen()
        playScreen?.mode = mode
        setScreen(playScreen)
    }

    fun showLevelSelect() {
        if (levelSelectScreen == null)
            levelSelectScreen = LevelSelectScreen()
        setScreen(levelSelectScreen)
    }

    /**
     * reset defaults to true, so every later return to the menu counts as a level start for the
     * interstitial timer.
     */
    fun showMenu(reset: Boolean = true){
        if(reset)
            interstitialTimer.onLevelStart()
        if (menuScreen == null)
            menuScreen = MainMenuScreen()
        setScreen(menuScreen)
    }

    fun checkReviewPrompt() {
        if (actionResolver.isReviewSupported()) {
            val launches: Int = preferences.getInteger("LAUNCHES", 0)
            val review: Long = preferences.getLong("REVIEW_TIME", 0L)
            // 2629800000 ms is 30.4375 days, or 365.25 / 12. With 6 launches and REVIEW_TIME 40
            // days back, the prompt shows; with REVIEW_TIME 0, only the launch count matters.
            if (launches >= 5 && System.currentTimeMillis() - review > 2629800000L) {
                actionResolver.rateApp()
                // Recording the time holds back the next prompt for another such month, whatever
                // the user did.
                preferences.putLong("REVIEW_TIME", System.currentTimeMillis())
                preferences.flush()
            }
        }
    }

    companion object GameAccess {

        fun getInstance(): TritbitsGame {
            // Throws ClassCastException if Gdx.app.applicationListener is anything other than this class.
            return Gdx.app.applicationListener as TritbitsGame
        }
    }

    // Ignores touches from every pointer except the first one.
    class TouchFilterStage(viewport: ExtendViewport) : Stage(viewport) {
        override fun touchDown(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
            // Pointers above 0 are reported as handled and reach no actor; pointer 0 gets normal
            // Stage handling.
            return pointer > 0 || super.touchDown(screenX, screenY, pointer, button)
        }

        override fun touchUp(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
            return pointer > 0 || super.touchUp(screenX, screenY, pointer, button)
        }

        override fun touchDragged(screenX: Int, screenY: Int, pointer: Int): Boolean {
            return pointer > 0 || super.touchDragged(screenX, screenY, pointer)
        }
    }

    fun showTutorial() {
        // A new TutorialScreen is made on every call, unlike the cached screens.
        setScreen(TutorialScreen())
    }

    fun setAdsVisible(visible: Boolean) {
        actionResolver.setBannerVisible(visible)
    }

    fun updateAds() {
        actionResolver.updateAds()
    }

    fun exitGame() {
        Gdx.app.exit()
    }

    fun getModeName(mode: GameMode): String {
        // The when is exhaustive over GameMode, so a new mode needs its own branch and strings key
        // here.
        return when (mode) {
            GameMode.SURVIVAL_2X2 -> bundle.get("surv2x2")
            GameMode.SURVIVAL_2X3 -> bundle.get("surv2x3")
            GameMode.SURVIVAL_3X3 -> bundle.get("surv3x3")
            GameMode.ADVENTURE -> bundle.get("adventure")
            GameMode.TUTORIAL -> bundle.get("tutorial")
        }
    }

    fun applyColor(color: ColorScheme) {
        // objectManager is lateinit, so this works only after create.
        objectManager.backgroundScene.applyColorScheme(color)
        actionResolver.setSystemBarColors(color)
    }

    fun isOnline(): Boolean {
        return actionResolver.isNetworkAvailable()
    }

    fun isSignedIn(): Boolean {
        return actionResolver.checkSignedIn()
    }

    fun runOnMainThread(action: () -> Unit) {
        actionResolver.postToMainThread(action)
    }

    fun isReady(): Boolean {
        return ready
    }

    fun setReady(value: Boolean) {
        ready = value
    }

    fun openStorePage() {
        actionResolver.openStorePage()
    }

}
