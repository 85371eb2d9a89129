/*
 * Asks whether to resume a level left unfinished or go to the level list. It lays out a title and
 * two labelled buttons in a 314-high panel. Back, Escape or a tap on the shade closes it with no
 * callback. Either button switches input off at once, starts hiding and calls its callback without
 * waiting for the animation.
 */
package app.popup

import app.game.TritbitsGame
import app.game2.SoundEffect
import com.badlogic.gdx.InputAdapter
import com.badlogic.gdx.InputMultiplexer
import com.badlogic.gdx.InputProcessor
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align

class UnfinishedLevelMenu : MenuScreen() {
	private val titleLabel: Label
	private val playButton: ImageButton
	private val levelsButton: ImageButton
	private val levelsLabel: Label
	private val continueLabel: Label
	private var menuInput: InputProcessor

	lateinit var onLevels: () -> Unit
	lateinit var onPlay: () -> Unit

	init {
		val game = TritbitsGame.getInstance()
		titleLabel = Label(game.bundle["unfinished_level"], game.assets.skin, "normal")
		playButton = ImageButton(game.assets.skin, "play_green")
		levelsButton = ImageButton(game.assets.skin, "levels")
		levelsLabel = Label(game.bundle["levels"], game.assets.skin, "small")
		continueLabel = Label(game.bundle["continue"], game.assets.skin, "small")
		menuInput = InputMultiplexer(game.stage, object : InputAdapter() {
			override fun keyDown(keycode: Int): Boolean {
				if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
					// The empty callback means the input saved by show is simply restored once the
					// menu is gone.
					hide {}
					return true
				}
				return false
			}
		})
		populateMenu()
	}

	override fun populateMenu() {
		super.populateMenu()
		getContent().height = 314f
		getContent().y = -getContent().height
		// (2048 - 314) / 2048 ≈ 0.847.
		setMenuScale((2048f - getContent().height) / 2048f)
		// Removing earlier listeners leaves this close-on-tap listener as the only one on the
		// shade.
		getShade().clearListeners()
		getShade().addListener(object : ClickListener() {
			override fun clicked(event: InputEvent?, x: Float, y: Float) {
				hide { }
			}
		})
		titleLabel.width = getContent().width
		titleLabel.setAlignment(Align.center)
		titleLabel.y = 290f
		playButton.setSize(200f, 200f)
		levelsButton.setSize(200f, 200f)
		// Levels at 256 and play at 568, both 200 wide, so the pair spans 256 to 768, centred on
		// 512 in the 1024-wide panel.
		levelsButton.x = 256f
		levelsButton.y = 74f
		playButton.x = 568f
		playButton.y = 74f
		levelsButton.addListener(object : ClickListener() {
			override fun clicked(event: InputEvent?, x: Float, y: Float) {
				// Input is cleared at once so a second tap cannot fire during the animation; the
				// hide callback runs after finishHide has restored the saved processor, so input
				// ends up null after closing, while onLevels runs right away.
				Gdx.input.inputProcessor = null
				TritbitsGame.getInstance().sounds.playSound(SoundEffect.CLICK)
				hide { Gdx.input.inputProcessor = null }
				onLevels()
			}
		})
		playButton.addListener(object : ClickListener() {
			override fun clicked(event: InputEvent?, x: Float, y: Float) {
				// Same order as the levels button: input off, click, hide that leaves input null
				// at the end, then onPlay at once.
				Gdx.input.inputProcessor = null
				TritbitsGame.getInstance().sounds.playSound(SoundEffect.CLICK)
				hide { Gdx.input.inputProcessor = null }
				onPlay()
			}
		})
		levelsLabel.setAlignment(Align.center)
		levelsLabel.width = levelsButton.width
		levelsLabel.y = 26f
		levelsLabel.x = levelsButton.x
		continueLabel.setAlignment(Align.center)
		continueLabel.width = playButton.width
		continueLabel.y = 26f
		continueLabel.x = playButton.x
		getContent().addActor(titleLabel)
		getContent().addActor(levelsLabel)
		getContent().addActor(continueLabel)
		getContent().addActor(levelsButton)
		getContent().addActor(playButton)
	}

	override fun createMenuInput(): InputProcessor {
		return menuInput
	}
}
