/*
 * Shows a bottom options popup with a title and a row of 200×200 buttons for ads configuration,
 * help and rate, each with a label below. populateMenu places all three but adds only help and
 * rate. On each opening, show decides whether the ads pair joins them and moves help and rate to
 * fit. Back, Escape or a tap on the shade closes the popup with no action; help closes it and then
 * runs onHelp, which the caller must assign first.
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

/**
 * Popup with ads, help and rate buttons. The ads button appears only if TritbitsGame.getInstance().isReady() is
 * true when the popup shows.
 */
class OptionsScreen : MenuScreen() {
    /**
     * Read inside the lambda given to hide, so it is evaluated when hide runs that lambda, not at
     * click time; it must be set by then.
     */
    lateinit var onHelp: () -> Unit
    private val titleLabel: Label
    private val adsButton: ImageButton
    private val helpButton: ImageButton
    private val rateButton: ImageButton
    private val adsLabel: Label
    private val helpLabel: Label
    private val rateLabel: Label
    /**
     * Multiplexer giving the stage each event before the Back/Escape adapter; createMenuInput
     * returns this same instance.
     */
    private val inputHandler: InputProcessor
    override fun createMenuInput() = inputHandler

    init {
        titleLabel = Label(TritbitsGame.getInstance().bundle.get("options"), TritbitsGame.getInstance().assets.skin, "normal")
        adsButton = ImageButton(TritbitsGame.getInstance().assets.skin, "conf_ads")
        helpButton = ImageButton(TritbitsGame.getInstance().assets.skin, "help")
        rateButton = ImageButton(TritbitsGame.getInstance().assets.skin, "rate")
        adsLabel = Label(TritbitsGame.getInstance().bundle.get("ads_conf"), TritbitsGame.getInstance().assets.skin, "small")
        helpLabel = Label(TritbitsGame.getInstance().bundle.get("help"), TritbitsGame.getInstance().assets.skin, "small")
        rateLabel = Label(TritbitsGame.getInstance().bundle.get("rate"), TritbitsGame.getInstance().assets.skin, "small")
        // Back or Escape closes the popup
        inputHandler = InputMultiplexer(TritbitsGame.getInstance().stage, object : InputAdapter() { override fun keyDown(keyCode: Int) =
            if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
                hide({})
                true
            } else {
                false
            }
        })
        // Called last so every label and button above exists when populateMenu positions them.
        populateMenu()
    }

    override fun populateMenu() {
        super.populateMenu()
        // Same 314 height and (2048 − 314) / 2048 ≈ 0.847 scale as the game services popup.
        getContent().height = 314f
        getContent().y = -getContent().height
        setMenuScale((2048f - getContent().height) / 2048f)

        // Clearing first leaves only this listener, so a shade tap closes the popup with no
        // follow-up action.
        getShade().clearListeners()
        getShade().addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                hide({})
            }
        })

        titleLabel.width = getContent().width
        titleLabel.setAlignment(Align.center)
        titleLabel.y = 290f

        adsButton.setSize(200f, 200f)
        helpButton.setSize(200f, 200f)
        rateButton.setSize(200f, 200f)

        // The slots at 142, 412 and 682 leave 70 between the 200-wide buttons; show restores
        // these positions when ads is shown.
        adsButton.x = 142f
        adsButton.y = 74f
        helpButton.x = 412f
        helpButton.y = 74f
        rateButton.x = 682f
        rateButton.y = 74f

        // The ads and rate listeners play the click and act while the popup stays open; only help
        // closes it first.
        adsButton.addListener(AdsConfigClickListener())
        helpButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                TritbitsGame.getInstance().sounds.playSound(SoundEffect.CLICK)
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

        // The ads label and button are left out here; show adds or removes them.
        getContent().addActor(titleLabel)
        getContent().addActor(helpButton)
        getContent().addActor(rateButton)
        getContent().addActor(helpLabel)
        getContent().addActor(rateLabel)
    }

    override fun show() {
        super.show()
        // Without the ads button the other two are re-centered
        if (TritbitsGame.getInstance().isReady()) {
            // Positions are set in both branches because show runs on every show and an earlier
            // show may have moved them.
            getContent().addActor(adsLabel)
            getContent().addActor(adsButton)
            helpButton.setX(412f)
            rateButton.setX(682f)
            // Labels copy their buttons' new x so they stay centered under them.
            helpLabel.setX(helpButton.getX())
            rateLabel.setX(rateButton.getX())
        } else {
            adsLabel.remove()
            adsButton.remove()
            // Two buttons at 252 and 572 leave 120 between them and span 252 to 772, centered on
            // 512 like the three-button row from 142 to 882.
            helpButton.setX(252f)
            rateButton.setX(572f)
            helpLabel.setX(helpButton.getX())
            rateLabel.setX(rateButton.getX())
        }
    }

    internal class AdsConfigClickListener : ClickListener() {
        override fun clicked(event: InputEvent?, x: Float, y: Float) {
            TritbitsGame.getInstance().sounds.playSound(SoundEffect.CLICK)
            // Calls updateAds on the game while this popup stays open.
            TritbitsGame.getInstance().updateAds()
        }
    }

    internal class OptionsRateClickListener : ClickListener() {
        override fun clicked(event: InputEvent?, x: Float, y: Float) {
            TritbitsGame.getInstance().sounds.playSound(SoundEffect.CLICK)
            TritbitsGame.getInstance().openStorePage()
        }
    }
}
