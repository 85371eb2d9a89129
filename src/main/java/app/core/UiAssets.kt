package app.core

import app.game2.SoundEffect
import b1.e_2
import com.badlogic.gdx.graphics.g2d.NinePatch
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.graphics.g2d.h_2
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import e1.b_2
import i1.l_2

class UiAssets {

    private val assetManager = e_2()

    private val regions = HashMap<String, h_2>()
    private val sounds = HashMap<String, b_2>()

    private lateinit var atlas: TextureAtlas

    lateinit var skin: Skin
        private set

    init {
        assetManager.U("textures.atlas", TextureAtlas::class.java)

        queueSkin()
        queueSoundAssets()

        assetManager.q()

        // Must run after the queue calls and before the font lines, because skin is lateinit and
        // reading it earlier throws.
        cacheLoadedAssets()

        val linear = l_2.b_2.Linear
        // These four font names must all exist in uiskin.json.
        skin.getFont("digits").D().f().E(linear, linear)
        skin.getFont("normal_font").D().f().E(linear, linear)
        skin.getFont("small_font").D().f().E(linear, linear)
        skin.getFont("big_font").D().f().E(linear, linear)
    }

    private fun cacheLoadedAssets() {
        skin = assetManager.t("uiskin.json")
        atlas = assetManager.t("textures.atlas")
        // Every SoundEffect is cached under its enum name, which the !! in getSound relies on.
        // queueSoundAssets must queue the same paths.
        SoundEffect.values().forEach {
            sounds.put(it.name, assetManager.v(it.path, b_2::class.java))
        }
    }

    private fun queueSoundAssets() {
        SoundEffect.values().forEach {
            assetManager.U(it.path, b_2::class.java)
        }
    }

    /**
     * After dispose the sound map is empty, so getSound fails on !!.
     */
    fun dispose() {
        regions.clear()
        sounds.clear()
        assetManager.dispose()
    }

    /**
     * Regions are looked up once and then served from the map. An unknown name throws instead of
     * returning null.
     */
    fun getRegion(key: String): h_2 {
        return regions[key] ?: run {
            atlas.l(key)?.let {
                regions[key] = it
                return@run it
            }
            throw IllegalArgumentException("Region with name $key not found")
        }
    }

    private fun queueSkin() {
        assetManager.U("uiskin.json", Skin::class.java)
    }

    /**
     * Not cached, so each call asks the atlas again.
     */
    fun createNinePatch(name: String): NinePatch {

        return atlas.createPatch(name)
    }

    fun getSound(sound: SoundEffect): b_2 {
        return sounds[sound.name]!!
    }
}
