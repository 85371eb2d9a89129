/*
 * Runs the main menu as a scene2d screen: a logo, a large play button, three survival-mode buttons
 * and a row of four small buttons, all laid out in a 1536x2048 group. Each time the screen is
 * shown, show() builds the layout and drops the cart button when offline. It then plays an
 * entrance where every actor grows out of its own center after a random stagger, and attaches the
 * group to the stage. Screen changes go through transitionOut, which shrinks everything away and
 * runs the next-screen callback on the stage after the slowest actor finishes. Back or escape
 * exits the game through an input multiplexer that offers events to the stage first.
 */
package app.menu

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.InputAdapter
import com.badlogic.gdx.InputMultiplexer

import app.game.TritbitsGame

import app.game2.GravityFieldSettings
import app.game2.ColorScheme
import app.game2.GameMode
import app.game2.SoundEffect


import com.badlogic.gdx.math.Interpolation

import app.popup.RemoveAdsDialog

import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener

class MainMenuScreen : BaseScreen() {
    private val logoImage = Image(game.assets.getRegion("logo"))
    /**
     * Created anew by layoutButtons on each show(); hide() and the dialogs' focus actor rely on
     * it, so it must not be touched before the first show().
     */
    private lateinit var menuGroup: Group
    private val playButton
        = ImageButton(game.assets.skin, "play").apply {
        addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                game.sounds.playSound(SoundEffect.CLICK)
                // A saved adventure run opens the resume-or-levels dialog; otherwise the menu goes
                // straight to level select. Input is nulled first so extra taps during the exit
                // animation cannot start a second transition.
                if (game.gameData.getSave(GameMode.ADVENTURE).isSaved()) showAdventureDialog()
                else {
                    Gdx.input.inputProcessor = null
                    transitionOut { game.showLevelSelect() }
                }
            }
        })
    }
    /**
     * The four, six and nine buttons start the survival modes SURVIVAL_2X2, SURVIVAL_2X3 and
     * SURVIVAL_3X3 respectively.
     */
    private val fourButton
        = ImageButton(game.assets.skin, "four").apply {
        addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                Gdx.input.inputProcessor = null
                game.sounds.playSound(SoundEffect.CLICK)
                transitionOut { game.startGame(GameMode.SURVIVAL_2X2) }
            }
        })
    }
    private val sixButton
        = ImageButton(game.assets.skin, "six").apply {
        addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                Gdx.input.inputProcessor = null
                game.sounds.playSound(SoundEffect.CLICK)
                transitionOut { game.startGame(GameMode.SURVIVAL_2X3) }
            }
        })
    }
    private val nineButton
        = ImageButton(game.assets.skin, "nine").apply {
        addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                Gdx.input.inputProcessor = null
                game.sounds.playSound(SoundEffect.CLICK)
                transitionOut { game.startGame(GameMode.SURVIVAL_3X3) }
            }
        })
    }
    private val cartButton
        = ImageButton(TritbitsGame.getInstance().assets.skin, "cart").apply {
        addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                game.sounds.playSound(SoundEffect.CLICK)
                // When signed in, opens a RemoveAdsDialog whose focus actor is the menu group.
                if(game.isSignedIn()) RemoveAdsDialog().apply { setFocusActor(menuGroup) }.show()
                else game.runOnMainThread {}
            }
        })
    }
    private val gamesButton
        = ImageButton(TritbitsGame.getInstance().assets.skin, "games").apply {
        addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                game.sounds.playSound(SoundEffect.CLICK)
                // The dialog comes from objectManager, and its focus actor is set before it is
                // shown.
                game.objectManager.gamesDialog().setFocusActor(menuGroup)
                game.objectManager.gamesDialog().show()
            }
        })
    }
    private val optionsButton
        = ImageButton(TritbitsGame.getInstance().assets.skin, "options").apply {
        addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                game.sounds.playSound(SoundEffect.CLICK)
                // The help callback is set again on every open so that it points at this
                // screen's transitionOut.
                game.objectManager.optionsDialog().onHelp = { Gdx.input.inputProcessor = null; transitionOut { game.showTutorial() } }
                game.objectManager.optionsDialog().setFocusActor(menuGroup)
                game.objectManager.optionsDialog().show()
            }
        })
    }
    private val soundButton
        = ImageButton(TritbitsGame.getInstance().assets.skin, "sound").apply {
        addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                // The sound setting is flipped before the click plays; show() syncs the button's
                // checked state to the setting.
                game.sounds.setSoundEnabled(!game.sounds.isSoundEnabled())
                game.sounds.playSound(SoundEffect.CLICK)
            }
        })
    }

    /**
     * Jumps the button to its center point, waits, then grows it back to full size while moving to
     * its original corner, so it appears to expand from its center. Targets are read at call time,
     * for example a 410-wide play button at (563, 920) starts at (768, 1125).
     */
    private fun animateButtonIn(button: ImageButton, delay: Float) {
        button.addAction(Actions.sequence(Actions.moveTo(button.x + button.width / 2, button.y + button.height / 2), Actions.delay(delay), Actions.parallel(Actions.sizeTo(button.width, button.height, .5f, Interpolation.swingOut), Actions.moveTo(button.x, button.y, .5f, Interpolation.swingOut))))
    }

    /**
     * Mirror of animateButtonIn: after the delay, shrinks to zero over 0.5s while sliding to the
     * center point.
     */
    private fun animateButtonOut(button: ImageButton, delay: Float) {
        button.addAction(Actions.sequence(Actions.delay(delay), Actions.parallel(Actions.sizeTo(0f, 0f, .5f, Interpolation.swingIn), Actions.moveTo(button.x + button.width / 2, button.y + button.height / 2, .5f, Interpolation.swingIn))))
    }

    /**
     * Clearing all actions first stops the endless bobbing and any unfinished entrance so they
     * cannot fight the exit. Each button gets a delay in [0, 1/3), and the callback waits for the
     * largest delay plus the 0.5s shrink. For example, delays of 0.1 and 0.3 fire it at 0.8s.
     */
    private fun transitionOut(callback: () -> Unit) {
        logoImage.clearActions()
        playButton.clearActions()
        fourButton.clearActions()
        sixButton.clearActions()
        nineButton.clearActions()
        cartButton.clearActions()
        gamesButton.clearActions()
        optionsButton.clearActions()
        soundButton.clearActions()

        var maxTime = 0f

        // The logo shrinks immediately with no delay, so it always finishes within the scheduled
        // wait.
        logoImage.addAction(Actions.parallel(Actions.sizeTo(0f, 0f, .5f, Interpolation.swingIn), Actions.moveTo(logoImage.x + logoImage.width / 2, logoImage.y + logoImage.height / 2, .5f, Interpolation.swingIn)))

        val delay = Math.random().toFloat() / 3
        animateButtonOut(playButton, delay)
        if(delay > maxTime) maxTime = delay

        val delay2 = Math.random().toFloat() / 3
        animateButtonOut(fourButton, delay2)
        if(delay2 > maxTime) maxTime = delay2

        val delay3 = Math.random().toFloat() / 3
        animateButtonOut(sixButton, delay3)
        if(delay3 > maxTime) maxTime = delay3

        val delay4 = Math.random().toFloat() / 3
        animateButtonOut(nineButton, delay4)
        if(delay4 > maxTime) maxTime = delay4

        val delay5 = Math.random().toFloat() / 3
        animateButtonOut(cartButton, delay5)
        if(delay5 > maxTime) maxTime = delay5

        val delay6 = Math.random().toFloat() / 3
        animateButtonOut(gamesButton, delay6)
        if(delay6 > maxTime) maxTime = delay6

        val delay7 = Math.random().toFloat() / 3
        animateButtonOut(optionsButton, delay7)
        if(delay7 > maxTime) maxTime = delay7

        val delay8 = Math.random().toFloat() / 3
        animateButtonOut(soundButton, delay8)
        if(delay8 > maxTime) maxTime = delay8

        // Scheduled on the stage rather than on a button, so clearing button actions cannot cancel
        // the callback.
        stage.addAction(Actions.sequence(Actions.delay(maxTime + .5f), Actions.run { callback() } ))
    }

    /**
     * Positions use a 1536-wide virtual space centered on x=768. The survival buttons at 288, 608
     * and 928 sit edge to edge, spanning 288 to 1248. The bottom buttons at 308, 548, 788 and 1028
     * have 40-unit gaps and span 308 to 1228, also centered on 768.
     */
    private fun layoutButtons() {
        menuGroup = Group()
        menuGroup.setSize(1536f, 2048f)

        logoImage.width = 866f
        logoImage.height = 223f
        logoImage.x = 768f - logoImage.width / 2
        logoImage.y = 1536f
        playButton.setSize(410f, 410f)
        playButton.x = 768f - playButton.width / 2
        playButton.y = 920f
        fourButton.setSize(320f, 320f)
        fourButton.x = 288f
        fourButton.y = 450f
        sixButton.setSize(320f, 320f)
        sixButton.x = 768f - sixButton.width / 2
        sixButton.y = 450f
        nineButton.setSize(320f, 320f)
        nineButton.x = 928f
        nineButton.y = 450f

        menuGroup.addActor(logoImage)
        menuGroup.addActor(playButton)
        menuGroup.addActor(fourButton)
        menuGroup.addActor(sixButton)
        menuGroup.addActor(nineButton)

        cartButton.setSize(200f, 200f)
        gamesButton.setSize(200f, 200f)
        optionsButton.setSize(200f, 200f)
        soundButton.setSize(200f, 200f)
        cartButton.x = 308f
        cartButton.y = 64f
        gamesButton.x = 548f
        gamesButton.y = 64f
        optionsButton.x = 788f
        optionsButton.y = 64f
        soundButton.x = 1028f
        soundButton.y = 64f

        menuGroup.addActor(cartButton)
        menuGroup.addActor(gamesButton)
        menuGroup.addActor(optionsButton)
        menuGroup.addActor(soundButton)
    }

    /**
     * Animations are scheduled while actors still have their laid-out sizes, because
     * animateButtonIn captures those as targets. Only afterwards are sizes zeroed so nothing is
     * visible before its delay. Each button adds its own random [0, 1/3) to the shared delay.
     */
    private fun playEntrance(delay: Float) {
        logoImage.clearActions()
        playButton.clearActions()
        fourButton.clearActions()
        sixButton.clearActions()
        nineButton.clearActions()
        cartButton.clearActions()
        gamesButton.clearActions()
        optionsButton.clearActions()
        soundButton.clearActions()

        logoImage.addAction(Actions.sequence(Actions.moveTo(logoImage.x + logoImage.width / 2, logoImage.y + logoImage.height / 2), Actions.delay(delay), Actions.parallel(Actions.sizeTo(logoImage.width, logoImage.height, .5f, Interpolation.swingOut), Actions.moveTo(logoImage.x, logoImage.y, .5f, Interpolation.swingOut))))

        animateButtonIn(playButton, delay + Math.random().toFloat() / 3)
        animateButtonIn(fourButton, delay + Math.random().toFloat() / 3)
        animateButtonIn(sixButton, delay + Math.random().toFloat() / 3)
        animateButtonIn(nineButton, delay + Math.random().toFloat() / 3)
        animateButtonIn(cartButton, delay + Math.random().toFloat() / 3)
        animateButtonIn(gamesButton, delay + Math.random().toFloat() / 3)
        animateButtonIn(optionsButton, delay + Math.random().toFloat() / 3)
        animateButtonIn(soundButton, delay + Math.random().toFloat() / 3)

        logoImage.setSize(0f, 0f)
        playButton.setSize(0f, 0f)
        fourButton.setSize(0f, 0f)
        sixButton.setSize(0f, 0f)
        nineButton.setSize(0f, 0f)
        cartButton.setSize(0f, 0f)
        gamesButton.setSize(0f, 0f)
        optionsButton.setSize(0f, 0f)
        soundButton.setSize(0f, 0f)

        // the bottom buttons keep bobbing up and down, one after another
        cartButton.addAction(Actions.sequence(Actions.delay(delay + .34f), Actions.forever(Actions.sequence(Actions.moveBy(0f, -16f, .8f, Interpolation.sine), Actions.moveBy(0f, 16f, .8f, Interpolation.sine)))))
        // Each bottom button starts 0.2s after its left neighbor. A cycle takes 1.6s, 0.8s down 16
        // units and 0.8s back, so the relative moves return to zero each cycle.
        gamesButton.addAction(Actions.sequence(Actions.delay(delay + .34f + .2f), Actions.forever(Actions.sequence(Actions.moveBy(0f, -16f, .8f, Interpolation.sine), Actions.moveBy(0f, 16f, .8f, Interpolation.sine)))))
        optionsButton.addAction(Actions.sequence(Actions.delay(delay + .34f + .4f), Actions.forever(Actions.sequence(Actions.moveBy(0f, -16f, .8f, Interpolation.sine), Actions.moveBy(0f, 16f, .8f, Interpolation.sine)))))
        soundButton.addAction(Actions.sequence(Actions.delay(delay + .34f + .6f), Actions.forever(Actions.sequence(Actions.moveBy(0f, -16f, .8f, Interpolation.sine), Actions.moveBy(0f, 16f, .8f, Interpolation.sine)))))
    }

    /**
     * The dialog instance comes from objectManager, and both callbacks are reassigned on every
     * open.
     */
    private fun showAdventureDialog() {
        game.objectManager.adventureDialog().apply { setFocusActor(menuGroup) }.apply {
            // Clears the saved flag and flushes it before leaving, so the next tap on play goes
            // straight to level select.
            onLevels = {
                game.gameData.getSave(GameMode.ADVENTURE).apply { setSaved(false) }
                game.gameData.flush()
                transitionOut { game.showLevelSelect() }
            }
            // Reads the level index from the adventure save, cast to GravityFieldSettings, into
            // GameMode.ADVENTURE.currentLevel before the game starts.
            onPlay = {
                GameMode.ADVENTURE.currentLevel = (TritbitsGame.getInstance().gameData.getSave(GameMode.ADVENTURE) as GravityFieldSettings).getLevelIndex()
                transitionOut { game.startGame(GameMode.ADVENTURE) }
            }
        }.show()
    }

    /**
     * Must run after layoutButtons, since it overrides the x positions set there.
     */
    private fun hideUnavailableButtons() {
        // without the cart button, re-center the remaining three buttons
        if(!game.isOnline()) {
            cartButton.remove()

            // The three remaining 200-wide buttons at 408, 668 and 928 have 60-unit gaps and span
            // 408 to 1128, centered on 768.
            gamesButton.x = 408f
            optionsButton.x = 768f - optionsButton.width / 2
            soundButton.x = 928f
        }
    }

    /**
     * Only the first show animates the background in and uses a 1.5s entrance delay; later shows
     * use 0.1s.
     */
    private var firstShow = true

    override fun show() {
        super.show()
        // backKeyHandler is declared further down but is already built, because property
        // initializers run at construction, before show().
        Gdx.input.inputProcessor = backKeyHandler

        game.applyColor(ColorScheme.NEUTRAL)

        layoutButtons()
        hideUnavailableButtons()

        // show the current sound setting on the button
        soundButton.isChecked = game.sounds.isSoundEnabled()

        if(firstShow) {
            firstShow = false
            game.objectManager.backgroundScene.animateIn()
            playEntrance(1.5f)
        } else playEntrance(.1f)
        // The group is attached last. Its scheduled actions start running on the stage's next act.
        stage.addActor(menuGroup)
    }

    // exits the game on back or escape
    private val backKeyHandler = InputMultiplexer(stage, object: InputAdapter() {
        // The stage sees key events first; this adapter handles only back or escape, consuming
        // them, and returns false for every other key.
        override fun keyDown(keyCode: Int): Boolean {
            if(keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
                game.exitGame(); return true
            }
            return false
        }
    })

    init {
        // The background scene is added once at construction and stays on the stage across show
        // and hide, while only the menu group is attached and removed.
        stage.addActor(game.objectManager.backgroundScene)
    }

    /**
     * Children are cleared before the group is detached. The next show builds a new group and
     * re-adds the same actors, whose actions playEntrance clears.
     */
    override fun hide() {
        super.hide()
        menuGroup.clearChildren()
        menuGroup.remove()
    }
}
