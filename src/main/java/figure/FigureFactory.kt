/*
 * Keeps one object pool per piece class, plus four weighted choices over those pools, one for each
 * game mode. The pool fields are built during construction, and each pool registers itself in
 * pools under its piece's name through one obtain and return round trip. init then loads the
 * weights. obtainFigure draws a pool by weight and takes a piece from it, while obtainNamed looks
 * a pool up by name. Pieces come back through Figure.returnToPool.
 */
package figure

import com.badlogic.gdx.utils.Pool
import app.game2.GameMode
import app.levels4.LevelI4
import app.levels4.LevelJ4
import app.levels4.LevelL4
import app.levels4.LevelO4
import app.levels4.LevelS4
import app.levels4.LevelT4
import app.levels4.LevelZ4
import app.levels5.LevelI5
import app.levels5.LevelL5
import app.levels5.LevelX5
import com.badlogic.gdx.math.CumulativeDistribution

class FigureFactory {
    /**
     * This must be declared before the pool fields, because createPool writes into it while those
     * fields initialise.
     */
    private val pools = HashMap<String, Pool<out Figure>>()
    /**
     * Each pool builds the class its supplier returns; for example, poolI4 makes LevelI4.
     */
    private val poolI4 = createPool(FigureASupplier)
    private val poolO4 = createPool(FigureDSupplier)
    private val poolL4 = createPool(FigureCSupplier)
    private val poolJ4 = createPool(FigureBSupplier)
    private val poolT4 = createPool(FigureFSupplier)
    private val poolS4 = createPool(FigureESupplier)
    private val poolZ4 = createPool(FigureGSupplier)
    private val poolX5 = createPool(ExtraFigureCSupplier)
    private val poolI5 = createPool(ExtraFigureASupplier)
    private val poolL5 = createPool(ExtraFigureBSupplier)
    /**
     * After generateNormalized, value() picks a pool with probability weight divided by total.
     */
    private val survival2x2Pool = CumulativeDistribution<Pool<out Figure>>()
    private val survival2x3Pool = CumulativeDistribution<Pool<out Figure>>()
    private val survival3x3Pool = CumulativeDistribution<Pool<out Figure>>()
    private val adventurePool = CumulativeDistribution<Pool<out Figure>>()

    init {
        fillPools()
    }

    /**
     * Each set is cleared first, so a repeat call would not duplicate entries.
     */
    private fun fillPools() {
        survival2x2Pool.clear()
        // The total here is 13.5: each 4-block pool has about 7.4% chance, poolX5 about 18.5%, and
        // poolI5 and poolL5 about 14.8% each.
        survival2x2Pool.add(poolI4, 1f)
        survival2x2Pool.add(poolO4, 1f)
        survival2x2Pool.add(poolL4, 1f)
        survival2x2Pool.add(poolJ4, 1f)
        survival2x2Pool.add(poolT4, 1f)
        survival2x2Pool.add(poolS4, 1f)
        survival2x2Pool.add(poolZ4, 1f)
        survival2x2Pool.add(poolI5, 2f)
        survival2x2Pool.add(poolX5, 2.5f)
        survival2x2Pool.add(poolL5, 2f)
        survival2x2Pool.generateNormalized()

        // The total is 9.5, which gives poolL5 about 5.3% and each other pool about 10.5%.
        survival2x3Pool.clear()
        survival2x3Pool.add(poolI4, 1f)
        survival2x3Pool.add(poolO4, 1f)
        survival2x3Pool.add(poolL4, 1f)
        survival2x3Pool.add(poolJ4, 1f)
        survival2x3Pool.add(poolT4, 1f)
        survival2x3Pool.add(poolS4, 1f)
        survival2x3Pool.add(poolZ4, 1f)
        survival2x3Pool.add(poolI5, 1f)
        // Unlike the 2x2 and adventure sets, poolL5 gets 0.5 here.
        survival2x3Pool.add(poolL5, 0.5f)
        survival2x3Pool.add(poolX5, 1f)
        survival2x3Pool.generateNormalized()

        // The 3x3 set leaves out poolX5 and poolL5.
        survival3x3Pool.clear()
        survival3x3Pool.add(poolI4, 1.2f)
        survival3x3Pool.add(poolO4, 1f)
        survival3x3Pool.add(poolL4, 1f)
        survival3x3Pool.add(poolJ4, 1f)
        survival3x3Pool.add(poolT4, 1f)
        survival3x3Pool.add(poolS4, 1f)
        survival3x3Pool.add(poolZ4, 1f)
        survival3x3Pool.add(poolI5, 1.2f)
        survival3x3Pool.generateNormalized()


        // The total is 13, so each 5-block pool has about 15.4% and each 4-block pool about 7.7%.
        adventurePool.clear()
        adventurePool.add(poolI4, 1f)
        adventurePool.add(poolO4, 1f)
        adventurePool.add(poolL4, 1f)
        adventurePool.add(poolJ4, 1f)
        adventurePool.add(poolT4, 1f)
        adventurePool.add(poolS4, 1f)
        adventurePool.add(poolZ4, 1f)
        adventurePool.add(poolI5, 2f)
        adventurePool.add(poolX5, 2f)
        adventurePool.add(poolL5, 2f)
        adventurePool.generateNormalized()
    }

