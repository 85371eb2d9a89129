/*
 * Stores the settings for one gravity field save slot. Each setter updates its field and writes
 * the matching key to the shared Preferences. On construction, a saved slot is read back through
 * those same setters, which write the loaded values straight back. The pattern is stored as the
 * code 1, 2 or 3.
 */
package app.game2

import com.badlogic.gdx.Preferences
import com.badlogic.gdx.math.GridPoint2

class GravityFieldSettings(prefs: Preferences, mode: GameMode) : SaveSlot(prefs, mode){

    private var levelIndex: Int = 0
    private var gridSize: Int = 0
    private var freezeTime: Int = 0
    private var eraseTime: Int = 0
    private var spawnTime: Int = 0
    private lateinit var pattern: Array<GridPoint2>

    init {
        // This default stays in place when nothing is saved or the stored pattern code is not 1 to
        // 3.
        pattern = PatternPresets.defaultPattern()
        if (isSaved()){
            // libGDX's getInteger returns 0 for a missing key, and the pattern key defaults to 1.
            setLevelIndex(prefs.getInteger("L_NUM"))
            setGridSize(prefs.getInteger("GF_SIZE"))
            setFreezeTime(prefs.getInteger("GF_FREEZE"))
            setEraseTime(prefs.getInteger("GF_ERASE"))
            setSpawnTime(prefs.getInteger("GF_SPAWN"))
            when(prefs.getInteger("GF_PATTERN", 1)){
                1 -> setPattern(PatternPresets.defaultPattern())
                2 -> setPattern(PatternPresets.secondPattern())
                3 -> setPattern(PatternPresets.thirdPattern())
            }
        }
    }

    fun getLevelIndex(): Int{return levelIndex}
    fun getGridSize(): Int{return gridSize}
    fun getFreezeTime(): Int{return freezeTime}
    fun getEraseTime(): Int{return eraseTime}
    fun getSpawnTime(): Int{return spawnTime}
    fun getPattern(): Array<GridPoint2> {return pattern}

    fun setLevelIndex(levelIndex: Int){
        this.levelIndex = levelIndex
        getPrefs().putInteger("L_NUM", levelIndex)
    }

    fun setGridSize(gridSize: Int) {
        this.gridSize = gridSize
        getPrefs().putInteger("GF_SIZE", gridSize)
    }

    fun setFreezeTime(freezeTime: Int) {
        this.freezeTime = freezeTime
        getPrefs().putInteger("GF_FREEZE", freezeTime)
    }

    fun setEraseTime(eraseTime: Int){
        this.eraseTime = eraseTime
        getPrefs().putInteger("GF_ERASE", eraseTime)
    }

    fun setSpawnTime(spawnTime: Int){
        this.spawnTime = spawnTime
        getPrefs().putInteger("GF_SPAWN", spawnTime)
    }

    /**
     * The code is chosen by reference identity, so it is only written when the array is the very
     * instance PatternPresets returns. For any other array the field changes but the stored code
     * keeps its old value.
     */
    fun setPattern(pattern: Array<GridPoint2>){
        this.pattern = pattern
        if (pattern === PatternPresets.defaultPattern()) getPrefs().putInteger("GF_PATTERN", 1)
        else if (pattern === PatternPresets.secondPattern()) getPrefs().putInteger("GF_PATTERN", 2)
        else if (pattern === PatternPresets.thirdPattern()) getPrefs().putInteger("GF_PATTERN", 3)
    }
}
