/*
 * Draws a poolable gauge as four stacked images: frame, fill, bar and glow. The setBlue, setRed
 * and setGreen methods swap their regions in place. setStep drives updateGauge, which shrinks a
 * square bar from full at step 0 to empty at maxStep while its top edge stays fixed. On reaching
 * maxStep it starts a endless pulse on fill. sizeChanged sizes the bar to 60/126 of the width.
 * remove hands the actor back to its pool, and libGDX's Pool.free then calls reset, which returns
 * it to step 0.
 */
package app.game2

import com.badlogic.gdx.scenes.scene2d.actions.Actions
import app.core.UiAssets
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.Pool

class GaugeActor: Group(), Pool.Poolable
{
    private var pool: Pool<GaugeActor>? = null
    private val frame = Image(TextureRegionDrawable())
    private val fill = Image(TextureRegionDrawable())
    private val bar = Image(TextureRegionDrawable())
    private val glow = Image(TextureRegionDrawable())
    private var step = 0
    // A new maxStep only takes effect on the next setStep, because setMaxStep does not redraw.
    private var maxStep = 2
    private var flashing = false
    private var blueTheme = true

    init
    {
        frame.setFillParent(true)
        fill.setFillParent(true)
        glow.setFillParent(true)
        bar.setSize(0f, 0f)
        addActor(frame)
        addActor(fill)
        addActor(bar)
        addActor(glow)
    }

    // Suppose width and height are 126, so the bar is 60 wide with its top at y 93. Step 1 of 2
    // gives barHeight 60 - 60 * 1 / 2 = 30 and y 63. The division only runs while step < maxStep,
    // so a maxStep of 0 never divides.
    private fun updateGauge()
    {
        var barHeight = 0f
        if (step >= maxStep)
        {
            // The flashing guard starts the pulse once. It stops only when step returns to 0 or on
            // reset, so dropping from maxStep to a lower non-zero step keeps it pulsing.
            if (!flashing)
            {
                flashing = true
                fill.setSize(width, height)
                fill.setOrigin(Align.center)
                val e = Interpolation.pow2
                // Each pulse cycle takes 1 s: fill scales from 1 down to 0 about its centre, then
                // back up to 1.
                fill.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(0f, 0f, 0.5f, e), Actions.scaleTo(1f, 1f, 0.5f, e))))
            }
        }
        else
        {
            barHeight = (bar.getWidth() - (bar.getWidth() * step) / maxStep)
            if (step == 0)
            {
                fill.clearActions()
                fill.setScale(1f)
                flashing = false
            }
        }
        bar.setX((width - bar.getWidth()) / 2f)
        val y = width - (width - bar.getWidth()) / 2f - barHeight
        bar.clearActions()
        // An empty bar collapses at its top edge. Non-zero steps animate over 0.15 s, while step 0
        // snaps to full with no animation.
        if (barHeight < 0.01f)
        {
            bar.setHeight(0f)
            bar.setY(y)

        }
        else
        {
            if (step > 0)
            {
                bar.addAction(Actions.parallel(Actions.sizeTo(bar.getWidth(), barHeight, 0.15f), Actions.moveTo(bar.getX(), y, 0.15f)))
            }
            else
            {
                bar.setHeight(barHeight)
                bar.setY(y)
            }
        }
    }

    // Squares the bar and centres it using the height, unlike updateGauge, which places it using
    // the width.
    private fun centerBar()
    {
        bar.clearActions()
        bar.setHeight(bar.getWidth())
        bar.setX((width-bar.getWidth())/2f)
        bar.setY((height-bar.getHeight())/2f)
    }

    fun setBlueAssets(assets: UiAssets)
    {
        var d = frame.getDrawable() as TextureRegionDrawable
        d.setRegion(assets.getRegion("blue_down"))
        d = fill.getDrawable() as TextureRegionDrawable
        d.setRegion(assets.getRegion("blue_int"))
        d = bar.getDrawable() as TextureRegionDrawable
        d.setRegion(assets.getRegion("blue_shade"))
        d = glow.getDrawable() as TextureRegionDrawable
        d.setRegion(assets.getRegion("blue"))
        blueTheme = true
    }

    fun setRedAssets(assets: UiAssets)
    {
        var d = frame.getDrawable() as TextureRegionDrawable
        d.setRegion(assets.getRegion("red_down"))
        d = fill.getDrawable() as TextureRegionDrawable
        d.setRegion(assets.getRegion("red_int"))
        d = bar.getDrawable() as TextureRegionDrawable
        d.setRegion(assets.getRegion("red_shade"))
        d = glow.getDrawable() as TextureRegionDrawable
        d.setRegion(assets.getRegion("red"))
        blueTheme = false
        // Red and green recentre the bar, and setBlueAssets leaves it where it is.
        centerBar()
    }

    fun setGreenAssets(assets: UiAssets)
    {
        var d = frame.getDrawable() as TextureRegionDrawable
        d.setRegion(assets.getRegion("green_down"))
        d = fill.getDrawable() as TextureRegionDrawable
        d.setRegion(assets.getRegion("green_int"))
        d = bar.getDrawable() as TextureRegionDrawable
        d.setRegion(assets.getRegion("green_shade"))
        d = glow.getDrawable() as TextureRegionDrawable
        d.setRegion(assets.getRegion("green"))
        blueTheme = false
        centerBar()
    }

    fun setStep(step: Int)
    {
        this.step = step
        updateGauge()
    }

    fun setMaxStep(maxStep: Int)
    {
        this.maxStep = maxStep
    }

    private fun releaseToPool()
    {
        // Without a pool, remove only detaches the actor from its parent.
        if (pool != null)
            pool!!.free(this)
    }

    override fun remove(): Boolean
    {
        // The actor is freed to its pool, and so reset, before it leaves its parent.
        releaseToPool()
        return super.remove()
    }

    override fun reset()
    {
        setStep(0)
        flashing = false
        clearActions()
        fill.clearActions()
        fill.setScale(1f)
        setScale(1f)
        centerBar()
    }

    override fun sizeChanged()
    {
        super.sizeChanged()
        // The origin is centred so that scaling the group, for example setScale in reset, happens
        // about its middle.
        setOrigin(Align.center)
        bar.setWidth(width * 60f / 126f)
        bar.setHeight(width * 60f / 126f)
        bar.setX((width - bar.getWidth()) / 2f)
        bar.setY(width - (width - bar.getWidth()) / 2f - bar.getHeight())
    }

    fun setPool(pool: Pool<GaugeActor>?)
    {
        this.pool = pool
    }
}