    fun obtainFigure(mode: GameMode): Figure {
        val currentPool: CumulativeDistribution<Pool<out Figure>>
        when(mode) {
            GameMode.ADVENTURE -> currentPool = adventurePool
            GameMode.SURVIVAL_2X2 -> currentPool = survival2x2Pool
            GameMode.SURVIVAL_2X3 -> currentPool = survival2x3Pool
            GameMode.SURVIVAL_3X3 -> currentPool = survival3x3Pool
            else -> throw IllegalArgumentException("This method should not be called in tutorial mode.")
        }

        @Suppress("UNCHECKED_CAST")
        currentPool as CumulativeDistribution<Pool<Figure>>
        // obtain reuses a freed piece or builds a new one through newObject.
        return currentPool.value().obtain()
    }
    /**
     * name is a getFigureName value; an unknown name gives null.
     */
    fun obtainNamed(name: String): Figure? {
        @Suppress("UNCHECKED_CAST")
        val pool = pools.get(name) as Pool<Figure>?
        return pool?.obtain()
    }

    private fun <T: Figure> createPool(factory: () -> T): Pool<T> {
        val pool = FigurePool(factory)
        // The one obtain only learns the name; freeing the piece leaves it waiting in the pool.
        val obj = pool.obtain()
        pools[obj.getFigureName()] = pool
        obj.returnToPool()
        return pool
    }

    /**
     * Pool(0, 2) keeps at most 2 free pieces, and any further freed piece is dropped.
     */
    private class FigurePool<T : Figure>(private val factory: () -> T): Pool<T>(0, 2) {
        override fun newObject(): T {
            val obj = factory()
            @Suppress("UNCHECKED_CAST")
            obj.pool = this as Pool<Figure>
            return obj
        }
    }

    private object ExtraFigureASupplier: Function0<LevelI5> {
        override fun invoke(): LevelI5 { return LevelI5() }
    }
    private object ExtraFigureBSupplier: Function0<LevelL5> {
        override fun invoke(): LevelL5 { return LevelL5() }
    }
    private object ExtraFigureCSupplier: Function0<LevelX5> {
        override fun invoke(): LevelX5 { return LevelX5() }
    }
    private object FigureASupplier: Function0<LevelI4>  {
        override fun invoke(): LevelI4 { return LevelI4() }
    }
    private object FigureBSupplier: Function0<LevelJ4> {
        override fun invoke(): LevelJ4 { return LevelJ4() }
    }
    private object FigureCSupplier: Function0<LevelL4> {
        override fun invoke(): LevelL4 { return LevelL4() }
    }
    private object FigureDSupplier: Function0<LevelO4> {
        override fun invoke(): LevelO4 { return LevelO4() }
    }
    private object FigureESupplier: Function0<LevelS4> {
        override fun invoke(): LevelS4 { return LevelS4() }
    }
    private object FigureFSupplier: Function0<LevelT4> {
        override fun invoke(): LevelT4 { return LevelT4() }
    }
    private object FigureGSupplier: Function0<LevelZ4> {
        override fun invoke(): LevelZ4 { return LevelZ4() }
    }
}
