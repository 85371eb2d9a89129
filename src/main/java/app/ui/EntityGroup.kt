/*
 * A scene2d action that plays its sound effect, if one is set, and returns true so it completes on
 * its first act call.
 */
package app.ui

import app.game.TritbitsGame
import app.game2.SoundEffect
import com.badlogic.gdx.scenes.scene2d.Action

class EntityGroup : Action() {
    private var sound: SoundEffect? = null

    override fun act(delta: Float): Boolean {
        if (sound != null) {
            TritbitsGame.getInstance().sounds.playSound(sound!!)
        }

        return true
    }

    fun setSound(sound: SoundEffect?) {
        this.sound = sound
    }
}
