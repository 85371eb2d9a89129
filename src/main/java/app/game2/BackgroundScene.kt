package app.game2

import a2.a_2
import app.game.TritbitsGame
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.ui.Image

class BackgroundScene: Group()
{
    private val cloud1: Image = Image(TritbitsGame.getInstance().getAssets().getRegion("cloud1"))
    private val cloud2: Image = Image(TritbitsGame.getInstance().getAssets().getRegion("cloud2"))
    private val cloud3: Image = Image(TritbitsGame.getInstance().getAssets().getRegion("cloud3"))
    private val cloud4: Image = Image(TritbitsGame.getInstance().getAssets().getRegion("cloud4"))
    private val cloud5: Image = Image(TritbitsGame.getInstance().getAssets().getRegion("cloud5"))

    private val background = Image(TritbitsGame.getInstance().getAssets().createNinePatch("white"))
    private val layer1: Image = Image(TritbitsGame.getInstance().getAssets().getRegion("bg_layer1"))
    private val layer2: Image = Image(TritbitsGame.getInstance().getAssets().getRegion("bg_layer2"))
    private val layer3: Image = Image(TritbitsGame.getInstance().getAssets().getRegion("bg_layer3"))
    private val layer4: Image = Image(TritbitsGame.getInstance().getAssets().getRegion("bg_layer4"))

