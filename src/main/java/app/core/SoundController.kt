package app.core

import app.game.TritbitsGame
import app.game2.SoundEffect

class SoundController {

    private var soundEnabled = true

    init {
        // This goes through setSoundEnabled, so construction also writes the stored value back and
        // notifies the game. Sound is on when nothing is stored.
        setSoundEnabled(TritbitsGame.shared.preferences.c("SOUND", true))
    }

    fun playSound(sound: SoundEffect) {
        if (soundEnabled) {
            TritbitsGame.shared.assets.getSound(sound).u()
        }
    }

    fun setSoundEnabled(enabled: Boolean) {
        soundEnabled = enabled
        TritbitsGame.shared.preferences.i("SOUND", enabled)
        TritbitsGame.shared.onSoundSettingChanged(enabled)
    }

    fun isSoundEnabled() = soundEnabled
}
