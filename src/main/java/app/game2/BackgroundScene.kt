/*
 * Builds a layered backdrop from one tinted base image, four tinted layer images and five clouds,
 * and plays its entrance and idle motion. The positions set in init are the resting layout, and
 * animateIn reads them back as its targets, so it must run while the actors are still at rest.
 * When cloud1 lands, animateIn calls onAnimateInEnd, which starts driftClouds. driftClouds
 * captures each cloud's resting y and loops it leftward forever. applyColorScheme can run at any
 * time and tweens the five tints.
 */
package app.game2

import com.badlogic.gdx.scenes.scene2d.actions.Actions
import app.game.TritbitsGame
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.ui.Image

class BackgroundScene: Group()
{
    /**
     * Cloud x positions are fractions of the 1536 scene width, so cloud2 rests at 0.57 * 1536 =
     * 875.52. Their y values step down by 81.92 each, from 1884.16 for cloud1 to 1556.48 for
     * cloud5.
     */
    private val cloud1: Image = Image(TritbitsGame.getInstance().assets.getRegion("cloud1"))
    private val cloud2: Image = Image(TritbitsGame.getInstance().assets.getRegion("cloud2"))
    private val cloud3: Image = Image(TritbitsGame.getInstance().assets.getRegion("cloud3"))
    private val cloud4: Image = Image(TritbitsGame.getInstance().assets.getRegion("cloud4"))
    private val cloud5: Image = Image(TritbitsGame.getInstance().assets.getRegion("cloud5"))

    /**
     * The nine patch is stretched to 1536 x 2500, the full scene, so the tint covers everything
     * behind the layers.
     */
    private val background = Image(TritbitsGame.getInstance().assets.createNinePatch("white"))
    /**
     * Each layer is 1536 x 800, stacked at y 860, 512, 225 and -154, so layer4 hangs partly below
     * the group's origin and the layers overlap.
     */
    private val layer1: Image = Image(TritbitsGame.getInstance().assets.getRegion("bg_layer1"))
    private val layer2: Image = Image(TritbitsGame.getInstance().assets.getRegion("bg_layer2"))
    private val layer3: Image = Image(TritbitsGame.getInstance().assets.getRegion("bg_layer3"))
    private val layer4: Image = Image(TritbitsGame.getInstance().assets.getRegion("bg_layer4"))

    init {
        background.setSize(1536f, 2500f)
        layer1.setSize(1536f, 800f)
        layer2.setSize(1536f, 800f)
        layer3.setSize(1536f, 800f)
        layer4.setSize(1536f, 800f)
        cloud1.setX(1536f*0.05f)
        cloud2.setX(1536f*0.57f)
        cloud3.setX(1536f*0.80f)
        cloud4.setX(1536f*0.30f)
        cloud5.setX(1536f*0.70f)
        cloud1.setY(1884.16f)
        cloud2.setY(1802.24f)
        cloud3.setY(1720.32f)
        cloud4.setY(1638.4f)
        cloud5.setY(1556.48f)
        layer1.setX(0f)
        layer2.setX(0f)
        layer3.setX(0f)
        layer4.setX(0f)
        layer1.setY(860f)
        layer2.setY(512f)
        layer3.setY(225f)
        layer4.setY(-154f)
        // libGDX's Color(int) reads each scheme value as packed RGBA8888, and primary to highlight
        // map to the background and then layer1 to layer4.
        background.setColor(Color(ColorScheme.NEUTRAL.getPrimary()))
        layer1.setColor(Color(ColorScheme.NEUTRAL.getSecondary()))
        layer2.setColor(Color(ColorScheme.NEUTRAL.getTertiary()))
        layer3.setColor(Color(ColorScheme.NEUTRAL.getAccent()))
        layer4.setColor(Color(ColorScheme.NEUTRAL.getHighlight()))
        // Actors added later draw on top, so cloud5 sits behind every layer while cloud4 to cloud1
        // draw in front of them, with cloud1 topmost.
        addActor(background)
        addActor(cloud5)
        addActor(layer1)
        addActor(layer2)
        addActor(layer3)
        addActor(layer4)
        addActor(cloud4)
        addActor(cloud3)
        addActor(cloud2)
        addActor(cloud1)
    }

    /**
     * The first leg takes a time proportional to the cloud's distance from -width, for example
     * (76.8 + w) / 1536 * 65 seconds for cloud1 at x 76.8 with width w. After that, each cycle
     * waits 1 s, jumps instantly to x 1536 and glides to -width over a fixed time. That time runs
     * from 65 s for cloud1, the highest, up to 520 s for cloud5, the lowest. The y is read once
     * here, so it must be called after the clouds have settled.
     */
    private fun driftClouds()
    {
        cloud1.addAction(Actions.sequence(Actions.moveTo(-cloud1.getWidth(), cloud1.getY(), (cloud1.getX()+cloud1.getWidth())/1536f * 65f), Actions.forever(Actions.sequence(Actions.delay(1f), Actions.moveTo(1536f, cloud1.getY()), Actions.moveTo(-cloud1.getWidth(), cloud1.getY(), 65f)))))
        cloud2.addAction(Actions.sequence(Actions.moveTo(-cloud2.getWidth(), cloud2.getY(), (cloud2.getX()+cloud2.getWidth())/1536f * 86.666664f), Actions.forever(Actions.sequence(Actions.delay(1f), Actions.moveTo(1536f, cloud2.getY()), Actions.moveTo(-cloud2.getWidth(), cloud2.getY(), 86.666664f)))))
        cloud3.addAction(Actions.sequence(Actions.moveTo(-cloud3.getWidth(), cloud3.getY(), (cloud3.getX()+cloud3.getWidth())/1536f * 130f), Actions.forever(Actions.sequence(Actions.delay(1f), Actions.moveTo(1536f, cloud3.getY()), Actions.moveTo(-cloud3.getWidth(), cloud3.getY(), 130f)))))
        cloud4.addAction(Actions.sequence(Actions.moveTo(-cloud4.getWidth(), cloud4.getY(), (cloud4.getX()+cloud4.getWidth())/1536f * 260f), Actions.forever(Actions.sequence(Actions.delay(1f), Actions.moveTo(1536f, cloud4.getY()), Actions.moveTo(-cloud4.getWidth(), cloud4.getY(), 260f)))))
        cloud5.addAction(Actions.sequence(Actions.moveTo(-cloud5.getWidth(), cloud5.getY(), (cloud5.getX()+cloud5.getWidth())/1536f * 520f), Actions.forever(Actions.sequence(Actions.delay(1f), Actions.moveTo(1536f, cloud5.getY()), Actions.moveTo(-cloud5.getWidth(), cloud5.getY(), 520f)))))
    }

