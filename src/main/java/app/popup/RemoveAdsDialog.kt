/*
 * Shows a popup with two text lines and one OK button labeled with the close text, on content
 * shorter than the pause dialog's. Back or Escape, a tap on the shade, and the OK button each call
 * hide with a different private singleton callback, so the exit path is told apart by which object
 * is passed.
 */
package app.popup

import com.badlogic.gdx.InputAdapter
import com.badlogic.gdx.InputMultiplexer
import com.badlogic.gdx.InputProcessor
import app.game.TritbitsGame
import app.game2.SoundEffect
import com.badlogic.gdx.Input
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align

class RemoveAdsDialog : MenuScreen() {
    /**
     * Widgets are built as field initializers above init, because populateMenu, called from init,
     * positions and attaches them.
     */
    private val disableAdsText = Label(TritbitsGame.getInstance().bundle.get("disable_ads"), TritbitsGame.getInstance().assets.skin, "normal")
    private val alreadyPurchasedText = Label(TritbitsGame.getInstance().bundle.get("already_purchased"), TritbitsGame.getInstance().assets.skin, "normal")
    private val okButton = ImageButton(TritbitsGame.getInstance().assets.skin, "ok")
    private val closeText = Label(TritbitsGame.getInstance().bundle.get("close"), TritbitsGame.getInstance().assets.skin, "small")
    private val inputListener: InputProcessor = InputMultiplexer(TritbitsGame.getInstance().stage, object : InputAdapter() {
        override fun keyDown(keycode: Int): Boolean {
            return when (keycode) {
                Input.Keys.BACK, Input.Keys.ESCAPE -> {
                    hide(RemoveAdsBackAction)
                    true
                }
                else -> false
            }
        }
    })

    init {
        populateMenu()
    }

    override fun createMenuInput() = inputListener

    override fun populateMenu() {
        super.populateMenu()

        // Content is 1734 - 1314 = 420 units tall and starts at y = -420; the menu scale is (2048
        // - 420) / 2048 = 1628 / 2048, about 0.795.
        getContent().setHeight(1734f - 1314f)
        getContent().setY(-getContent().getHeight())
        setMenuScale((2048 - getContent().getHeight()) / 2048)
        // Drops any shade listeners from the base class so a tap outside hides with the close
        // callback.
        getShade().clearListeners()
        getShade().addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                hide(RemoveAdsCloseAction)
            }
        })

        disableAdsText.setWidth(getContent().getWidth())
        disableAdsText.setAlignment(Align.center)
        // Two centered text lines across the full content width, at y = 385 and y = 290.
        disableAdsText.setY(385f)
        alreadyPurchasedText.setWidth(getContent().getWidth())
        alreadyPurchasedText.setAlignment(Align.center)
        alreadyPurchasedText.setY(290f)

        okButton.setSize(200f, 200f)
        // x = 452 - 40 = 412, so the 200-wide button spans 412 to 612 and is centered on 512, like
        // the pause dialog's button row.
        okButton.setX(452f - 40f)
        okButton.setY(74f)
        okButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                TritbitsGame.getInstance().runOnMainThread {}
                TritbitsGame.getInstance().sounds.playSound(SoundEffect.CLICK)
                hide(RemoveAdsBuyAction)
            }
        })
        closeText.setAlignment(Align.center)
        closeText.setWidth(okButton.getWidth())
        // The label sits at y = 26 under the button, taking its x and width.
        closeText.setY(44f - 18f)
        closeText.setX(okButton.getX())

        getContent().addActor(disableAdsText)
        getContent().addActor(alreadyPurchasedText)
        getContent().addActor(closeText)
        getContent().addActor(okButton)
    }

    /**
     * These objects implement the function type directly, so each can be passed to hide in place
     * of a lambda.
     */
    private object RemoveAdsBackAction : () -> Unit {
        override fun invoke() {

        }
    }

    private object RemoveAdsCloseAction : () -> Unit {
        override fun invoke() {

        }
    }

    private object RemoveAdsBuyAction : () -> Unit {
        override fun invoke() {

        }
    }
}
