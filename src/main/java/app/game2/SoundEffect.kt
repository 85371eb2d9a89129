package app.game2

/**
 * A class that contains path to the sound file.
 */
enum class SoundEffect(val path : String) {
	/**
	 * Each constant holds the relative path of its sound file.
	 */
	CLICK("sounds/click.mp3"),
	ROTATE("sounds/rotate.mp3"),
	PLACE("sounds/place.mp3"),
	MATCH("sounds/match.mp3"),
	ERASE("sounds/erase.mp3"),
	FREEZE("sounds/freeze.mp3"),
	POSITIVE("sounds/positive.mp3"),
	NEGATIVE("sounds/negative.mp3")
	;
}
