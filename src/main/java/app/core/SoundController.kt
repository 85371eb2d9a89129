/*
 * Keeps the sound on/off setting, read from the "SOUND" preference (default true) at construction.
 * Each setSoundEnabled call writes the preference back and notifies the game. playSound plays only
 * while enabled.
 */
package app.core

import app.game.TritbitsGame
import app.game2.SoundEffect

class SoundController {

    private var soundEnabled = true

    init {
        setSoundEnabled(TritbitsGame.getInstance().preferences.getBoolean("SOUND", true))
    }

    fun playSound(sound: SoundEffect) {
        if (soundEnabled) {
            TritbitsGame.getInstance().assets.getSound(sound).play()
        }
    }

    fun setSoundEnabled(enabled: Boolean) {
        soundEnabled = enabled
        TritbitsGame.getInstance().preferences.putBoolean("SOUND", enabled)
        TritbitsGame.getInstance().onSoundSettingChanged(enabled)
    }

    fun isSoundEnabled() = soundEnabled
}
