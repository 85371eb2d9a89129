/*
 * Base libGDX Screen for screens that draw the game's shared stage. render clears the colour
 * buffer, advances the stage by the frame time capped at 0.033 s, and draws it. The other
 * lifecycle hooks do nothing.
 */
package app.menu

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.Screen
import app.game.TritbitsGame

abstract class BaseScreen: Screen {

    protected val game = TritbitsGame.getInstance()
    protected val stage = game.stage

    override fun render(delta: Float) {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
        stage.act(Math.min(delta, 0.033f));
        stage.draw();
    }

    override fun resize(width: Int, height: Int) {

    }

    override fun show() {

    }

    override fun hide() {

    }

    override fun pause() {

    }

    override fun resume() {

    }

    override fun dispose() {

    }
}
