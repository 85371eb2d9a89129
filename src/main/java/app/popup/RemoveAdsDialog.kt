package app.popup

import a1.BackKeyHandler
import a1.InputHandler
import a1.KeyListener
import a1.PlatformBridge
import app.game.TritbitsGame
import app.game2.SoundEffect
import com.badlogic.gdx.Input
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align

class RemoveAdsDialog : MenuScreen() {
    private val disableAdsText = Label(TritbitsGame.instance.bundle.get("disable_ads"), TritbitsGame.instance.assets.skin, "normal")
    private val alreadyPurchasedText = Label(TritbitsGame.instance.bundle.get("already_purchased"), TritbitsGame.instance.assets.skin, "normal")
    private val okButton = ImageButton(TritbitsGame.instance.assets.skin, "ok")
    private val closeText = Label(TritbitsGame.instance.bundle.get("close"), TritbitsGame.instance.assets.skin, "small")
    override val inputListener: InputHandler = BackKeyHandler(TritbitsGame.instance.stage, object : KeyListener {
        override fun onKeyDown(i: Int): Boolean {
            return when (i) {
                Input.Keys.BACK, Input.Keys.ESCAPE -> {
                    hide(RemoveAdsBackAction)
                    true
                }
                else -> false
            }
        }
    })

    init {
        populateMenu2()
    }

    override fun populateMenu2() {
        super.populateMenu2()

        // Panel height is 1734 - 1314 = 420, and menuScale is (2048 - 420) / 2048 = 1628 / 2048,
        // about 0.795.
        content.setHeight(1734f - 1314f)
        content.setY(-content.getHeight())
        menuScale = (2048 - content.getHeight()) / 2048
        // clearListeners leaves only the listener below, so a tap outside closes the dialog with a
        // no-op action.
        shade.clearListeners()
        shade.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                hide(RemoveAdsCloseAction)
            }
        })

        disableAdsText.setWidth(content.getWidth())
        disableAdsText.setAlignment(Align.center)
        // The two lines sit at y = 385 and y = 290 inside the 420-high panel.
        disableAdsText.setY(385f)
        alreadyPurchasedText.setWidth(content.getWidth())
        alreadyPurchasedText.setAlignment(Align.center)
        alreadyPurchasedText.setY(290f)

        okButton.setSize(200f, 200f)
        // X is 452 - 40 = 412, the same slot as the middle button in ResumeDialog.
        okButton.setX(452f - 40f)
        okButton.setY(74f)
        okButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                // The platform call runs before the click sound and before hide.
                PlatformBridge.instance.handle(null)
                TritbitsGame.instance.sounds.play(SoundEffect.CLICK)
                hide(RemoveAdsBuyAction)
            }
        })
        closeText.setAlignment(Align.center)
        closeText.setWidth(okButton.getWidth())
        closeText.setY(44f - 18f)
        // Copies the button's X and width, so the centered label sits under it at y = 26.
        closeText.setX(okButton.getX())

        content.addActor(disableAdsText)
        content.addActor(alreadyPurchasedText)
        content.addActor(closeText)
        content.addActor(okButton)
    }

    /**
     * Back, shade tap and OK each pass hide a separate no-op object.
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
