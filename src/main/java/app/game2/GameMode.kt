package app.game2

/**
 * A game modes.
 */
enum class GameMode {
	ADVENTURE,
	SURVIVAL_2X2,
	SURVIVAL_2X3,
	SURVIVAL_3X3,
	TUTORIAL;
	/**
	 * Held on the enum constant itself, so the value is shared by every user of that mode; it
	 * starts at -1.
	 */
	var currentLevel = -1
}