    /**
     * Each layer fades from its current tint to the new scheme over 2 s, and earlier colour
     * actions are not cleared first.
     */
    fun applyColorScheme(color: ColorScheme)
    {
        background.addAction(Actions.color(Color(color.getPrimary()), 2f))
        layer1.addAction(Actions.color(Color(color.getSecondary()), 2f));
        layer2.addAction(Actions.color(Color(color.getTertiary()), 2f));
        layer3.addAction(Actions.color(Color(color.getAccent()), 2f));
        layer4.addAction(Actions.color(Color(color.getHighlight()), 2f));
    }

    /**
     * Action arguments are evaluated when this method is called, so getX, getY and getHeight give
     * the resting layout to return to. Each layer first jumps to y = -1.2 * height, which is -960
     * for 800, and stretches to 960 tall. It then waits and, over 0.8 s, shrinks back while rising
     * with overshoot. The delays run from 0.1 s for layer4 up to 0.31 s for layer1, so the lowest
     * layer moves first.
     */
    fun animateIn()
    {
        // A single SwingOut instance is shared by every move below, and 1.2 sets how far each move
        // overshoots its target.
        val easing = Interpolation.SwingOut(1.2f)
        layer1.addAction(Actions.sequence(Actions.moveTo(layer1.getX(), -layer1.getHeight()*1.2f), Actions.sizeTo(layer1.getWidth(), layer1.getHeight()*1.2f), Actions.delay(0.31f), Actions.parallel(Actions.sizeTo(layer1.getWidth(), layer1.getHeight(), 0.8f), Actions.moveTo(layer1.getX(), layer1.getY(), 0.8f, easing))))
        layer2.addAction(Actions.sequence(Actions.moveTo(layer2.getX(), -layer2.getHeight()*1.2f), Actions.sizeTo(layer2.getWidth(), layer2.getHeight()*1.2f), Actions.delay(0.24f), Actions.parallel(Actions.sizeTo(layer2.getWidth(), layer2.getHeight(), 0.8f), Actions.moveTo(layer2.getX(), layer2.getY(), 0.8f, easing))))
        layer3.addAction(Actions.sequence(Actions.moveTo(layer3.getX(), -layer3.getHeight()*1.2f), Actions.sizeTo(layer3.getWidth(), layer3.getHeight()*1.2f), Actions.delay(0.17f), Actions.parallel(Actions.sizeTo(layer3.getWidth(), layer3.getHeight(), 0.8f), Actions.moveTo(layer3.getX(), layer3.getY(), 0.8f, easing))))
        layer4.addAction(Actions.sequence(Actions.moveTo(layer4.getX(), -layer4.getHeight()*1.2f), Actions.sizeTo(layer4.getWidth(), layer4.getHeight()*1.2f), Actions.delay(0.1f), Actions.parallel(Actions.sizeTo(layer4.getWidth(), layer4.getHeight(), 0.8f), Actions.moveTo(layer4.getX(), layer4.getY(), 0.8f, easing))))
        // Clouds start at y 2500, the top of the background, after delays of 1.3 down to 1.1.
        // Only cloud1 carries the end callback, since its delay is the longest of the clouds.
        cloud1.addAction(Actions.sequence(Actions.moveTo(cloud1.getX(), 2500f), Actions.delay(1.3f), Actions.moveTo(cloud1.getX(), cloud1.getY(), 0.4f, easing), Actions.run(this::onAnimateInEnd)))
        cloud2.addAction(Actions.sequence(Actions.moveTo(cloud2.getX(), 2500f), Actions.delay(1.25f), Actions.moveTo(cloud2.getX(), cloud2.getY(), 0.4f, easing)))
        cloud3.addAction(Actions.sequence(Actions.moveTo(cloud3.getX(), 2500f), Actions.delay(1.2f), Actions.moveTo(cloud3.getX(), cloud3.getY(), 0.4f, easing)))
        cloud4.addAction(Actions.sequence(Actions.moveTo(cloud4.getX(), 2500f), Actions.delay(1.15f), Actions.moveTo(cloud4.getX(), cloud4.getY(), 0.4f, easing)))
        cloud5.addAction(Actions.sequence(Actions.moveTo(cloud5.getX(), 2500f), Actions.delay(1.1f), Actions.moveTo(cloud5.getX(), cloud5.getY(), 0.4f, easing)))
    }

    /**
     * This runs 1.3 + 0.4 = 1.7 s after animateIn, after the last layer finishes at 0.31 + 0.8 =
     * 1.11 s and after cloud2 lands at 1.65 s.
     */
    private fun onAnimateInEnd()
    {
        driftClouds()
    }
}
