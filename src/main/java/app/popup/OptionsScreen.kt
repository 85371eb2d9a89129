package app.popup

import input.BackKeyHandler
import input.InputHandler
import input.KeyListener
import game.GameApp
import sound.SoundEffect
import com.badlogic.gdx.Input
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align

/**
 * Popup with ads, help and rate buttons. The ads button appears only if GameApp.ins.isReady() is
 * true when the popup shows.
 */
class OptionsScreen : MenuScreen() {
    /**
     * Must be set before help is tapped. It is read only when hide runs the wrapping lambda.
     */
    lateinit var onHelp: () -> Unit
    private val titleLabel: Label
    private val adsButton: ImageButton
    private val helpButton: ImageButton
    private val rateButton: ImageButton
    private val adsLabel: Label
    private val helpLabel: Label
    private val rateLabel: Label
    override val inputHandler: InputHandler

    init {
        titleLabel = Label(GameApp.ins.bundle.get("options"), GameApp.ins.assets.skin, "normal")
        adsButton = ImageButton(GameApp.ins.assets.skin, "conf_ads")
        helpButton = ImageButton(GameApp.ins.assets.skin, "help")
        rateButton = ImageButton(GameApp.ins.assets.skin, "rate")
        adsLabel = Label(GameApp.ins.bundle.get("ads_conf"), GameApp.ins.assets.skin, "small")
        helpLabel = Label(GameApp.ins.bundle.get("help"), GameApp.ins.assets.skin, "small")
        rateLabel = Label(GameApp.ins.bundle.get("rate"), GameApp.ins.assets.skin, "small")
        // Back or Escape closes the popup
        inputHandler = BackKeyHandler(GameApp.ins.stage, KeyListener { keyCode ->
            if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
                hide({})
                true
            } else {
                false
            }
        })
        // Called last so every label and button above exists when populateMenu2 positions them.
        populateMenu2()
    }

    override fun populateMenu2() {
        super.populateMenu2()
        content.height = 314f
        content.y = -content.height
        // With height 314 this is (2048 - 314) / 2048 ≈ 0.847.
        menuScale = (2048f - content.height) / 2048f

        // Drops any listener already on shade, so a tap there only closes this popup.
        shade.clearListeners()
        shade.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                hide({})
            }
        })

        titleLabel.width = content.width
        titleLabel.setAlignment(Align.center)
        titleLabel.y = 290f

        adsButton.setSize(200f, 200f)
        helpButton.setSize(200f, 200f)
        rateButton.setSize(200f, 200f)

        // The slots at 142, 412 and 682 leave 70 between the 200-wide buttons; show2 restores
        // these positions when ads is shown.
        adsButton.x = 142f
        adsButton.y = 74f
        helpButton.x = 412f
        helpButton.y = 74f
        rateButton.x = 682f
        rateButton.y = 74f

        adsButton.addListener(AdsConfigClickListener())
        helpButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                GameApp.ins.sounds.play(SoundEffect.CLICK)
                hide({ onHelp() })
            }
        })
        rateButton.addListener(OptionsRateClickListener())

        adsLabel.setAlignment(Align.center)
        adsLabel.width = adsButton.width
        adsLabel.y = 26f
        adsLabel.x = adsButton.x

        helpLabel.setAlignment(Align.center)
        helpLabel.width = helpButton.width
        helpLabel.y = 26f
        helpLabel.x = helpButton.x

        rateLabel.setAlignment(Align.center)
        rateLabel.width = rateButton.width
        rateLabel.y = 26f
        rateLabel.x = rateButton.x

        // The ads label and button are left out here; show2 adds or removes them.
        content.addActor(titleLabel)
        content.addActor(helpButton)
        content.addActor(rateButton)
        content.addActor(helpLabel)
        content.addActor(rateLabel)
    }

    override fun show2() {
        super.show2()
        // Without the ads button the other two are re-centered
        if (GameApp.ins.isReady()) {
            // Positions are set in both branches because show2 runs on every show and an earlier
            // show may have moved them.
            content.addActor(adsLabel)
            content.addActor(adsButton)
            helpButton.setX(412f)
            rateButton.setX(682f)
            helpLabel.setX(helpButton.getX())
            rateLabel.setX(rateButton.getX())
        } else {
            adsLabel.remove()
            adsButton.remove()
            // The two buttons at 252 and 572 leave 120 between them, from 452 to 572.
            helpButton.setX(252f)
            rateButton.setX(572f)
            helpLabel.setX(helpButton.getX())
            rateLabel.setX(rateButton.getX())
        }
    }

    internal class AdsConfigClickListener : ClickListener() {
        override fun clicked(event: InputEvent?, x: Float, y: Float) {
            GameApp.ins.sounds.play(SoundEffect.CLICK)
            GameApp.ins.openLeaderboards()
        }
    }

    internal class OptionsRateClickListener : ClickListener() {
        override fun clicked(event: InputEvent?, x: Float, y: Float) {
            GameApp.ins.sounds.play(SoundEffect.CLICK)
            GameApp.ins.startSignIn()
        }
    }
}
