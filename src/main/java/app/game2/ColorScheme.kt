/*
 * Defines six palettes of five colours each, packed as RGBA8888 ints for libGDX's Color(int).
 * BackgroundScene applies primary to its base image and secondary, tertiary, accent and highlight
 * to layer1 through layer4. NEUTRAL is the palette used at construction, and the others arrive
 * through applyColorScheme.
 */
package app.game2

/**
 * The values are signed Kotlin Ints, so any colour whose top byte is 0x80 or more is written as a
 * negative number.
 */
enum class ColorScheme(private val primary: Int, private val secondary: Int, private val tertiary: Int, private val accent: Int, private val highlight: Int) {
    NEUTRAL(primary = -50334209, secondary = -774128129, tertiary = -1851089409, accent = 1046507519, highlight = 422855167),
    GREEN(primary = -1762817537, secondary = 1170167295, tertiary = 377436671, accent = 72100351, highlight = 2497791),
    BLUE(primary = -1378486273, secondary = 2142433535, tertiary = 1316669439, accent = 893881599, highlight = 370752511),
    ORANGE(primary = -102453761, secondary = -425227265, tertiary = -867937537, accent = 1914583807, highlight = 823471103),
    PURPLE(primary = -1754738177, secondary = 2069015551, tertiary = 1429374463, accent = 907501311, highlight = 621169919),
    NAVY(primary = -1918982657, secondary = 829264639, tertiary = 709254399, accent = 102707711, highlight = 34478591);

    fun getPrimary(): Int {
        return primary
    }

    fun getSecondary(): Int {
        return secondary
    }

    fun getAccent(): Int {
        return accent
    }

    fun getTertiary(): Int {
        return tertiary
    }

    fun getHighlight(): Int {
        return highlight
    }
}
