/*
 * Shows the end-of-game popup: a title, the score, a message chosen from the mode and the best
 * score, and a row of round buttons. The constructor builds every actor and the key handler, then
 * lays them out once through populateMenu; showResult is called before each showing to swap the
 * levels or share button into the shared slot and set the texts. Each button plays a click and
 * then either closes the menu with one of the assigned callbacks or, for share, calls onShare and
 * leaves it open. In adventure mode an animated hint overlay can be added, and hide fades it out
 * with the menu.
 */
package app.popup

import app.game.TritbitsGame
import app.game2.GameMode
import app.game2.SoundEffect
import com.badlogic.gdx.InputAdapter
import com.badlogic.gdx.InputMultiplexer
import com.badlogic.gdx.InputProcessor
import com.badlogic.gdx.Input
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align

class GameOverMenu : MenuScreen() {
	private val playButton: ImageButton
	private var levelsButton: ImageButton
	private var shareButton: ImageButton
	private val homeButton: ImageButton
	private val titleLabel: Label
	private val scoreLabel: Label
	private val messageLabel: Label
	private val playLabel: Label
	private val levelsLabel: Label
	private val shareLabel: Label
	private val homeLabel: Label
	private val dimBackground: Image
	private val helpLabel: Label
	private val bulbImage: Image
	/**
	 * Built once in init and returned by createMenuInput on every show, so the same multiplexer is
	 * reused; the stage sees each event first and the adapter gets a key only if the stage does
	 * not consume it.
	 */
	private var menuInput: InputProcessor

	/**
	 * These must all be assigned before the matching control is used, or reading the lateinit
	 * property throws.
	 */
	lateinit var onPlay: () -> Unit
	lateinit var onShare: () -> Unit
	lateinit var onLevels: () -> Unit
	lateinit var onHome: () -> Unit
	lateinit var onHelp: () -> Unit

