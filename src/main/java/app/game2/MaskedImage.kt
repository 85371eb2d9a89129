package app.game2

import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack
import j1.a_2
import x1.n_2

/**
 * An actor that draws a texture region, clipped to the mask rectangle when one is set.
 */
class MaskedImage(private val region: TextureRegion) : Actor() {
	private var mask: n_2? = null
	private var clipped = false

	override fun draw(batch: a_2, parentAlpha: Float) {
		val color = getColor()
		batch.setColor(color.a, color.b, color.c, color.d * parentAlpha)
		if (mask != null) {
			// Flush first so sprites already queued are drawn before the scissor changes and are
			// not clipped by it.
			batch.flush()
			val scissors = n_2()
			val bounds = getStage().h0()
			ScissorStack.calculateScissors(getStage().b0(), bounds.f(), bounds.g(), bounds.e(), bounds.d(),
				batch.r(), mask, scissors)
			clipped = ScissorStack.pushScissors(scissors)
		}
		batch.y(region, x, y, originX, originY, width, height, scaleX, scaleY, rotation)
		// Pop only after a successful push; pushScissors returns false and pushes nothing for an
		// empty area.
		if (clipped) {
			batch.flush()
			ScissorStack.popScissors()
		}
	}

	fun setMask(mask: n_2?) {
		this.mask = mask
		// Clearing the mask also clears the flag, so a later draw never pops a scissor it did not
		// push.
		if (mask == null) {
			clipped = false
		}
	}
}
