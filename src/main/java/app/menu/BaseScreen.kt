package app.menu

import a1.i_2
import a1.r_2
import app.game.TritbitsGame

abstract class BaseScreen: r_2 {

    protected val game = TritbitsGame.shared
    protected val stage = game.stage

    override fun e(delta: Float) {
        // 16384 = GL_COLOR_BUFFER_BIT
        i_2.g.c0(16384)
        // Caps the step at 0.033 s, so after a stall actions advance by at most about one 30 fps
        // frame.
        stage.K(Math.min(delta, 0.033f));
        stage.W();
    }

    override fun d(width: Int, height: Int) {

    }

    override fun c() {

    }

    override fun f() {

    }

    override fun b() {

    }

    override fun a() {

    }
}
