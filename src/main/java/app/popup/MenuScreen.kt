/*
 * Holds what every popup menu shares: a dark shade and a content panel that grow from zero scale
 * at the bottom centre of a 1536 by 2048 group. A subclass must call populateMenu once before
 * show, then adds its own actors to getContent. show saves the current input processor and
 * installs the subclass's, then hide clears input, plays the closing animation and after 0.4
 * seconds removes the group, restores the saved input and runs the callback. An optional focus
 * actor is scaled down while the menu is open and back to 1 on hide.
 */
package app.popup

import app.game.TritbitsGame
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.InputProcessor
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.utils.Align

abstract class MenuScreen : Group() {
	private val content = Group()
	private val shade = Image(TritbitsGame.getInstance().assets.getRegion("shade"))
	private var previousInput: InputProcessor? = null
	private var menuScale = 1.0f
	private var populated = false
	private var focusActor: Group? = null

	// Restores the input handler that was active before show()
	private fun finishHide(menu: MenuScreen, after: () -> Unit) {
		menu.remove()
		Gdx.input.inputProcessor = menu.previousInput
		after()
	}

	protected open fun populateMenu() {
		if (populated) {
			throw IllegalStateException("Menu already populated.")
		}
		this.setSize(1536f, 2048f)
		shade.width = 5200f
		shade.height = shade.width / 2
		// 768 - 5200 / 2 = -1832, so the 5200-wide shade is centred on the group's middle and
		// grows upward from its bottom edge.
		shade.x = 768f - shade.width / 2
		shade.setOrigin(Align.bottom)
		shade.setScale(0f)
		this.addActor(shade)
		content.width = 1024f
		content.height = 304f
		content.x = 768f - content.width / 2
		// The panel starts below its final position and at scale 0; show moves it to y 0 while
		// scaling it to 1.
		content.y = -content.height
		content.setOrigin(Align.bottom)
		content.setScale(0f)
		this.addActor(content)
		// Default with the 304-high panel: 1744 / 2048 = 0.8515625; subclasses with a taller panel
		// set their own value.
		menuScale = (2048f - content.height) / 2048f
		populated = true
	}

	abstract fun createMenuInput(): InputProcessor

	open fun show() {
		if (!populated) {
			throw IllegalStateException("Call populateMenu() function before show()")
		}
		// Shown again before hide ends: keep the input saved before, not the null hide set.
		if (!hasActions()) previousInput = Gdx.input.inputProcessor
		Gdx.input.inputProcessor = createMenuInput()
		// Clearing this group's actions also cancels a pending finishHide from an earlier hide.
		clearActions()
		shade.clearActions()
		content.clearActions()
		focusActor?.clearActions()
		shade.addAction(Actions.sequence(
				Actions.delay(0.25f),
				Actions.scaleTo(1f, 1f, 0.5f, Interpolation.smooth)
		))
		content.addAction(Actions.parallel(
				Actions.scaleTo(1f, 1f, 0.5f, Interpolation.smooth),
				Actions.moveTo(content.x, 0f, 0.5f, Interpolation.smooth)
		))
		focusActor?.setOrigin(Align.top)
		focusActor?.addAction(Actions.sequence(
				Actions.scaleTo(menuScale, menuScale, 0.5f, Interpolation.smooth)
		))
		TritbitsGame.getInstance().stage.addActor(this)
	}

	open fun hide(after: () -> Unit) {
		// Input stays off for the whole closing animation until finishHide restores it.
		Gdx.input.inputProcessor = null
		shade.clearActions()
		content.clearActions()
		focusActor?.clearActions()
		shade.addAction(
				Actions.scaleTo(0f, 0f, 0.4f, Interpolation.smoother)
		)
		content.addAction(
				Actions.parallel(
						Actions.scaleTo(0f, 0f, 0.4f, Interpolation.smoother),
						Actions.moveTo(
								content.x, -content.height,
								0.4f, Interpolation.smoother)
				)
		)
		focusActor?.setOrigin(Align.top)
		focusActor?.addAction(
				Actions.scaleTo(1f, 1f, 0.4f, Interpolation.smoother)
		)
		// Cleared here, so setFocusActor must be called again before the next show if the actor
		// should shrink.
		focusActor = null
		// The 0.4 second delay matches the closing animations, so the group is removed only once
		// they end.
		addAction(Actions.sequence(
				Actions.delay(0.4f),
				Actions.run { finishHide(this, after) }
		))
	}

	protected fun setMenuScale(scale: Float) {
		menuScale = scale
	}

	protected fun getContent(): Group {
		return content
	}

	protected fun getShade(): Image {
		return shade
	}

	fun setFocusActor(actor: Group?) {
		focusActor = actor
	}
}
