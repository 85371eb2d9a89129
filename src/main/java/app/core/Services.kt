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

    val gameState = BackgroundScene()

    /**
     * Each screen is built on its first access and the same instance is returned afterwards.
     */
    private val settingsProvider by lazy { PauseDialog() }
    private val hudProvider by lazy { GameOverMenu() }
    private val physicsProvider by lazy { LevelCompleteScreen() }
    private val stageProvider by lazy { UnfinishedLevelMenu() }
    private val levelDataProvider by lazy { GameServicesScreen() }
    private val inputProvider by lazy { OptionsScreen() }
    private val gameWorldProvider by lazy { FigureFactory() }

    val pauseDialog: PauseDialog get() = settingsProvider
    val gameOverMenu: GameOverMenu get() = hudProvider
    fun adventureDialog(): UnfinishedLevelMenu = stageProvider
    fun gamesDialog(): GameServicesScreen = levelDataProvider
    val levelCompleteScreen: LevelCompleteScreen get() = physicsProvider
    fun optionsDialog(): OptionsScreen = inputProvider
    val figureFactory: FigureFactory get() = gameWorldProvider

    /**
     * Unlike the screens, both pools are built together with Services. The arguments are the
     * initial capacity and the most free objects kept: 100/200 for effects, 5/16 for explosions.
     */
    private val effectPool = EffectPool()
    private val explosionPool = ExplosionPool()

    fun obtainEffect(): GaugeActor {
        val effect = effectPool.obtain()
        // This runs on every obtain, not only in newObject, so a reused effect gets the current
        // assets too.
        effect.setBlueAssets(TritbitsGame.getInstance().assets)
        return effect
    }

    fun obtainExplosion(): PooledImage {
        val explosion = explosionPool.obtain()
        return explosion
    }

    class EffectPool: Pool<GaugeActor>(100, 200) {
        override fun newObject(): GaugeActor {
            val effect = GaugeActor()
            effect.setPool(this)
            return effect
        }
    }

    class ExplosionPool: Pool<PooledImage>(5, 16) {
        override fun newObject(): PooledImage {
            // This needs the game's assets to exist before the first explosion is obtained.
            // getRegion throws if "explosion" is missing.
            val explosion = PooledImage(TritbitsGame.getInstance().assets.getRegion("explosion"))
            explosion.setPool(this)
            return explosion
        }
    }
}
