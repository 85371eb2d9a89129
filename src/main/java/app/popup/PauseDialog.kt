/*
 * Builds a pause popup on MenuScreen with two panels that share the content area: a main panel
 * with continue, restart, sound and home buttons, and a confirm panel for restarting. Restart
 * swaps the panels with scale and move actions, and OK or Cancel swap them back, ending with the
 * confirm panel removed. Continue, a tap on the shade, and Back or Escape all call hide with
 * onPlay, so the three lateinit callbacks must be assigned before the dialog is used. The sound
 * button is the only button kept in a field, because show re-syncs its checked state.
 */
package app.popup

import com.badlogic.gdx.InputAdapter
import com.badlogic.gdx.InputMultiplexer
import com.badlogic.gdx.InputProcessor
import app.game.TritbitsGame
import app.game2.SoundEffect
import com.badlogic.gdx.Input
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.math.Interpolation

/**
 * Kotlin runs property initializers and init blocks in order, so mainPanel and confirmPanel must
 * stay above the init block that calls populateMenu.
 */
class PauseDialog : MenuScreen() {
    /**
     * Reading any of these three callbacks before it is assigned throws
     * UninitializedPropertyAccessException, and onPlay is read by the key, shade and continue
     * paths.
     */
    lateinit var onPlay: () -> Unit
    /**
     * Passed to hide only by the confirm panel's OK button, so a restart always goes through the
     * confirmation step.
     */
    lateinit var onRestart: () -> Unit
    lateinit var onHome: () -> Unit
    /**
     * Both panels are sized to the content area and get a bottom origin, so scaling shrinks them
     * toward their bottom edge.
     */
    private val mainPanel = Group()
    /**
     * Attached to the content only from showConfirm until the removal at the end of hideConfirm;
     * hasParent serves as the test for whether confirmation is open.
     */
    private val confirmPanel = Group()

    /**
     * The stage comes first in the multiplexer, so the key adapter sees keyDown only when no stage
     * actor handled it; returning true marks Back and Escape as handled.
     */
    private val inputListener: InputProcessor = InputMultiplexer(TritbitsGame.getInstance().stage, object : InputAdapter() {
        override fun keyDown(keycode: Int): Boolean {
            return when (keycode) {
                Input.Keys.BACK, Input.Keys.ESCAPE -> {
                    // Back both resumes through onPlay and, if confirmation is open, starts
                    // animating back to the main panel.
                    hide(onPlay)
                    if (confirmPanel.hasParent()) {
                        hideConfirm()
                    }
                    true
                }
                else -> false
            }
        }
    })

    init {
        populateMenu()
    }

    /**
     * Returns the same multiplexer built at construction on every call, not a new one.
     */
    override fun createMenuInput() = inputListener

