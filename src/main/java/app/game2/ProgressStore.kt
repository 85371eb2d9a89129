/*
 * Keeps one save slot per playable mode, plus the chosen color and the unlocked adventure level,
 * all backed by the same Preferences. Setters write to the preferences at once, but only flush
 * persists them.
 */
package app.game2

import com.badlogic.gdx.Preferences

/**
 * A storage system.
 */
class ProgressStore(private val prefs: Preferences) {
	private val adventureSave = GravityFieldSettings(prefs, GameMode.ADVENTURE)
	private val survival2x2Save = SaveSlot(prefs, GameMode.SURVIVAL_2X2)
	private val survival2x3Save = SaveSlot(prefs, GameMode.SURVIVAL_2X3)
	private val survival3x3Save = SaveSlot(prefs, GameMode.SURVIVAL_3X3)

	private var color = 0
	private var unlockedLevel = 0

	fun setColor(color: Int) {
		this.color = color
		prefs.putInteger("COL", color)
	}

	/**
	 * Only TUTORIAL reaches the else branch, which throws.
	 */
	fun getSave(mode: GameMode) = when(mode) {
		GameMode.ADVENTURE -> adventureSave
		GameMode.SURVIVAL_2X2 -> survival2x2Save
		GameMode.SURVIVAL_2X3 -> survival2x3Save
		GameMode.SURVIVAL_3X3 -> survival3x3Save
		else -> throw IllegalArgumentException("Save for tutorial is not available.")
	}

	fun flush() {
		prefs.flush()
	}

	init {
		// Runs after the slot fields are built. setColor writes the loaded value back without
		// flushing, and a missing value defaults to 0.
		setColor(prefs.getInteger("COL", 0))
		unlockedLevel = prefs.getInteger("UNLOCKED", 0)
	}

	fun getColor(): Int {
		return color
	}

	/**
	 * The highest unlocked adventure level (0 is the first level), kept under "UNLOCKED".
	 */
	fun setUnlockedLevel(level: Int) {
		this.unlockedLevel = level
		prefs.putInteger("UNLOCKED", level)
	}

	fun getUnlockedLevel(): Int {
		return unlockedLevel
	}
}