	init {
		val game = TritbitsGame.getInstance()
		playButton = ImageButton(game.assets.skin, "play_green")
		levelsButton = ImageButton(game.assets.skin, "levels")
		shareButton = ImageButton(game.assets.skin, "share")
		homeButton = ImageButton(game.assets.skin, "home")
		titleLabel = Label(game.bundle["game_over"], game.assets.skin, "normal")
		scoreLabel = Label("0", game.assets.skin, "big-digits")
		messageLabel = Label("0", game.assets.skin, "normal")
		playLabel = Label(game.bundle["play"], game.assets.skin, "small")
		levelsLabel = Label(game.bundle["levels"], game.assets.skin, "small")
		shareLabel = Label(game.bundle["share"], game.assets.skin, "small")
		homeLabel = Label(game.bundle["home"], game.assets.skin, "small")
		dimBackground = Image(game.assets.getRegion("white"))
		// This 0.6 alpha is overwritten by showResult, which animates the band from 0 to 0.5.
		dimBackground.setColor(0f, 0f, 0f, 0.6f)
		dimBackground.setAlign(Align.center)
		// Full 1536 width, covering y 820 to 1320 of the menu group's 1536 by 2048 area.
		dimBackground.width = 1536f
		dimBackground.height = 500f
		dimBackground.y = 820f
		// Tapping the dimmed band closes the menu and runs onHelp afterwards.
		dimBackground.addListener(
				object : ClickListener() {
					override fun clicked(event: InputEvent?, x: Float, y: Float) {
						hide(onHelp)
					}
				})
		helpLabel = Label(game.bundle["show_help"], game.assets.skin, "normal")
		helpLabel.setAlignment(Align.center)
		helpLabel.setWrap(true)
		helpLabel.width = 1000f
		// 268 + 1000 / 2 = 768, so the wrapped text is centred on the 1536-wide group.
		helpLabel.x = 268f
		helpLabel.y = 900f
		// Taps pass through the label and the bulb to the band under them.
		helpLabel.touchable = Touchable.disabled
		bulbImage = Image(game.assets.getRegion("bulb"))
		bulbImage.width = 256f
		bulbImage.height = 256f
		bulbImage.y = 1020f
		bulbImage.x = 768f - bulbImage.width / 2
		bulbImage.touchable = Touchable.disabled
		menuInput = InputMultiplexer(game.stage, object : InputAdapter() {
			override fun keyDown(keycode: Int): Boolean {
				if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
					hide(onHome)
					return true
				}
				return false
			}
		})
		// Called here, after every field above is assigned, because the override reads them; the
		// base class cannot make this call from its own constructor.
		populateMenu()
	}

	override fun populateMenu() {
		super.populateMenu()
		// Taller than the base 304, so y is set again so the panel still starts just below the
		// screen.
		getContent().height = 560f
		getContent().y = -getContent().height
		// (2048 - 560) / 2048 = 0.7265625, the scale applied to the focus actor while this menu is
		// open.
		setMenuScale((2048f - getContent().height) / 2048f)
		titleLabel.setAlignment(Align.center)
		titleLabel.width = getContent().width
		titleLabel.y = 480f
		getContent().addActor(titleLabel)
		scoreLabel.setAlignment(Align.center)
		scoreLabel.width = getContent().width
		scoreLabel.y = 400f
		getContent().addActor(scoreLabel)
		messageLabel.setAlignment(Align.center)
		messageLabel.width = getContent().width
		messageLabel.y = 310f
		getContent().addActor(messageLabel)
		playButton.setSize(200f, 200f)
		levelsButton.setSize(200f, 200f)
		shareButton.setSize(200f, 200f)
		homeButton.setSize(200f, 200f)
		// With 200-wide buttons 240 apart, the row spans 172 to 852, centred on 512 in the
		// 1024-wide panel; levels and share use the same slot and showResult keeps only one of
		// them.
		playButton.x = 172f
		playButton.y = 70f
		levelsButton.x = 412f
		levelsButton.y = 70f
		shareButton.x = 412f
		shareButton.y = 70f
		homeButton.x = 652f
		homeButton.y = 70f
		playButton.addListener(object : ClickListener() {
			override fun clicked(event: InputEvent?, x: Float, y: Float) {
				TritbitsGame.getInstance().sounds.playSound(SoundEffect.CLICK)
				hide(onPlay)
			}
		})
		levelsButton.addListener(object : ClickListener() {
			override fun clicked(event: InputEvent?, x: Float, y: Float) {
				TritbitsGame.getInstance().sounds.playSound(SoundEffect.CLICK)
				hide(onLevels)
			}
		})
		shareButton.addListener(object : ClickListener() {
			override fun clicked(event: InputEvent?, x: Float, y: Float) {
				TritbitsGame.getInstance().sounds.playSound(SoundEffect.CLICK)
				// Share does not hide the menu, so the player can still pick another button.
				onShare()
			}
		})
		homeButton.addListener(object : ClickListener() {
			override fun clicked(event: InputEvent?, x: Float, y: Float) {
				TritbitsGame.getInstance().sounds.playSound(SoundEffect.CLICK)
				hide(onHome)
			}
		})
		levelsLabel.setAlignment(Align.center)
		levelsLabel.width = levelsButton.width
		levelsLabel.y = 26f
		levelsLabel.x = levelsButton.x
		playLabel.setAlignment(Align.center)
		playLabel.width = playButton.width
		playLabel.y = 26f
		playLabel.x = playButton.x
		shareLabel.setAlignment(Align.center)
		shareLabel.width = shareButton.width
		shareLabel.y = 26f
		shareLabel.x = shareButton.x
		homeLabel.setAlignment(Align.center)
		homeLabel.width = homeButton.width
		homeLabel.y = 26f
		homeLabel.x = homeButton.x
		getContent().addActor(levelsLabel)
		getContent().addActor(playLabel)
		getContent().addActor(shareLabel)
		getContent().addActor(homeLabel)
		getContent().addActor(playButton)
		getContent().addActor(levelsButton)
		getContent().addActor(shareButton)
		getContent().addActor(homeButton)
	}

	fun showResult(mode: GameMode, score: Int, best: Int, animate: Boolean) {
		// Re-adding the levels pair makes sure it is in the panel even when an earlier call
		// removed it for another mode.
		if (mode === GameMode.ADVENTURE) {
			shareButton.remove()
			shareLabel.remove()
			getContent().addActor(levelsLabel)
			getContent().addActor(levelsButton)
			messageLabel.setText(TritbitsGame.getInstance().bundle["try_again"])
			if (animate) {
				// The band fades to half black and the bulb and hint fade in, all over one second.
				dimBackground.setColor(0f, 0f, 0f, 0f)
				dimBackground.addAction(Actions.color(Color(0f, 0f, 0f, 0.5f), 1f))
				bulbImage.setColor(1f, 1f, 1f, 0f)
				bulbImage.addAction(Actions.fadeIn(1f))
				helpLabel.setColor(1f, 1f, 1f, 0f)
				helpLabel.addAction(Actions.fadeIn(1f))
				addActor(dimBackground)
				addActor(bulbImage)
				addActor(helpLabel)
			} else {
				// These are removed in the non-animated case so an overlay left from an earlier
				// animated call is not shown.
				bulbImage.remove()
				dimBackground.remove()
				helpLabel.remove()
			}
		} else {
			levelsButton.remove()
			levelsLabel.remove()
			getContent().addActor(shareLabel)
			getContent().addActor(shareButton)
			// A tie counts as a record: score 10 with best 10 shows new_record.
			if (score >= best) {
				messageLabel.setText(TritbitsGame.getInstance().bundle["new_record"])
			} else {
				messageLabel.setText(TritbitsGame.getInstance().bundle["not_best"])
			}
		}
		scoreLabel.setText(score.toString())
	}

	override fun hide(after: () -> Unit) {
		super.hide(after)
		// The overlay is attached only after an animated adventure result, so this fade runs only
		// then.
		if (dimBackground.hasParent()) {
			dimBackground.addAction(Actions.fadeOut(0.4f))
			bulbImage.addAction(Actions.fadeOut(0.4f))
			helpLabel.addAction(Actions.fadeOut(0.4f))
		}
	}

	override fun createMenuInput(): InputProcessor {
		return menuInput
	}
}
