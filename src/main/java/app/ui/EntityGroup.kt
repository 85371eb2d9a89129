package app.ui

import app.game.TritbitsGame
import app.game2.SoundEffect
import com.badlogic.gdx.scenes.scene2d.Action

class EntityGroup : Action() {
    private var entity: SoundEffect? = null

    override fun act(delta: Float): Boolean {
        if (entity != null) {
            val aiSounds = TritbitsGame.getInstance().sounds
            aiSounds.playSound(entity!!)
        }

        // Returning true finishes the action, so the sound plays at most once.
        return true
    }

    fun setEntity(entity: SoundEffect?) {
        this.entity = entity
    }
}