    init {
        // Width 1536 is the span used by every cloud and layer position and by the drift maths in
        // driftClouds.
        background.setSize(1536f, 2500f)
        layer1.setSize(1536f, 800f)
        layer2.setSize(1536f, 800f)
        layer3.setSize(1536f, 800f)
        layer4.setSize(1536f, 800f)
        // X positions are fractions of 1536, e.g. 0.57 gives 875.52.
        cloud1.setX(1536f*0.05f)
        cloud2.setX(1536f*0.57f)
        cloud3.setX(1536f*0.80f)
        cloud4.setX(1536f*0.30f)
        cloud5.setX(1536f*0.70f)
        // Y positions step down by 81.92 from cloud1 to cloud5.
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
        // This slot-to-layer mapping must match applyColorScheme so a scheme change tints the same
        // layers.
        background.setColor(Color(ColorScheme.NEUTRAL.getPrimary()))
        layer1.setColor(Color(ColorScheme.NEUTRAL.getSecondary()))
        layer2.setColor(Color(ColorScheme.NEUTRAL.getTertiary()))
        layer3.setColor(Color(ColorScheme.NEUTRAL.getAccent()))
        layer4.setColor(Color(ColorScheme.NEUTRAL.getHighlight()))
        // Group draws children in the order added: background at the back, cloud5 behind all
        // layers, clouds 4 to 1 in front of them.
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

    private fun driftClouds()
    {
        // The first value scales the full figure by the share of the 1536 width still to cover.
        // For example x + width = 768 gives 768/1536 * 65 = 32.5. Later passes start at x = 1536
        // and use the full figure. Each cloud has its own figure, from 65 for cloud1 up to 520 for
        // cloud5.
        cloud1.addAction(a_2.C(a_2.o(-cloud1.getWidth(), cloud1.getY(), (cloud1.getX()+cloud1.getWidth())/1536f * 65f), a_2.k(a_2.D(a_2.f(1f), a_2.n(1536f, cloud1.getY()), a_2.o(-cloud1.getWidth(), cloud1.getY(), 65f)))))
        cloud2.addAction(a_2.C(a_2.o(-cloud2.getWidth(), cloud2.getY(), (cloud2.getX()+cloud2.getWidth())/1536f * 86.666664f), a_2.k(a_2.D(a_2.f(1f), a_2.n(1536f, cloud2.getY()), a_2.o(-cloud2.getWidth(), cloud2.getY(), 86.666664f)))))
        cloud3.addAction(a_2.C(a_2.o(-cloud3.getWidth(), cloud3.getY(), (cloud3.getX()+cloud3.getWidth())/1536f * 130f), a_2.k(a_2.D(a_2.f(1f), a_2.n(1536f, cloud3.getY()), a_2.o(-cloud3.getWidth(), cloud3.getY(), 130f)))))
        cloud4.addAction(a_2.C(a_2.o(-cloud4.getWidth(), cloud4.getY(), (cloud4.getX()+cloud4.getWidth())/1536f * 260f), a_2.k(a_2.D(a_2.f(1f), a_2.n(1536f, cloud4.getY()), a_2.o(-cloud4.getWidth(), cloud4.getY(), 260f)))))
        cloud5.addAction(a_2.C(a_2.o(-cloud5.getWidth(), cloud5.getY(), (cloud5.getX()+cloud5.getWidth())/1536f * 520f), a_2.k(a_2.D(a_2.f(1f), a_2.n(1536f, cloud5.getY()), a_2.o(-cloud5.getWidth(), cloud5.getY(), 520f)))))
    }

    fun applyColorScheme(color: ColorScheme)
    {
        background.addAction(a_2.d(Color(color.getPrimary()), 2f))
        layer1.addAction(a_2.d(Color(color.getSecondary()), 2f));
        layer2.addAction(a_2.d(Color(color.getTertiary()), 2f));
        layer3.addAction(a_2.d(Color(color.getAccent()), 2f));
        layer4.addAction(a_2.d(Color(color.getHighlight()), 2f));
    }

    fun animateIn()
    {
        val easing = x1.h_2.c0_2(1.2f)
        // Each layer starts below the view and 1.2 times taller, then returns to the size and
        // position it had when this was called. Delays shrink from 0.31 for layer1 to 0.1 for
        // layer4.
        layer1.addAction(a_2.E(a_2.n(layer1.getX(), -layer1.getHeight()*1.2f), a_2.F(layer1.getWidth(), layer1.getHeight()*1.2f), a_2.f(0.31f), a_2.r(a_2.G(layer1.getWidth(), layer1.getHeight(), 0.8f), a_2.p(layer1.getX(), layer1.getY(), 0.8f, easing))))
        layer2.addAction(a_2.E(a_2.n(layer2.getX(), -layer2.getHeight()*1.2f), a_2.F(layer2.getWidth(), layer2.getHeight()*1.2f), a_2.f(0.24f), a_2.r(a_2.G(layer2.getWidth(), layer2.getHeight(), 0.8f), a_2.p(layer2.getX(), layer2.getY(), 0.8f, easing))))
        layer3.addAction(a_2.E(a_2.n(layer3.getX(), -layer3.getHeight()*1.2f), a_2.F(layer3.getWidth(), layer3.getHeight()*1.2f), a_2.f(0.17f), a_2.r(a_2.G(layer3.getWidth(), layer3.getHeight(), 0.8f), a_2.p(layer3.getX(), layer3.getY(), 0.8f, easing))))
        layer4.addAction(a_2.E(a_2.n(layer4.getX(), -layer4.getHeight()*1.2f), a_2.F(layer4.getWidth(), layer4.getHeight()*1.2f), a_2.f(0.1f), a_2.r(a_2.G(layer4.getWidth(), layer4.getHeight(), 0.8f), a_2.p(layer4.getX(), layer4.getY(), 0.8f, easing))))
        // Clouds start at y 2500, the top of the background, after delays of 1.3 down to 1.1.
        cloud1.addAction(a_2.D(a_2.n(cloud1.getX(), 2500f), a_2.f(1.3f), a_2.p(cloud1.getX(), cloud1.getY(), 0.4f, easing)))
        cloud2.addAction(a_2.D(a_2.n(cloud2.getX(), 2500f), a_2.f(1.25f), a_2.p(cloud2.getX(), cloud2.getY(), 0.4f, easing)))
        cloud3.addAction(a_2.D(a_2.n(cloud3.getX(), 2500f), a_2.f(1.2f), a_2.p(cloud3.getX(), cloud3.getY(), 0.4f, easing)))
        cloud4.addAction(a_2.D(a_2.n(cloud4.getX(), 2500f), a_2.f(1.15f), a_2.p(cloud4.getX(), cloud4.getY(), 0.4f, easing)))
        // Only cloud5 carries the end callback, since its delay is the shortest of the clouds.
        cloud5.addAction(a_2.E(a_2.n(cloud5.getX(), 2500f), a_2.f(1.1f), a_2.p(cloud5.getX(), cloud5.getY(), 0.4f, easing), a_2.y(this::onAnimateInEnd)))
    }

    private fun onAnimateInEnd()
    {
        driftClouds()
    }
}
