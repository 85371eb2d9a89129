/*
 * Shows the figure in play centred on a fixed anchor, a 0.74-scale preview of the following figure
 * inside a left-hand frame, and a looping rotation hint. ADVENTURE and TUTORIAL take figures by
 * name from the list given to setFigures, indexed by figureIndex; survival modes let the factory
 * pick them by mode. Each turn runs advanceFigure, which drops the figure in play and bumps the
 * index, and then prepareFigures, which promotes the preview and fetches a new one. mode and
 * stateListener must be assigned before load, reset, setFigures or advanceFigure run, since those
 * read them.
 */
package app.game2

import com.badlogic.gdx.scenes.scene2d.actions.Actions
import app.game.TritbitsGame
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.utils.Align
import figure.Figure
import figure.Listener
import com.badlogic.gdx.math.Interpolation

class GameBoard : Group() {
	lateinit var mode: GameMode
	lateinit var stateListener : StateListener

	private var figures : Array<String>? = null
	private var figureBlockSize = 0f
	private var liftedBlockSize = 0f
	private var figureListener : Listener? = null
	private var currentFigure : Figure? = null
	private var nextFigure : Figure? = null
	/**
	 * Position in figures of the figure in play; the preview is the entry after it.
	 */
	private var figureIndex = 0

	private val nextFigureFrame : Image
	private val nextLabel : Label
	private val rotationHint : Image

	init {
		val game = TritbitsGame.getInstance()
		nextFigureFrame = Image(game.assets.getRegion("next_figure_frame"))
		nextLabel = Label(game.bundle.get("next"), game.assets.skin, "normal")
		nextLabel.setAlignment(Align.center)

		rotationHint = Image(game.assets.getRegion("rotation"))
		rotationHint.setX(491.0f)
		rotationHint.setY(84.0f)
		rotationHint.setOrigin(Align.center)
		rotationHint.rotateBy(20.0f)
		// Each loop turns -220 and then +40 degrees, a net -180 per cycle, starting from the 20
		// degree tilt.
		rotationHint.addAction(Actions.forever(Actions.sequence(
			Actions.rotateBy(-220.0f, 2.6f, Interpolation.pow3),
			Actions.rotateBy(40.0f, 1.5f, Interpolation.pow2))))

		addActor(rotationHint)
		addActor(nextFigureFrame)
		addActor(nextLabel)
	}

	/**
	 * Places the figure at its play position on the board, animated if [animate] is set.
	 */
	private fun placeFigure(figure: Figure, animate: Boolean) {
		figure.setTouchable(Touchable.enabled)
		figure.blockSize = figureBlockSize
		figure.liftedBlockSize = liftedBlockSize
		// With a 1000x500 board and a 200x100 figure, the anchor is 650, 220 and the figure is
		// placed at 550, 170, so its centre sits on the anchor.
		figure.setAnchor(width * 0.65f, height * 0.44f)
		figure.listener = figureListener
		if (animate) {
			// A promoted preview still has scale 0.74, so it grows to full size while it moves
			// into place.
			figure.addAction(Actions.parallel(
				Actions.scaleTo(1f, 1f, 0.3f, Interpolation.pow2Out),
				Actions.moveTo(width * 0.65f - figure.width / 2.0f,
				height * 0.44f - figure.height / 2.0f, 0.3f, Interpolation.pow2Out)))
		} else {
			figure.setScale(1.0f)
			figure.setPosition(width * 0.65f - figure.width / 2.0f,
				height * 0.44f - figure.height / 2.0f)
		}
	}

	private fun placeNextFigure(figure: Figure, animated: Boolean) {
		// The preview gets no listener or lifted size; placeFigure sets them when it is promoted.
		figure.setTouchable(Touchable.disabled)
		figure.blockSize = figureBlockSize
		figure.setScale(0.74f)
		// With the 322-wide frame from sizeChanged, x is 161 minus half the scaled width, which
		// centres the scaled figure in the frame.
		figure.setPosition(nextFigureFrame.width / 2.0f - (figure.width / 2.0f * 0.74f),
			height * 0.44f - (figure.height / 2.0f * 0.74f))
		if (animated) figure.appear(0.1f)
	}

	/**
	 * Sets the next figure as current figure and also brings in new next figure.
	 */
	private fun advanceFigures() {
		val fs = figures
			?: throw IllegalStateException("Figures not set for ADVENTURE mode.")
		var animated = true
		if (nextFigure == null) {
			// nextFigure being null means no figure has been spawned yet.
			if (figureIndex < fs.size) {
				nextFigure = TritbitsGame.getInstance().objectManager.figureFactory
					.obtainNamed(fs[figureIndex])
				animated = false
			} else {
				// No spawned figure and no remaining figure for the level.
				animated = true
			}
		}

		val f = nextFigure
		if (f != null) {
			currentFigure = f
			placeFigure(f, animated)
			if (!animated) currentFigure?.appear(0f)
			addActor(currentFigure)
		} else {
			stateListener.onFiguresExhausted()
		}

		// The preview is always the entry after [figureIndex]. With 3 figures and figureIndex 2 there
		// is none, so the next call reports exhaustion.
		if (figureIndex + 1 < fs.size) {
			nextFigure = TritbitsGame.getInstance().objectManager.figureFactory
				.obtainNamed(fs[figureIndex+1])
			placeNextFigure(nextFigure!!, true)
			addActor(nextFigure)
		} else {
			nextFigure = null
		}
	}

