/*
 * Draws a texture region with the actor's transform and tint, optionally clipped to a rectangle
 * through the scissor stack.
 */
package app.game2

import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.math.Rectangle

/**
 * An actor that draws a texture region, clipped to the mask rectangle when one is set.
 */
class MaskedImage(private val region: TextureRegion) : Actor() {
	private var mask: Rectangle? = null
	private var clipped = false

	override fun draw(batch: Batch, parentAlpha: Float) {
		val color = getColor()
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha)
		if (mask != null) {
			// Flushing first keeps sprites batched earlier from being clipped.
			batch.flush()
			val scissors = Rectangle()
			val bounds = getStage().getViewport()
			// Maps the mask through the camera, the viewport's screen area and the batch transform
			// into screen pixels.
			ScissorStack.calculateScissors(getStage().getCamera(), bounds.getScreenX().toFloat(), bounds.getScreenY().toFloat(), bounds.getScreenWidth().toFloat(), bounds.getScreenHeight().toFloat(),
				batch.getTransformMatrix(), mask, scissors)
			clipped = ScissorStack.pushScissors(scissors)
		}
		batch.draw(region, x, y, originX, originY, width, height, scaleX, scaleY, rotation)
		// pushScissors returns false for an empty area, and then nothing was pushed, so this pops
		// only after a successful push.
		if (clipped) {
			batch.flush()
			ScissorStack.popScissors()
		}
	}

	fun setMask(mask: Rectangle?) {
		this.mask = mask
		if (mask == null) {
			clipped = false
		}
	}
}
