package app.popup

import input.BackKeyHandler
import input.InputHandler
import input.KeyListener
import game.GameApp
import sound.SoundEffect
import com.badlogic.gdx.Input
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align

/**
 * Popup shown after a level ends. showResult picks whether the last slot holds next or rate.
 */
class LevelCompleteScreen : MenuScreen() {
    /**
     * All four callbacks must be assigned before any button or the Back key is used, or reading
     * the lateinit property throws.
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
    override val inputHandler: InputHandler

    init {
        // Shows "0" until showResult sets the real score.
        scoreLabel = Label("0", GameApp.ins.assets.skin, "big-digits")
        titleLabel = Label(GameApp.ins.bundle.get("go_next"), GameApp.ins.assets.skin, "normal")
        nextLabel = Label(GameApp.ins.bundle.get("next"), GameApp.ins.assets.skin, "small")
        rateLabel = Label(GameApp.ins.bundle.get("rate"), GameApp.ins.assets.skin, "small")
        nextButton = ImageButton(GameApp.ins.assets.skin, "next")
        rateButton = ImageButton(GameApp.ins.assets.skin, "rate")
        // Back or Escape closes the popup and goes home
        inputHandler = BackKeyHandler(GameApp.ins.stage, KeyListener { keyCode ->
            if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
                hide(onHome)
                true
            } else {
                false
            }
        })
        // Called last so the labels and buttons above exist when populateMenu2 lays them out.
        populateMenu2()
    }

    override fun populateMenu2() {
        super.populateMenu2()
        content.height = 560f
        content.y = -content.height
        // With height 560 this is (2048 - 560) / 2048 ≈ 0.727.
        menuScale = (2048f - content.height) / 2048f

        val levelPassedLabel =
            Label(GameApp.ins.bundle.get("level_passed"), GameApp.ins.assets.skin, "normal")
        levelPassedLabel.setAlignment(Align.center)
        levelPassedLabel.width = content.width
        levelPassedLabel.y = 480f
        content.addActor(levelPassedLabel)

        scoreLabel.setAlignment(Align.center)
        scoreLabel.width = content.width
        scoreLabel.y = 400f
        content.addActor(scoreLabel)

        titleLabel.setAlignment(Align.center)
        titleLabel.width = content.width
        titleLabel.y = 310f
        content.addActor(titleLabel)

        val restartButton = ImageButton(GameApp.ins.assets.skin, "restart")
        val levelsButton = ImageButton(GameApp.ins.assets.skin, "levels")
        val homeButton = ImageButton(GameApp.ins.assets.skin, "home")

        restartButton.setSize(200f, 200f)
        levelsButton.setSize(200f, 200f)
        homeButton.setSize(200f, 200f)
        nextButton.setSize(200f, 200f)
        rateButton.setSize(200f, 200f)

        // Four 200-wide slots at 52, 292, 532 and 772 leave 40 between them, and the last ends at
        // 972.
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
                GameApp.ins.sounds.play(SoundEffect.CLICK)
                hide(onRestart)
            }
        })
        levelsButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                GameApp.ins.sounds.play(SoundEffect.CLICK)
                hide(onLevels)
            }
        })
        homeButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                GameApp.ins.sounds.play(SoundEffect.CLICK)
                hide(onHome)
            }
        })
        nextButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                GameApp.ins.sounds.play(SoundEffect.CLICK)
                hide(onNext)
            }
        })
        // Rate is placed and wired here but only added to content by showResult.
        rateButton.addListener(RateClickListener())

        val restartLabel = Label(GameApp.ins.bundle.get("restart"), GameApp.ins.assets.skin, "small")
        val levelsLabel = Label(GameApp.ins.bundle.get("levels"), GameApp.ins.assets.skin, "small")
        val homeLabel = Label(GameApp.ins.bundle.get("home"), GameApp.ins.assets.skin, "small")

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

        content.addActor(restartLabel)
        content.addActor(levelsLabel)
        content.addActor(homeLabel)
        // Next is added by default; showResult may swap it out.
        content.addActor(nextLabel)

        content.addActor(restartButton)
        content.addActor(levelsButton)
        content.addActor(homeButton)
        content.addActor(nextButton)
    }

    /**
     * Each branch removes one pair and adds the other, so repeated calls with either flag leave
     * exactly one of next or rate in content.
     */
    fun showResult(score: Int, lastLevel: Boolean) {
        scoreLabel.setText(score.toString())
        // On the last level there is no next level, so rate takes next's slot and the title
        // changes.
        if (lastLevel) {
            nextLabel.remove()
            nextButton.remove()
            content.addActor(rateLabel)
            content.addActor(rateButton)
            titleLabel.setText(GameApp.ins.bundle.get("congratulations"))
        } else {
            rateLabel.remove()
            rateButton.remove()
            content.addActor(nextLabel)
            content.addActor(nextButton)
            titleLabel.setText(GameApp.ins.bundle.get("go_next"))
        }
    }

    internal class RateClickListener : ClickListener() {
        override fun clicked(event: InputEvent?, x: Float, y: Float) {
            GameApp.ins.sounds.play(SoundEffect.CLICK)
            GameApp.ins.startSignIn()
        }
    }
}
