/*
 * Jitters an actor at random around its starting position for the action's duration, then puts it
 * back where it began.
 */
package app.ui

import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction

class ShakeAction : TemporalAction() {
    private var intensity = 0f
    private var savedX = 0f
    private var savedY = 0f

    override fun begin() {
        super.begin()
        savedX = actor.x
        savedY = actor.y
    }

    override fun end() {
        super.end()
        actor.x = savedX
        actor.y = savedY
    }

    override fun update(percent: Float) {
        // Amplitude grows with progress: intensity 10 at percent 0.5 gives offsets within ±2.5 on
        // each axis.
        val amplitude = intensity * percent

        actor.x = savedX - ((Math.random() - 0.5) * amplitude).toFloat()
        actor.y = savedY - ((Math.random() - 0.5) * amplitude).toFloat()
    }

    fun setIntensity(intensity: Float) {
        // Zero is allowed and causes no movement.
        if (intensity < 0) {
            throw IllegalArgumentException("Intensity can't be negative.")
        }

        this.intensity = intensity
    }
}