	/**
	 * Sets the next figure as current and spawns new figure for next.
	 * This method is used in the survival modes.
	 */
	private fun spawnFigures() {
		if (nextFigure == null) {
			nextFigure = TritbitsGame.getInstance().objectManager.figureFactory
				.obtainFigure(mode)
			placeNextFigure(nextFigure!!, true)
			addActor(nextFigure)
			// The recursion runs once: nextFigure is now set, so the inner call promotes this
			// figure and fetches a second one as preview.
			spawnFigures()
		} else {
			currentFigure = nextFigure
			nextFigure = TritbitsGame.getInstance().objectManager.figureFactory
				.obtainFigure(mode)
			placeNextFigure(nextFigure!!, true)
			placeFigure(currentFigure!!, true)
			addActor(nextFigure)
			addActor(currentFigure)
		}
	}

	fun load() {
		reset()
		// getSave throws for TUTORIAL, so load cannot be used in that mode.
		val slot = TritbitsGame.getInstance().gameData.getSave(mode)
		// Without a saved game the board stays in its reset state at figureIndex 0.
		if (!slot.isSaved()) return
		figureIndex = slot.getFigureIndex()

		if (mode == GameMode.ADVENTURE) {
			if (figures == null)
				throw IllegalStateException("Figures not set in ADVENTURE mode.")
			stateListener.onFigureIndexChanged(figureIndex)
			stateListener.onFigureCountSet(figures!!.size)
		}

		// Both figures are rebuilt by name from the strings that save stored.
		nextFigure = TritbitsGame.getInstance().objectManager.figureFactory
			.obtainNamed(slot.getNextDisplay())
		currentFigure = TritbitsGame.getInstance().objectManager.figureFactory
			.obtainNamed(slot.getFigureDisplay())
		currentFigure?.let {
			placeFigure(it, false)
			it.appear(0.1f)
			addActor(it)
		}
		nextFigure?.let { placeNextFigure(it, true) ; addActor(it) }
	}

	fun advanceFigure() {
		// nextFigure stays as the preview until prepareFigures promotes it. With three figures the
		// third advance brings the index to 3.
		figureIndex++
		stateListener.onFigureIndexChanged(figureIndex)
		currentFigure?.remove()
		currentFigure?.returnToPool()
		currentFigure = null
	}

	fun save() {
		val slot = TritbitsGame.getInstance().gameData.getSave(mode)
		slot.setFigureDisplay(currentFigure?.getFigureName() ?: "")
		slot.setNextDisplay(nextFigure?.getFigureName() ?: "")
		slot.setFigureIndex(figureIndex)
		TritbitsGame.getInstance().gameData.flush()
	}

	fun setFigures(figures: Array<String>) {
		this.figures = figures.copyOf()
		stateListener.onFigureCountSet(figures.size)
	}

	fun prepareFigures() {
		when(mode) {
			GameMode.ADVENTURE, GameMode.TUTORIAL -> advanceFigures()
			else -> spawnFigures()
		}
	}

	fun reset() {
		currentFigure?.remove()
		currentFigure?.returnToPool()
		currentFigure = null
		nextFigure?.remove()
		nextFigure?.returnToPool()
		nextFigure = null
		figureIndex = 0
		stateListener.onFigureIndexChanged(figureIndex)
	}

	override fun sizeChanged() {
		super.sizeChanged()

		// The frame is 322x322 at the left edge and centred vertically, so its y is 89 on a
		// 500-high board; the label then sits at 67.6% of the height, 338.
		nextFigureFrame.setSize(322.0f, 322.0f)
		nextFigureFrame.setX(0f)
		nextFigureFrame.setY(height / 2.0f - nextFigureFrame.height / 2.0f)

		nextLabel.setWidth(nextFigureFrame.width)
		nextLabel.setX(nextFigureFrame.x)
		nextLabel.setY(height * 0.676f)
	}

	fun setFigureBlockSize(size: Float) {
		figureBlockSize = size
	}

	fun setFigureListener(listener: Listener?) {
		figureListener = listener
	}

	fun setLiftedBlockSize(size: Float) {
		liftedBlockSize = size
	}

	fun getCurrentFigure(): Figure? =
		this.currentFigure
}
