/*
 * Shows the popup after a level: a heading, the score, a title line and a row of four 200×200
 * buttons for restart, levels, home, and either next or rate. The caller supplies four lateinit
 * actions, and hide runs the chosen one as the popup closes. Each action must be assigned before
 * its button or Back/Escape is used, or reading it throws. populateMenu builds the row with next
 * in the last slot, and showResult then fills in the score and swaps next for rate on the last
 * level.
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

class LevelCompleteScreen : MenuScreen() {
    /**
     * The four actions are read only when a button is clicked or Back/Escape is pressed, so
     * assigning them after construction but before that point is enough.
     */
    lateinit var onRestart: () -> Unit
    lateinit var onLevels: () -> Unit
    lateinit var onHome: () -> Unit
    lateinit var onNext: () -> Unit
    private val scoreLabel: Label
    private val titleLabel: Label
    private val nextLabel: Label
    private val rateLabel: Label
    private val nextButton: ImageButton
    private val rateButton: ImageButton
    /**
     * Multiplexer giving the stage each event before the Back/Escape adapter; createMenuInput
     * returns this same instance.
     */
    private val inputHandler: InputProcessor
    override fun createMenuInput() = inputHandler

    init {
        scoreLabel = Label("0", TritbitsGame.getInstance().assets.skin, "big-digits")
        titleLabel = Label(TritbitsGame.getInstance().bundle.get("go_next"), TritbitsGame.getInstance().assets.skin, "normal")
        nextLabel = Label(TritbitsGame.getInstance().bundle.get("next"), TritbitsGame.getInstance().assets.skin, "small")
        rateLabel = Label(TritbitsGame.getInstance().bundle.get("rate"), TritbitsGame.getInstance().assets.skin, "small")
        nextButton = ImageButton(TritbitsGame.getInstance().assets.skin, "next")
        rateButton = ImageButton(TritbitsGame.getInstance().assets.skin, "rate")
        // Back or Escape closes the popup and goes home
        inputHandler = InputMultiplexer(TritbitsGame.getInstance().stage, object : InputAdapter() { override fun keyDown(keyCode: Int) =
            if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
                // onHome is read at key press, so it must be set by then; the key acts like the
                // home button but without its click sound.
                hide(onHome)
                true
            } else {
                false
            }
        })
        // Called last so the labels and buttons above exist when populateMenu lays them out.
        populateMenu()
    }

    override fun populateMenu() {
        super.populateMenu()
        // Content is 560 high and starts one height below y=0; the scale is (2048 − 560) / 2048 =
        // 1488 / 2048 ≈ 0.727, smaller than for the 314-high popups.
        getContent().height = 560f
        getContent().y = -getContent().height
        setMenuScale((2048f - getContent().height) / 2048f)

        // The heading is a new local on each populateMenu call, unlike the fields whose text
        // showResult changes later.
        val levelPassedLabel =
            Label(TritbitsGame.getInstance().bundle.get("level_passed"), TritbitsGame.getInstance().assets.skin, "normal")
        levelPassedLabel.setAlignment(Align.center)
        levelPassedLabel.width = getContent().width
        levelPassedLabel.y = 480f
        getContent().addActor(levelPassedLabel)

        // Stacked from the top: heading at 480, score at 400, title at 310, above the buttons at
        // 74 and their labels at 26.
        scoreLabel.setAlignment(Align.center)
        scoreLabel.width = getContent().width
        scoreLabel.y = 400f
        getContent().addActor(scoreLabel)

        titleLabel.setAlignment(Align.center)
        titleLabel.width = getContent().width
        titleLabel.y = 310f
        getContent().addActor(titleLabel)

        // Restart, levels and home never change after layout, so they and their labels stay local.
        val restartButton = ImageButton(TritbitsGame.getInstance().assets.skin, "restart")
        val levelsButton = ImageButton(TritbitsGame.getInstance().assets.skin, "levels")
        val homeButton = ImageButton(TritbitsGame.getInstance().assets.skin, "home")

        restartButton.setSize(200f, 200f)
        levelsButton.setSize(200f, 200f)
        homeButton.setSize(200f, 200f)
        nextButton.setSize(200f, 200f)
        rateButton.setSize(200f, 200f)

        // Slots at 52, 292, 532 and 772 leave 40 between the 200-wide buttons; the row spans 52 to
        // 972, centered on 512.
        restartButton.x = 52f
        restartButton.y = 74f
        levelsButton.x = 292f
        levelsButton.y = 74f
        homeButton.x = 532f
        homeButton.y = 74f
        // The rate button takes the next button's place when shown
        nextButton.x = 772f
        nextButton.y = 74f
        rateButton.x = 772f
        rateButton.y = 74f

        restartButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                TritbitsGame.getInstance().sounds.playSound(SoundEffect.CLICK)
                // hide receives onRestart as it stands at click time.
                hide(onRestart)
            }
        })
        levelsButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                TritbitsGame.getInstance().sounds.playSound(SoundEffect.CLICK)
                hide(onLevels)
            }
        })
        homeButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                TritbitsGame.getInstance().sounds.playSound(SoundEffect.CLICK)
                hide(onHome)
            }
        })
        nextButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                TritbitsGame.getInstance().sounds.playSound(SoundEffect.CLICK)
                hide(onNext)
            }
        })
        // The rate listener is attached here even though only showResult adds the button to the
        // content.
        rateButton.addListener(RateClickListener())

        val restartLabel = Label(TritbitsGame.getInstance().bundle.get("restart"), TritbitsGame.getInstance().assets.skin, "small")
        val levelsLabel = Label(TritbitsGame.getInstance().bundle.get("levels"), TritbitsGame.getInstance().assets.skin, "small")
        val homeLabel = Label(TritbitsGame.getInstance().bundle.get("home"), TritbitsGame.getInstance().assets.skin, "small")

        restartLabel.setAlignment(Align.center)
        restartLabel.width = restartButton.width
        restartLabel.y = 26f
        restartLabel.x = restartButton.x

        levelsLabel.setAlignment(Align.center)
        levelsLabel.width = levelsButton.width
        levelsLabel.y = 26f
        levelsLabel.x = levelsButton.x

        homeLabel.setAlignment(Align.center)
        homeLabel.width = homeButton.width
        homeLabel.y = 26f
        homeLabel.x = homeButton.x

        nextLabel.setAlignment(Align.center)
        nextLabel.width = nextButton.width
        nextLabel.y = 26f
        nextLabel.x = nextButton.x

        rateLabel.setAlignment(Align.center)
        rateLabel.width = rateButton.width
        rateLabel.y = 26f
        rateLabel.x = rateButton.x

        // Next and its label are added here and rate is left off, so next shows until showResult
        // runs with lastLevel true.
        getContent().addActor(restartLabel)
        getContent().addActor(levelsLabel)
        getContent().addActor(homeLabel)
        getContent().addActor(nextLabel)

        getContent().addActor(restartButton)
        getContent().addActor(levelsButton)
        getContent().addActor(homeButton)
        getContent().addActor(nextButton)
    }

    /**
     * Runs after construction and can repeat: each call removes one pair and adds the other, and
     * addActor on an actor already in the content keeps a single copy. Example: showResult(1200,
     * true) sets the score text to "1200", drops next, and puts rate in the same 772 slot with the
     * congratulations title; showResult(1200, false) brings back next and the go_next title.
     */
    fun showResult(score: Int, lastLevel: Boolean) {
        scoreLabel.setText(score.toString())
        if (lastLevel) {
            nextLabel.remove()
            nextButton.remove()
            getContent().addActor(rateLabel)
            getContent().addActor(rateButton)
            titleLabel.setText(TritbitsGame.getInstance().bundle.get("congratulations"))
        } else {
            rateLabel.remove()
            rateButton.remove()
            getContent().addActor(nextLabel)
            getContent().addActor(nextButton)
            titleLabel.setText(TritbitsGame.getInstance().bundle.get("go_next"))
        }
    }

    /**
     * Plays the click and opens the store page without closing the popup.
     */
    internal class RateClickListener : ClickListener() {
        override fun clicked(event: InputEvent?, x: Float, y: Float) {
            TritbitsGame.getInstance().sounds.playSound(SoundEffect.CLICK)
            TritbitsGame.getInstance().openStorePage()
        }
    }
}