    override fun populateMenu() {
        super.populateMenu()

        // Content is 2048 - 1734 = 314 units tall and starts at y = -314, fully below its parent's
        // origin; the menu scale is (2048 - 314) / 2048 = 1734 / 2048, about 0.847.
        getContent().setHeight(2048f - 1734f)
        getContent().setY(-getContent().getHeight())
        setMenuScale((2048 - getContent().getHeight()) / 2048)
        // Replaces any shade listeners added by super.populateMenu, so a tap outside the panel
        // resumes the game just as Back does.
        getShade().clearListeners()
        getShade().addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                hide(onPlay)
                if (confirmPanel.hasParent()) {
                    hideConfirm()
                }
            }
        })

        mainPanel.setWidth(getContent().getWidth())
        mainPanel.setHeight(getContent().getHeight())
        mainPanel.setOrigin(Align.bottom)
        confirmPanel.setWidth(getContent().getWidth())
        confirmPanel.setHeight(getContent().getHeight())
        confirmPanel.setOrigin(Align.bottom)
        // Starts one panel height below and at scale 0, the same state hideConfirm animates to, so
        // showConfirm always grows it from the same place.
        confirmPanel.setY(-confirmPanel.getHeight())
        confirmPanel.setScale(0f)

        val playButton = ImageButton(TritbitsGame.getInstance().assets.skin, "play_green")
        val restartButton = ImageButton(TritbitsGame.getInstance().assets.skin, "restart")
        soundButton = ImageButton(TritbitsGame.getInstance().assets.skin, "sound")
        val homeButton = ImageButton(TritbitsGame.getInstance().assets.skin, "home")

        val okButton = ImageButton(TritbitsGame.getInstance().assets.skin, "ok")
        val cancelButton = ImageButton(TritbitsGame.getInstance().assets.skin, "cancel")

        playButton.setSize(200f, 200f)
        restartButton.setSize(200f, 200f)
        soundButton.setSize(200f, 200f)
        homeButton.setSize(200f, 200f)

        okButton.setSize(200f, 200f)
        cancelButton.setSize(200f, 200f)

        // Four 200-wide buttons on a 240 step: x = 52, 292, 532 and 772, leaving 40-unit gaps and
        // spanning 52 to 972.
        playButton.setX(52f)
        playButton.setY(74f)
        restartButton.setX(292f)
        restartButton.setY(74f)
        soundButton.setX(532f)
        soundButton.setY(74f)
        homeButton.setX(772f)
        homeButton.setY(74f)

        // Cancel spans 202 to 402 and OK spans 612 to 812 on the confirm panel.
        cancelButton.setX(202f)
        cancelButton.setY(74f)
        okButton.setX(612f)
        okButton.setY(74f)

        playButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                TritbitsGame.getInstance().sounds.playSound(SoundEffect.CLICK)
                hide(onPlay)
            }
        })

        restartButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                TritbitsGame.getInstance().sounds.playSound(SoundEffect.CLICK)
                showConfirm()
            }
        })

        soundButton.addListener(PauseSoundToggle())
        homeButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                TritbitsGame.getInstance().sounds.playSound(SoundEffect.CLICK)
                // Hides with a no-op callback and calls onHome in the same click, without waiting
                // for anything hide does with its callback.
                hide {}
                onHome()
            }

        })

        okButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                TritbitsGame.getInstance().sounds.playSound(SoundEffect.CLICK)
                // Hands onRestart to hide and also starts collapsing the confirm panel back to the
                // main panel.
                hide(onRestart)
                hideConfirm()
            }
        })

        cancelButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                TritbitsGame.getInstance().sounds.playSound(SoundEffect.CLICK)
                hideConfirm()
            }
        })
        val pauseText = Label(TritbitsGame.getInstance().bundle.get("pause"), TritbitsGame.getInstance().assets.skin, "normal")
        val confirmText = Label(TritbitsGame.getInstance().bundle.get("confirm_restart"), TritbitsGame.getInstance().assets.skin, "normal")
        val continueText = Label(TritbitsGame.getInstance().bundle.get("continue"), TritbitsGame.getInstance().assets.skin, "small")
        val restartText = Label(TritbitsGame.getInstance().bundle.get("restart"), TritbitsGame.getInstance().assets.skin, "small")
        val soundText = Label(TritbitsGame.getInstance().bundle.get("sound"), TritbitsGame.getInstance().assets.skin, "small")
        val homeText = Label(TritbitsGame.getInstance().bundle.get("home"), TritbitsGame.getInstance().assets.skin, "small")

        val okText = Label(TritbitsGame.getInstance().bundle.get("ok"), TritbitsGame.getInstance().assets.skin, "small")
        val cancelText = Label(TritbitsGame.getInstance().bundle.get("cancel"), TritbitsGame.getInstance().assets.skin, "small")
        pauseText.setAlignment(Align.center)
        pauseText.setWidth(mainPanel.getWidth())
        // The title sits at y = 290 near the top of the 314-tall content, centered across the full
        // panel width.
        pauseText.setY(290f)
        continueText.setAlignment(Align.center)
        continueText.setWidth(playButton.getWidth())
        // Labels sit at y = 44 - 18 = 26, below buttons that start at y = 74, and take each
        // button's x and width so their centered text lines up under it.
        continueText.setY(44f - 18f)
        continueText.setX(playButton.getX())
        restartText.setAlignment(Align.center)
        restartText.setWidth(restartButton.getWidth())
        restartText.setY(44f - 18f)
        restartText.setX(restartButton.getX())
        soundText.setAlignment(Align.center)
        soundText.setWidth(soundButton.getWidth())
        soundText.setY(44f - 18f)
        soundText.setX(soundButton.getX())
        homeText.setAlignment(Align.center)
        homeText.setWidth(homeButton.getWidth())
        homeText.setY(44f - 18f)
        homeText.setX(homeButton.getX())

        confirmText.setAlignment(Align.center)
        confirmText.setWidth(confirmPanel.getWidth())
        confirmText.setY(290f)

        okText.setAlignment(Align.center)
        okText.setWidth(okButton.getWidth())
        okText.setY(44f - 18f)
        okText.setX(okButton.getX())
        cancelText.setAlignment(Align.center)
        cancelText.setWidth(cancelButton.getWidth())
        cancelText.setY(44f - 18f)
        cancelText.setX(cancelButton.getX())

        // Only mainPanel is attached during setup; confirmPanel joins the content later in
        // showConfirm.
        mainPanel.addActor(pauseText)
        mainPanel.addActor(continueText)
        mainPanel.addActor(restartText)
        mainPanel.addActor(soundText)
        mainPanel.addActor(homeText)

        // Buttons are added after their labels so they draw above them.
        mainPanel.addActor(playButton)
        mainPanel.addActor(restartButton)
        mainPanel.addActor(soundButton)
        mainPanel.addActor(homeButton)

        confirmPanel.addActor(confirmText)
        confirmPanel.addActor(okText)
        confirmPanel.addActor(cancelButton)
        confirmPanel.addActor(okButton)
        confirmPanel.addActor(cancelText)
        getContent().addActor(mainPanel)
    }

    override fun show() {
        super.show()
        // Re-reads the shared setting on every show, so the button reflects sounds.isSoundEnabled() rather
        // than the state left by its last click.
        soundButton.setChecked(TritbitsGame.getInstance().sounds.isSoundEnabled())
    }

    /**
     * Timeline: the confirm panel shrinks and drops below over 0.4 s; the main panel waits 0.2 s,
     * then grows and rises over 0.5 s, ending at 0.7 s, when the confirm panel (collapsed since
     * 0.4 s) is removed.
     */
    private fun hideConfirm() {
        confirmPanel.addAction(Actions.parallel(
                Actions.scaleTo(0f, 0f, 0.4f, Interpolation.pow3Out),
                Actions.moveTo(0f, -confirmPanel.getHeight(), 0.4f, Interpolation.pow3Out)
        ))
        mainPanel.addAction(Actions.sequence(
                Actions.delay(0.2f),
                Actions.parallel(
                        Actions.scaleTo(1f, 1f, 0.5f, Interpolation.pow2Out),
                        Actions.moveTo(0f, 0f, 0.5f, Interpolation.pow2Out)
                ),
                Actions.removeActor(confirmPanel)
        ))
    }

    /**
     * Attaches the confirm panel first so its actions can run, then shrinks the main panel over
     * 0.4 s while the confirm panel starts growing at 0.2 s and finishes at 0.7 s; the main panel
     * stays attached at scale 0.
     */
    private fun showConfirm() {
        getContent().addActor(confirmPanel)
        mainPanel.addAction(Actions.parallel(
                Actions.scaleTo(0f, 0f, 0.4f, Interpolation.pow3Out),
                Actions.moveTo(0f, -mainPanel.getHeight(), 0.4f, Interpolation.pow3Out)
        ))
        confirmPanel.addAction(Actions.sequence(
                Actions.delay(0.2f),
                Actions.parallel(
                        Actions.scaleTo(1f, 1f, 0.5f, Interpolation.pow2Out),
                        Actions.moveTo(0f, 0f, 0.5f, Interpolation.pow2Out)
                )
        ))
    }

    /**
     * Reacts only to clicks, not change events, so the setChecked call in show does not fire it
     * and does not flip the setting a second time.
     */
    private class PauseSoundToggle : ClickListener() {
        override fun clicked(event: InputEvent, x: Float, y: Float) {
            // Flips the shared setting on every click. The button's checked look is only re-synced
            // in show.
            TritbitsGame.getInstance().sounds.setSoundEnabled(!TritbitsGame.getInstance().sounds.isSoundEnabled())
            TritbitsGame.getInstance().sounds.playSound(SoundEffect.CLICK)
        }
    }

    /**
     * Assigned inside populateMenu rather than at declaration; having no initializer, its place
     * below the init block does not matter.
     */
    private lateinit var soundButton: ImageButton
}
