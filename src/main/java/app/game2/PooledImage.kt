/*
 * An Image that hands itself back to its assigned pool when it is removed.
 */
package app.game2

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.utils.Pool

class PooledImage(region: TextureRegion)
	: Image(region), Pool.Poolable {
	private var pool : Pool<PooledImage>? = null

	override fun remove(): Boolean {
		pool?.let {
			// Freeing runs reset, which clears actions and restores the white tint, before the
			// actor leaves its parent.
			it.free(this)
		}
		return super.remove()
	}

	override fun reset() {
		clearActions()
		setColor(Color.WHITE)
	}

	fun setPool(pool: Pool<PooledImage>?) {
		this.pool = pool
	}
}
