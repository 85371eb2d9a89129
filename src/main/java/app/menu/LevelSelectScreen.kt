/*
 * Shows adventure levels as a vertically scrolling grid of buttons under three section banners,
 * with a header holding a home button. show builds the whole actor tree afresh and installs a
 * multiplexer so Back or Escape take the same exit path as the home button; hide tears the tree
 * down. Every exit goes through transitionOut: banners and buttons shrink, the header flies up,
 * and after 0.8 s the root runs the chosen action. Buttons for levels up to the unlocked level set
 * that level on ADVENTURE mode and start the game.
 */
package app.menu

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.InputAdapter
import com.badlogic.gdx.InputMultiplexer
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import app.game.TritbitsGame
import app.game2.ColorScheme
import app.game2.GameMode
import app.game2.LevelRepository
import app.game2.SoundEffect
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.math.Interpolation

class LevelSelectScreen: BaseScreen() {

    private val header = LevelSelectHeader()
    /**
     * The stage comes first and gets each event before the key adapter. The adapter returns true
     * only for Back and Escape, so other keys fall through.
     */
    private val backKeyHandler = InputMultiplexer(stage, object: InputAdapter() {
        override fun keyDown(keycode: Int): Boolean {
            if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
                transitionThen {
                    game.showMenu(false)
                }
                return true
            }
            return false
        }
    })

    /**
     * Both are set in buildLevelSelect, so hide() or a transition before the first show() would
     * throw.
     */
    private lateinit var root: Group
    private lateinit var buttonsGroup: Group

    init {
        // The header object survives hide, unlike the rest of the tree, so this listener is
        // attached once and not again on each show.
        header.homeButton.addListener (object: ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                game.sounds.playSound(SoundEffect.CLICK)
                transitionThen {
                    game.showMenu(false)
                }
            }
        })
    }

    private fun animateIn(button: LevelButton, delay: Float) {

        // The button starts at scale 0, waits, then grows to full size over 0.5 s with a swingOut
        // overshoot. It grows from its middle because addLevelButton centres the origin first.
        button.addAction(Actions.sequence(
                Actions.scaleTo(0f, 0f),
                Actions.delay(delay),
                Actions.scaleTo(1f, 1f, 0.5f, Interpolation.swingOut)
        ))
    }

    private fun addSectionBanner(name: String, row: Int) {

        val banner = Group()
        banner.setSize(600f, 176f)
        banner.setOrigin(Align.center)
        // The banner is centred on x 768, half of the 1536-wide group. Counting down from the top,
        // row r sits at height - 820 - 300r, so row 0 is at height - 820.
        banner.x = (768-banner.width/2)
        banner.y = (buttonsGroup.height-300-row*300-520)

        banner.addAction(Actions.sequence(
                Actions.scaleTo(0f, 0f),
                Actions.delay(Math.random().toFloat() * 0.3f),
                Actions.scaleTo(1f, 1f, 0.5f, Interpolation.swingOut)
        ))

        val background = Image(game.assets.createNinePatch("round_frame"))
        background.setFillParent(true)
        banner.addActor(background)
        val label = Label(name, game.assets.skin, "big-digits")
        label.setAlignment(Align.center)
        label.y = 60f
        label.width = banner.width
        banner.addActor(label)
        buttonsGroup.addActor(banner)
    }

    private fun addLevelButton(name: String, index: Int, col: Int, row: Int) {

        val button = createLevelButton(name, index)
        // Columns sit at x 288, 638 and 988. With 260-wide buttons the last one ends at 1248,
        // leaving 288 on each side of the 1536-wide group.
        button.x = col * 350f + 288f
        // Row 1, the first row under the first banner, gives y = height - 1158.
        button.y = (buttonsGroup.height-300-row*300-128-430)
        button.setOrigin(Align.center)
        animateIn(button, Math.random().toFloat() * 0.3f)
        buttonsGroup.addActor(button)
    }

    private fun createLevelButton(name: String, index: Int): LevelButton {

        val levelLabel = Label(name, game.assets.skin, "normal")
        var background: Image
        var overlay: Image

        // Levels below the unlocked level are green (done), the level equal to it is red (current), and
        // higher levels are gray.
        if (index < game.gameData.getUnlockedLevel()) {
            background = Image(game.assets.getRegion("lvl_btn_green"))
            overlay = Image(game.assets.getRegion("lvl_btn_green_overlay"))
        } else if (index == game.gameData.getUnlockedLevel()) {
            background = Image(game.assets.getRegion("lvl_btn_red"))
            overlay = Image(game.assets.getRegion("lvl_btn_red_overlay"))
        } else {
            background = Image(game.assets.getRegion("lvl_btn_gray"))
            overlay = Image(game.assets.getRegion("lvl_btn_gray_overlay"))
        }

        // Only done and current levels get a listener; gray ones do nothing when tapped. The
        // listener sits on the overlay because LevelButton adds it last, so it is the topmost
        // child and receives the hit.
        if (index <= game.gameData.getUnlockedLevel()) {
            overlay.addListener(object : ClickListener() {
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    // Clearing the input processor stops a second tap or Back press from starting
                    // another transition while this one runs.
                    Gdx.input.inputProcessor = null
                    game.sounds.playSound(SoundEffect.CLICK)
                    GameMode.ADVENTURE.currentLevel = index
                    transitionThen {
                        game.startGame(GameMode.ADVENTURE)
                    }
                }
            })
        }

        val button = LevelButton(background, overlay, levelLabel)
        // The button is square, 260 by 260, and each size change makes LevelButton.sizeChanged lay
        // out its children.
        button.width = BUTTON_WIDTH.toFloat()
        button.height = BUTTON_WIDTH.toFloat()
        return button
    }

    private fun transitionOut(action: () -> Unit) {

        // Each child waits a random 0 to 0.3 s and then shrinks over 0.5 s, so the last one
        // finishes by 0.8 s. That matches the root's 0.8 s delay before the action runs.
        buttonsGroup.children.forEach {
            if (it != null) {
                it.addAction(Actions.sequence(Actions.delay(Math.random().toFloat() * 0.3f), Actions.scaleTo(0f, 0f, 0.5f, Interpolation.swingIn)))
            }
        }

        // Moving the header to y 2500 returns it to where buildLevelSelect starts it.
        header.addAction(Actions.moveTo(header.x, 2500f, 0.5f, Interpolation.swingIn))
        root.addAction(Actions.sequence(Actions.delay(0.8f), Actions.run { action() }))
    }

    private fun transitionThen(action: () -> Unit) {

        transitionOut(action)
    }


    private fun buildLevelSelect() {

        root = Group()
        root.setSize(2 * 768f, 2 * 1024f)

        buttonsGroup = Group()
        // The height is (levelCount / 3 + 5) rows of 300; for example, 30 levels give 15 * 300 =
        // 4500.
        buttonsGroup.setSize(2*768f, (LevelRepository.levelCount()/3+5) * 300f)
        val pane = ScrollPane(buttonsGroup, game.assets.skin)
        // The content can be dragged up to 512 past either end; the fling speed runs from 0 to
        // 2000.
        pane.setupOverscroll(512f, 0f, 2000f)
        pane.setScrollingDisabled(true, false)
        pane.setSize(2 * 768f, 2500f)
        root.addActor(pane)

        // Rows advance on the running total levelIndex, but columns use the section index i. So the grid
        // and the next banner line up only when each section's size is a multiple of 3.
        var row = 0
        var levelIndex = 0

        // Each banner takes a row of its own, and row is advanced past it before that section's
        // buttons are placed.
        addSectionBanner("2x2", row)
        row++
        for (i in 0 until LevelRepository.levels2x2().size) {

            addLevelButton(LevelRepository.levels2x2()[i], levelIndex, i % 3, row)
            levelIndex++

            if (levelIndex % 3 == 0) {
                row++
            }
        }

        addSectionBanner("2x3", row)
        row++
        for (i in 0 until LevelRepository.levels2x3().size) {

            addLevelButton(LevelRepository.levels2x3()[i], levelIndex, i % 3, row)
            levelIndex++

            if (levelIndex % 3 == 0) {
                row++
            }
        }

        addSectionBanner("3x3", row)
        row++
        for (i in 0 until LevelRepository.levels3x3().size) {

             addLevelButton(LevelRepository.levels3x3()[i], levelIndex, i % 3, row)
             levelIndex++

            if (levelIndex % 3 == 0) {
                row++
            }
        }

        // layout() sizes the pane and its content before scrollTo, so the target is measured
        // against current sizes.
        pane.layout()
        // Brings the current level's row into view. For example, unlocked level 7 gives height - (2
        // + 5) * 300 = height - 2100.
        pane.scrollTo(0f, buttonsGroup.height - (game.gameData.getUnlockedLevel()/3+5) * 300f, 0f, 0f)


        header.setSize(950f, 176f)
        // x = 768 - 950 / 2 = 293 centres the header in the 1536-wide root.
        header.x = (768 - header.width/2)
        // The header starts above the 2048-tall root and slides down to 1872, which is 2048 - 176,
        // flush with the top edge.
        header.y = 2500f
        header.addAction(Actions.moveTo(header.x, 1872f, 0.5f, Interpolation.swingOut))
        root.addActor(header)

        stage.addActor(root)
    }

    override fun show() {
        super.show()
        Gdx.input.inputProcessor = backKeyHandler
        game.applyColor(ColorScheme.NAVY)
        // The tree is rebuilt on every show, so button colours reflect the unlocked level at that
        // moment.
        buildLevelSelect()
    }

    override fun hide() {
        super.hide()
        // This drops the tree built in show(). The next show() builds a new one.
        root.clearChildren()
        root.remove()
    }

    /**
     * The children are stacked as background, label, then overlay, so the overlay is drawn on top
     * and takes clicks.
     */
    class LevelButton(background: Image, overlay: Image, label: Label): Group() {

        private val background = background
        private val overlay = overlay
        private val levelLabel = label

        init {

            levelLabel.setWrap(true)
            levelLabel.setAlignment(Align.center)

            this.addActor(background)
            this.addActor(levelLabel)
            this.addActor(overlay)
        }

        override fun sizeChanged() {
            super.sizeChanged()
            background.setSize(width, height)
            levelLabel.width = width
            // For the 260-high button this puts the label at y 119.6.
            levelLabel.y = height * 0.46f
            overlay.setSize(width, height)
        }
    }

    /**
     * The header has a round frame that fills it, a centred title from the "level_selection"
     * bundle entry, and a 128-square home button. When the header is resized to 950 wide,
     * sizeChanged places the button at x = 950 - 128 - 24 = 798.
     */
    private class LevelSelectHeader: Group() {

        private val titleLabel = Label(TritbitsGame.getInstance().bundle.get("level_selection"), TritbitsGame.getInstance().assets.skin, "normal")
        val homeButton = ImageButton(TritbitsGame.getInstance().assets.skin, "home")

        init {
            val background = Image(TritbitsGame.getInstance().assets.createNinePatch("round_frame"))

            background.setFillParent(true)
            titleLabel.setAlignment(Align.center)
            titleLabel.y = 56f

            homeButton.setSize(128f, 128f)
            homeButton.y = 24f

            addActor(background)
            addActor(titleLabel)
            addActor(homeButton)
        }

        override fun sizeChanged() {
            super.sizeChanged()
            titleLabel.width = width
            homeButton.x = width-homeButton.width-24f
        }
    }


    companion object {
        /**
         * This value sets both the width and the height of each level button.
         */
        const val BUTTON_WIDTH = 260
    }
}
