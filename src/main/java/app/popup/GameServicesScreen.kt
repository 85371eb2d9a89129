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
 * Popup with sign-in, records and achievements buttons. The sign-in slot is refilled by
 * updateSignInState every time the popup shows.
 */
class GameServicesScreen : MenuScreen() {
    private val title: Label
    private val signInButton: ImageButton
    private val signOutButton: ImageButton
    private val recordsButton: ImageButton
    private val achievementsButton: ImageButton
    private val signInLabel: Label
    private val recordsLabel: Label
    private val achievementsLabel: Label
    override val inputHandler: InputHandler

    init {
        title = Label(GameApp.ins.bundle.get("game_services"), GameApp.ins.assets.skin, "normal")
        signInButton = ImageButton(GameApp.ins.assets.skin, "sign_in")
        signOutButton = ImageButton(GameApp.ins.assets.skin, "sign_out")
        recordsButton = ImageButton(GameApp.ins.assets.skin, "records")
        achievementsButton = ImageButton(GameApp.ins.assets.skin, "achievements")
        signInLabel = Label(GameApp.ins.bundle.get("sign_in"), GameApp.ins.assets.skin, "small")
        recordsLabel = Label(GameApp.ins.bundle.get("records"), GameApp.ins.assets.skin, "small")
        achievementsLabel = Label(GameApp.ins.bundle.get("achievements"), GameApp.ins.assets.skin, "small")
        // Back or Escape closes the popup
        inputHandler = BackKeyHandler(GameApp.ins.stage, KeyListener { keyCode ->
            if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
                hide({})
                true
            } else {
                false
            }
        })
        // Called last so every label and button above is assigned before populateMenu2 positions
        // them.
        populateMenu2()
    }

    private fun updateSignInState() {
        if (GameApp.ins.gameServices.supportsSignIn()) {
            // addActor on an actor already in content moves it to the top instead of adding it
            // twice, so running this on every show is harmless.
            content.addActor(signInLabel)
            if (GameApp.ins.gameServices.isSignedIn()) {
                content.addActor(signOutButton)
                signInLabel.setText(GameApp.ins.bundle.get("sign_out"))
                signInButton.remove()
            } else {
                content.addActor(signInButton)
                signInLabel.setText(GameApp.ins.bundle.get("sign_in"))
                signOutButton.remove()
            }
        } else {
            // Without sign-in, the two remaining 200-wide buttons move from 412 and 682 to 212 and
            // 612, leaving a 200 gap between them.
            signInButton.remove()
            signOutButton.remove()
            signInLabel.remove()
            recordsButton.x = 212f
            achievementsButton.x = 612f
            recordsLabel.x = recordsButton.x
            achievementsLabel.x = achievementsButton.x
        }
    }

    override fun populateMenu2() {
        super.populateMenu2()
        content.height = 314f
        // Content starts one full height (314) below its parent's origin.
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

        title.width = content.width
        title.setAlignment(Align.center)
        title.y = 290f

        signInButton.setSize(200f, 200f)
        signOutButton.setSize(200f, 200f)
        recordsButton.setSize(200f, 200f)
        achievementsButton.setSize(200f, 200f)

        // Sign-in and sign-out share one slot, and updateSignInState keeps at most one of them in
        // content. The slots at 142, 412 and 682 leave 70 between the 200-wide buttons.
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
                GameApp.ins.sounds.play(SoundEffect.CLICK)
                // Once connected, the slot and label are redrawn to match the new sign-in state.
                GameApp.ins.gameServices.runWhenConnected({
                    updateSignInState()
                })
            }
        })
        signOutButton.addListener(SignOutClickListener())
        recordsButton.addListener(RecordsClickListener())
        achievementsButton.addListener(AchievementsClickListener())

        // The label takes its button's x and width and centers its text, so it sits below the
        // button, which spans 74 to 274.
        signInLabel.setAlignment(Align.center)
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

        content.addActor(title)
        content.addActor(recordsButton)
        content.addActor(achievementsButton)
        // This label is added even when sign-in is unsupported; updateSignInState removes it on
        // show.
        content.addActor(signInLabel)
        content.addActor(recordsLabel)
        content.addActor(achievementsLabel)
    }

    override fun show2() {
        super.show2()
        // The sign-in state can change while the popup is hidden, so it is read again on every
        // show.
        updateSignInState()
    }

    internal class SignOutClickListener : ClickListener() {
        override fun clicked(event: InputEvent?, x: Float, y: Float) {
            GameApp.ins.sounds.play(SoundEffect.CLICK)
        }
    }

    internal class RecordsClickListener : ClickListener() {
        override fun clicked(event: InputEvent?, x: Float, y: Float) {
            GameApp.ins.sounds.play(SoundEffect.CLICK)
            GameApp.ins.gameServices.showLeaderboards()
        }
    }

    internal class AchievementsClickListener : ClickListener() {
        override fun clicked(event: InputEvent?, x: Float, y: Float) {
            GameApp.ins.sounds.play(SoundEffect.CLICK)
            GameApp.ins.gameServices.showAchievements()
        }
    }
}
