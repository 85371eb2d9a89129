/*
 * Shows a bottom popup with a title and up to three 200×200 buttons (sign-in or sign-out, records
 * and achievements), each with a small centered label under it. The constructor builds every
 * actor, wires Back/Escape and then calls populateMenu, which sizes and places them and adds all
 * but the sign-in and sign-out buttons. On each show, updateSignInState asks gameServices whether
 * sign-in is supported and whether the player is signed in. It then adds the matching button, or
 * removes the sign-in slot and re-spaces the other two. A sign-in tap reruns updateSignInState
 * through runWhenConnected, so the row can change without reopening.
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

class GameServicesScreen : MenuScreen() {
    private val title: Label
    private val signInButton: ImageButton
    private val signOutButton: ImageButton
    private val recordsButton: ImageButton
    private val achievementsButton: ImageButton
    private val signInLabel: Label
    private val recordsLabel: Label
    private val achievementsLabel: Label
    /**
     * Built in init as a multiplexer that offers each event to the stage first and only then to
     * the Back/Escape adapter, so that key closes the popup only when the stage leaves it
     * unhandled; createMenuInput hands out this same instance.
     */
    private val inputHandler: InputProcessor
    override fun createMenuInput() = inputHandler

    init {
        title = Label(TritbitsGame.getInstance().bundle.get("game_services"), TritbitsGame.getInstance().assets.skin, "normal")
        signInButton = ImageButton(TritbitsGame.getInstance().assets.skin, "sign_in")
        signOutButton = ImageButton(TritbitsGame.getInstance().assets.skin, "sign_out")
        recordsButton = ImageButton(TritbitsGame.getInstance().assets.skin, "records")
        achievementsButton = ImageButton(TritbitsGame.getInstance().assets.skin, "achievements")
        signInLabel = Label(TritbitsGame.getInstance().bundle.get("sign_in"), TritbitsGame.getInstance().assets.skin, "small")
        recordsLabel = Label(TritbitsGame.getInstance().bundle.get("records"), TritbitsGame.getInstance().assets.skin, "small")
        achievementsLabel = Label(TritbitsGame.getInstance().bundle.get("achievements"), TritbitsGame.getInstance().assets.skin, "small")
        // Back or Escape closes the popup
        inputHandler = InputMultiplexer(TritbitsGame.getInstance().stage, object : InputAdapter() { override fun keyDown(keyCode: Int) =
            if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
                // hide takes the action to run after closing; the empty lambda closes with no
                // follow-up.
                hide({})
                true
            } else {
                // False lets every other key pass on as unhandled.
                false
            }
        })
        // Called last so every label and button above is assigned before populateMenu positions
        // them.
        populateMenu()
    }

    /**
     * Reads live gameServices state rather than a stored flag, so calling it again after a sign-in
     * or on a later show matches the current state. When sign-in is supported, exactly one of the
     * two buttons stays on the content and the shared label only changes its text.
     */
    private fun updateSignInState() {
        if (TritbitsGame.getInstance().gameServices.supportsSignIn()) {
            getContent().addActor(signInLabel)
            if (TritbitsGame.getInstance().gameServices.isSignedIn()) {
                getContent().addActor(signOutButton)
                signInLabel.setText(TritbitsGame.getInstance().bundle.get("sign_out"))
                signInButton.remove()
            } else {
                getContent().addActor(signInButton)
                signInLabel.setText(TritbitsGame.getInstance().bundle.get("sign_in"))
                signOutButton.remove()
            }
        } else {
            signInButton.remove()
            signOutButton.remove()
            signInLabel.remove()
            // Without the sign-in slot the two remaining buttons move to 212 and 612, leaving 200
            // between them; that row spans 212 to 812, centered on 512 like the three-button row
            // from 142 to 882. The labels then follow their buttons' x.
            recordsButton.x = 212f
            achievementsButton.x = 612f
            recordsLabel.x = recordsButton.x
            achievementsLabel.x = achievementsButton.x
        }
    }

    override fun populateMenu() {
        super.populateMenu()
        // Content is 314 high and starts one full height below y=0; the scale works out to (2048 −
        // 314) / 2048 = 1734 / 2048 ≈ 0.847.
        getContent().height = 314f
        getContent().y = -getContent().height
        setMenuScale((2048f - getContent().height) / 2048f)

        // Clearing first leaves the shade with only this listener, so a tap outside the buttons
        // closes the popup with no follow-up action.
        getShade().clearListeners()
        getShade().addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                hide({})
            }
        })

        title.width = getContent().width
        title.setAlignment(Align.center)
        title.y = 290f

        signInButton.setSize(200f, 200f)
        signOutButton.setSize(200f, 200f)
        recordsButton.setSize(200f, 200f)
        achievementsButton.setSize(200f, 200f)

        // Sign-in and sign-out share one slot because updateSignInState keeps at most one of them
        // on the content.
        signInButton.x = 142f
        signInButton.y = 74f
        signOutButton.x = 142f
        signOutButton.y = 74f
        recordsButton.x = 412f
        recordsButton.y = 74f
        achievementsButton.x = 682f
        achievementsButton.y = 74f

        signInButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                TritbitsGame.getInstance().sounds.playSound(SoundEffect.CLICK)
                // updateSignInState is the callback handed to runWhenConnected, so the row is
                // rebuilt when gameServices invokes it rather than right after the tap.
                TritbitsGame.getInstance().gameServices.runWhenConnected({
                    updateSignInState()
                })
            }
        })
        signOutButton.addListener(SignOutClickListener())
        recordsButton.addListener(RecordsClickListener())
        achievementsButton.addListener(AchievementsClickListener())

        signInLabel.setAlignment(Align.center)
        // Each label takes its button's width and x so its centered text sits under the button; y
        // 26 is below the buttons' bottom edge at 74.
        signInLabel.width = signInButton.width
        signInLabel.y = 26f
        signInLabel.x = signInButton.x

        recordsLabel.setAlignment(Align.center)
        recordsLabel.width = recordsButton.width
        recordsLabel.y = 26f
        recordsLabel.x = recordsButton.x

        achievementsLabel.setAlignment(Align.center)
        achievementsLabel.width = achievementsButton.width
        achievementsLabel.y = 26f
        achievementsLabel.x = achievementsButton.x

        // The sign-in and sign-out buttons are not added here; updateSignInState adds whichever
        // applies on show.
        getContent().addActor(title)
        getContent().addActor(recordsButton)
        getContent().addActor(achievementsButton)
        getContent().addActor(signInLabel)
        getContent().addActor(recordsLabel)
        getContent().addActor(achievementsLabel)
    }

    override fun show() {
        super.show()
        // Runs after super.show so the sign-in slot reflects the state at each opening.
        updateSignInState()
    }

    internal class SignOutClickListener : ClickListener() {
        override fun clicked(event: InputEvent?, x: Float, y: Float) {
            TritbitsGame.getInstance().sounds.playSound(SoundEffect.CLICK)
        }
    }

    internal class RecordsClickListener : ClickListener() {
        override fun clicked(event: InputEvent?, x: Float, y: Float) {
            TritbitsGame.getInstance().sounds.playSound(SoundEffect.CLICK)
            TritbitsGame.getInstance().gameServices.showLeaderboards()
        }
    }

    internal class AchievementsClickListener : ClickListener() {
        override fun clicked(event: InputEvent?, x: Float, y: Float) {
            TritbitsGame.getInstance().sounds.playSound(SoundEffect.CLICK)
            TritbitsGame.getInstance().gameServices.showAchievements()
        }
    }
}
