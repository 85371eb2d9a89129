/*
 * Queues the texture atlas, the UI skin and one sound per SoundEffect on an AssetManager and loads
 * them all synchronously at construction. It then caches the skin, the atlas and the sounds.
 * getRegion memoizes atlas lookups by name, and getSound reads the cache keyed by enum name.
 * dispose empties both caches and releases everything the manager loaded.
 */
package app.core

import app.game2.SoundEffect
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.graphics.g2d.NinePatch
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.audio.Sound
import com.badlogic.gdx.graphics.Texture

class UiAssets {

    private val assetManager = AssetManager()

    private val regions = HashMap<String, TextureRegion>()
    private val sounds = HashMap<String, Sound>()

    private lateinit var atlas: TextureAtlas

    lateinit var skin: Skin
        private set

    init {
        assetManager.load("textures.atlas", TextureAtlas::class.java)

        queueSkin()
        queueSoundAssets()

        // finishLoading blocks until every queued asset is loaded, so cacheLoadedAssets can fetch
        // them and the lateinit skin and atlas are set before init returns.
        assetManager.finishLoading()

        cacheLoadedAssets()

        val linear = Texture.TextureFilter.Linear
        // Linear filtering on the four font textures smooths glyphs drawn at scaled sizes.
        skin.getFont("digits").region.texture.setFilter(linear, linear)
        skin.getFont("normal_font").region.texture.setFilter(linear, linear)
        skin.getFont("small_font").region.texture.setFilter(linear, linear)
        skin.getFont("big_font").region.texture.setFilter(linear, linear)
    }

    private fun cacheLoadedAssets() {
        skin = assetManager.get("uiskin.json")
        atlas = assetManager.get("textures.atlas")
        SoundEffect.values().forEach {
            sounds.put(it.name, assetManager.get(it.path, Sound::class.java))
        }
    }

    private fun queueSoundAssets() {
        SoundEffect.values().forEach {
            assetManager.load(it.path, Sound::class.java)
        }
    }

    fun dispose() {
        regions.clear()
        sounds.clear()
        assetManager.dispose()
    }

    fun getRegion(key: String): TextureRegion {
        // On a cache miss the atlas region is stored for later calls; a name the atlas lacks
        // throws instead of returning null.
        return regions[key] ?: run {
            atlas.findRegion(key)?.let {
                regions[key] = it
                return@run it
            }
            throw IllegalArgumentException("Region with name $key not found")
        }
    }

    private fun queueSkin() {
        assetManager.load("uiskin.json", Skin::class.java)
    }

    fun createNinePatch(name: String): NinePatch {

        return atlas.createPatch(name)
    }

    fun getSound(sound: SoundEffect): Sound {
        // Every SoundEffect value is put into the map in cacheLoadedAssets, so this lookup finds
        // an entry.
        return sounds[sound.name]!!
    }
}
