/*
 * Builds a three-button resume popup on MenuScreen with continue, sound and home, sized like the
 * pause dialog but without a restart confirmation. Continue, a tap on the shade, and Back or
 * Escape all hide with onContinue, while home hides with onHome, so both lateinit callbacks must
 * be set before any of these fire. The sound button's checked state is read from the sound setting
 * each time show runs.
 */
package app.popup

import com.badlogic.gdx.InputAdapter
import com.badlogic.gdx.InputMultiplexer
import com.badlogic.gdx.InputProcessor
import app.game.TritbitsGame
import app.game2.SoundEffect
import com.badlogic.gdx.Input
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align

class ResumeDialog : MenuScreen() {
    /**
     * Reading either callback before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var onContinue: () -> Unit
    lateinit var onHome: () -> Unit

    /**
     * The stage comes first and the key adapter second: Back and Escape reach keyDown only when
     * the stage leaves them unhandled, and returning true marks them handled.
     */
    private val inputListener: InputProcessor = InputMultiplexer(TritbitsGame.getInstance().stage, object : InputAdapter() {
        override fun keyDown(keycode: Int): Boolean {
            return when (keycode) {
                Input.Keys.BACK, Input.Keys.ESCAPE -> {
                    hide(onContinue)
                    true
                }
                else -> false
            }
        }
    })

    /**
     * These fields are declared before init because Kotlin initializes in textual order. Moving
     * them below the init block would leave them null when populateMenu uses them.
     */
    private val continueButton = ImageButton(TritbitsGame.getInstance().assets.skin, "play_green")
    private val soundButton = ImageButton(TritbitsGame.getInstance().assets.skin, "sound")
    private val homeButton = ImageButton(TritbitsGame.getInstance().assets.skin, "home")
    private val pauseText = Label(TritbitsGame.getInstance().bundle.get("pause"), TritbitsGame.getInstance().assets.skin, "normal")
    private val continueText = Label(TritbitsGame.getInstance().bundle.get("continue"), TritbitsGame.getInstance().assets.skin, "small")
    private val soundText = Label(TritbitsGame.getInstance().bundle.get("sound"), TritbitsGame.getInstance().assets.skin, "small")
    private val homeText = Label(TritbitsGame.getInstance().bundle.get("home"), TritbitsGame.getInstance().assets.skin, "small")

    init {
        populateMenu()
    }

    override fun createMenuInput() = inputListener

    override fun populateMenu() {
        super.populateMenu()

        // Same 314-tall content as the pause dialog, starting at y = -314 with a menu scale of
        // 1734 / 2048.
        getContent().setHeight(2048f - 1734f)
        getContent().setY(-getContent().getHeight())
        setMenuScale((2048 - getContent().getHeight()) / 2048)
        // Drops the base class's shade listeners so a tap outside the panel resumes through
        // onContinue.
        getShade().clearListeners()
        getShade().addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                hide(onContinue)
            }
        })

        pauseText.setAlignment(Align.center)
        pauseText.setWidth(getContent().getWidth())
        pauseText.setY(290f)
        getContent().addActor(pauseText)

        continueButton.setSize(200f, 200f)
        soundButton.setSize(200f, 200f)
        homeButton.setSize(200f, 200f)
        // Three 200-wide buttons at x = 172, 412 and 652, with 40-unit gaps, spanning 172 to 852
        // and centered on 512.
        continueButton.setX(112f + 60f)
        continueButton.setY(74f)
        soundButton.setX(452f - 40f)
        soundButton.setY(74f)
        homeButton.setX(652f)
        homeButton.setY(74f)
        continueButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                TritbitsGame.getInstance().sounds.playSound(SoundEffect.CLICK)
                hide(onContinue)
            }
        })

        // Each click flips the stored setting, and the libGDX button also toggles its own checked
        // state on click, so the look and the setting flip together.
        soundButton.addListener(ResumeSoundToggle())

        homeButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                TritbitsGame.getInstance().sounds.playSound(SoundEffect.CLICK)
                // Unlike the pause dialog's home button, this one hands onHome to hide instead of
                // calling it directly.
                hide(onHome)
            }
        })
        continueText.setAlignment(Align.center)
        continueText.setWidth(continueButton.getWidth())
        // Labels sit at y = 44 - 18 = 26, beneath buttons that start at y = 74, each matching its
        // button's x and width.
        continueText.setY(44f - 18f)
        continueText.setX(continueButton.getX())
        soundText.setAlignment(Align.center)
        soundText.setWidth(soundButton.getWidth())
        soundText.setY(44f - 18f)
        soundText.setX(soundButton.getX())
        homeText.setAlignment(Align.center)
        homeText.setWidth(homeButton.getWidth())
        homeText.setY(44f - 18f)
        homeText.setX(homeButton.getX())

        getContent().addActor(continueText)
        getContent().addActor(soundText)
        getContent().addActor(homeText)

        // Buttons are added after their labels so they draw above them.
        getContent().addActor(continueButton)
        getContent().addActor(soundButton)
        getContent().addActor(homeButton)
    }

    override fun show() {
        super.show()
        // ResumeSoundToggle reacts only to clicks, so this programmatic sync does not flip the
        // setting back.
        soundButton.setChecked(TritbitsGame.getInstance().sounds.isSoundEnabled())
    }

    private class ResumeSoundToggle : ClickListener() {
        override fun clicked(event: InputEvent, x: Float, y: Float) {
            TritbitsGame.getInstance().sounds.setSoundEnabled(!TritbitsGame.getInstance().sounds.isSoundEnabled())
            TritbitsGame.getInstance().sounds.playSound(SoundEffect.CLICK)
        }
    }
}
