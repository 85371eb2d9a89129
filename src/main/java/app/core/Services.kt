/*
 * Holds shared game objects: one background scene, six popup screens and a figure factory. Each
 * popup and the factory is built on first access and then reused. Two libGDX pools hand out gauge
 * effects and explosion images, and each object they create is given its own pool through setPool.
 */
package app.core

import app.game.TritbitsGame
import app.game2.BackgroundScene
import app.game2.GaugeActor
import app.game2.PooledImage
import app.popup.GameOverMenu
import app.popup.GameServicesScreen
import app.popup.LevelCompleteScreen
import app.popup.OptionsScreen
import app.popup.PauseDialog
import app.popup.UnfinishedLevelMenu
import com.badlogic.gdx.utils.Pool
import figure.FigureFactory

class Services {

    val backgroundScene = BackgroundScene()

    private val pauseDialogProvider by lazy { PauseDialog() }
    private val gameOverMenuProvider by lazy { GameOverMenu() }
    private val levelCompleteProvider by lazy { LevelCompleteScreen() }
    private val adventureDialogProvider by lazy { UnfinishedLevelMenu() }
    private val gamesDialogProvider by lazy { GameServicesScreen() }
    private val optionsDialogProvider by lazy { OptionsScreen() }
    private val figureFactoryProvider by lazy { FigureFactory() }

    val pauseDialog: PauseDialog get() = pauseDialogProvider
    val gameOverMenu: GameOverMenu get() = gameOverMenuProvider
    fun adventureDialog(): UnfinishedLevelMenu = adventureDialogProvider
    fun gamesDialog(): GameServicesScreen = gamesDialogProvider
    val levelCompleteScreen: LevelCompleteScreen get() = levelCompleteProvider
    fun optionsDialog(): OptionsScreen = optionsDialogProvider
    val figureFactory: FigureFactory get() = figureFactoryProvider

    private val effectPool = EffectPool()
    private val explosionPool = ExplosionPool()

    fun obtainEffect(): GaugeActor {
        val effect = effectPool.obtain()
        // This runs on every obtain, recycled effects included, so each effect gets the game's
        // current assets.
        effect.setBlueAssets(TritbitsGame.getInstance().assets)
        return effect
    }

    fun obtainExplosion(): PooledImage {
        return explosionPool.obtain()
    }

    /**
     * The pool starts with room for 100 and keeps at most 200 free objects; freed objects beyond
     * that are dropped.
     */
    class EffectPool: Pool<GaugeActor>(100, 200) {
        override fun newObject(): GaugeActor {
            val effect = GaugeActor()
            effect.setPool(this)
            return effect
        }
    }

    class ExplosionPool: Pool<PooledImage>(5, 16) {
        override fun newObject(): PooledImage {
            // The "explosion" region is looked up only when a new image is created; reused images
            // keep the one they were built with.
            val explosion = PooledImage(TritbitsGame.getInstance().assets.getRegion("explosion"))
            explosion.setPool(this)
            return explosion
        }
    }
}
