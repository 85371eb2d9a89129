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
import x1.c_2

/**
 * Creates and pools every figure type; each game mode draws from its own set of pools, filled in
 * fillPools.
 */
class FigureFactory {
    /**
     * Must stay declared above the pool properties: createPool writes into it while they
     * initialize, and a later declaration would still be null then.
     */
    private val pools = HashMap<String, Pool<out Figure>>()
    private val poolA = createPool(FigureASupplier)
    private val poolD = createPool(FigureDSupplier)
    private val poolC = createPool(FigureCSupplier)
    private val poolB = createPool(FigureBSupplier)
    private val poolF = createPool(FigureFSupplier)
    private val poolE = createPool(FigureESupplier)
    private val poolG = createPool(FigureGSupplier)
    private val poolK = createPool(ExtraFigureCSupplier)
    private val poolExtraA = createPool(ExtraFigureASupplier)
    private val poolExtraB = createPool(ExtraFigureBSupplier)
    private val survival2x2Pool = c_2<Pool<out Figure>>()
    private val survival2x3Pool = c_2<Pool<out Figure>>()
    private val survival3x3Pool = c_2<Pool<out Figure>>()
    private val adventurePool = c_2<Pool<out Figure>>()

    init {
        fillPools()
    }

    private fun fillPools() {
        survival2x2Pool.b()
        survival2x2Pool.a(poolA, 1f)
        survival2x2Pool.a(poolD, 1f)
        survival2x2Pool.a(poolC, 1f)
        survival2x2Pool.a(poolB, 1f)
        survival2x2Pool.a(poolF, 1f)
        survival2x2Pool.a(poolE, 1f)
        survival2x2Pool.a(poolG, 1f)
        survival2x2Pool.a(poolExtraA, 2f)
        survival2x2Pool.a(poolK, 2.5f)
        survival2x2Pool.a(poolExtraB, 2f)
        survival2x2Pool.c()

        survival2x3Pool.b()
        survival2x3Pool.a(poolA, 1f)
        survival2x3Pool.a(poolD, 1f)
        survival2x3Pool.a(poolC, 1f)
        survival2x3Pool.a(poolB, 1f)
        survival2x3Pool.a(poolF, 1f)
        survival2x3Pool.a(poolE, 1f)
        survival2x3Pool.a(poolG, 1f)
        survival2x3Pool.a(poolExtraA, 1f)
        // Unlike the 2x2 and adventure sets, poolExtraB gets 0.5 here.
        survival2x3Pool.a(poolExtraB, 0.5f)
        survival2x3Pool.a(poolK, 1f)
        survival2x3Pool.c()

        // The 3x3 set leaves out poolK and poolExtraB.
        survival3x3Pool.b()
        survival3x3Pool.a(poolA, 1.2f)
        survival3x3Pool.a(poolD, 1f)
        survival3x3Pool.a(poolC, 1f)
        survival3x3Pool.a(poolB, 1f)
        survival3x3Pool.a(poolF, 1f)
        survival3x3Pool.a(poolE, 1f)
        survival3x3Pool.a(poolG, 1f)
        survival3x3Pool.a(poolExtraA, 1.2f)
        survival3x3Pool.c()


        adventurePool.b()
        adventurePool.a(poolA, 1f)
        adventurePool.a(poolD, 1f)
        adventurePool.a(poolC, 1f)
        adventurePool.a(poolB, 1f)
        adventurePool.a(poolF, 1f)
        adventurePool.a(poolE, 1f)
        adventurePool.a(poolG, 1f)
        adventurePool.a(poolExtraA, 2f)
        adventurePool.a(poolK, 2f)
        adventurePool.a(poolExtraB, 2f)
        adventurePool.c()
    }

    /**
     * Only adventure and the three survival modes have a set; any other mode throws.
     */
    fun obtainFigure(mode: GameMode): Figure {
        val currentPool: c_2<Pool<out Figure>>
        when(mode) {
            GameMode.ADVENTURE -> currentPool = adventurePool
            GameMode.SURVIVAL_2X2 -> currentPool = survival2x2Pool
            GameMode.SURVIVAL_2X3 -> currentPool = survival2x3Pool
            GameMode.SURVIVAL_3X3 -> currentPool = survival3x3Pool
            else -> throw IllegalArgumentException("This method should not be called in tutorial mode.")
        }

        @Suppress("UNCHECKED_CAST")
        currentPool as c_2<Pool<Figure>>
        return currentPool.d().obtain()
    }
    /**
     * Looks up by getFigureName; returns null for an unknown name.
     */
    fun obtainNamed(name: String): Figure? {
        @Suppress("UNCHECKED_CAST")
        val pool = pools.get(name) as Pool<Figure>?
        return pool?.obtain()
    }

    /**
     * Obtains one instance only to read its name for the pools map, then frees it, so the pool
     * starts with one spare object. A duplicate name replaces the earlier pool in the map.
     */
    private fun <T: Figure> createPool(factory: () -> T): Pool<T> {
        val pool = FigurePool(factory)
        val obj = pool.obtain()
        pools[obj.getFigureName()] = pool
        obj.returnToPool()
        return pool
    }

    /**
     * libGDX Pool with initial capacity 0 that keeps at most 2 free objects; further freed objects
     * are discarded.
     */
    private class FigurePool<T : Figure>(private val factory: () -> T): Pool<T>(0, 2) {
        override fun newObject(): T {
            val obj = factory()
            @Suppress("UNCHECKED_CAST")
            obj.pool = this as Pool<Figure>
            return obj
        }
    }

    /**
     * One object per figure type; each call returns a new instance.
     */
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
