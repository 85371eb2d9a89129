/*
 * Runs a scripted tutorial on a board sized 8: the player first rotates a figure, then drops six
 * alternating I4 and S4 figures onto exact cells, while each step highlights its target with a
 * frame and sometimes a looping hand. The integer step drives all of it: the dispenser's drop and
 * rotate callbacks read it, and validatePlacement compares the located cells against that step's
 * fixed list. On a match it calls the next showTutorialStepN, which advances step, swaps the
 * banner message and replaces the hints. show must run first, because buildUi creates root,
 * gameField and dispenser before setupGameField and startTutorial use them; hide tears that tree
 * down so the next show rebuilds it.
 */
package app.menu

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.InputAdapter
import com.badlogic.gdx.InputMultiplexer
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import app.game2.Board
import app.game2.ColorScheme
import app.game2.GameBoard
import app.game2.GameMode
import app.game2.PatternPresets
import app.game2.SoundEffect
import app.game2.StateListener
import app.popup.ResumeDialog
import app.ui.setHeightKeepingRatio
import com.badlogic.gdx.Input
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align
import figure.Figure
import figure.Listener
import com.badlogic.gdx.math.GridPoint2
import com.badlogic.gdx.math.Interpolation

class TutorialScreen : BaseScreen() {

    /**
     * Handed to the dispenser as its stateListener, so figure index, count and exhaustion events
     * arrive and are ignored; progress comes only from the drop and rotate callbacks.
     */
    class NoopDispenserListener : StateListener {
        override fun onFigureIndexChanged(index: Int) {}
        override fun onFigureCountSet(count: Int) {}
        override fun onFiguresExhausted() {}
    }

    /**
     * Created by buildUi on every show, so nothing may read these before show runs.
     */
    private lateinit var root: Group
    private lateinit var gameField: Board
    private lateinit var dispenser: GameBoard

    private val dispenserCallback = NoopDispenserListener()
    /**
     * Current stage, 1 to 8; only the showTutorialStepN methods set it, and onDropped, onRotated
     * and validatePlacement read it.
     */
    private var step = 0
    /**
     * Lets pause open only one ResumeDialog at a time; both dialog callbacks clear it.
     */
    private var pauseMenuOpen = false
    /**
     * Actors marking the current step; clearHints fades and removes them when the next step
     * begins.
     */
    private val hints = mutableListOf<Actor>()
    /**
     * These four are built once in init and reused across shows, unlike the actors buildUi
     * recreates.
     */
    private val overlay : Image
    private val messageLabel : Label
    private val pauseButton : ImageButton
    private val inputHandler : InputMultiplexer

    private val dispenserListener = object : Listener {
        // Step 1 only asks for a rotation, so every drop goes back. Otherwise a figure is placed
        // only when the board locates it and validatePlacement accepts the cells; a null location
        // or a rejected placement returns it.
        override fun onDropped(figure: Figure) {
            if (step == 1) {
                figure.returnToStart()
            } else {
                gameField.locateFigure(figure)?.let {
                    // validatePlacement has already advanced step and shown the next hints before
                    // the figure is placed. After a match the dispenser moves on to the next
                    // figure in its I4, S4 list.
                    if (validatePlacement(it)) {
                        game.sounds.playSound(SoundEffect.PLACE)
                        gameField.placeFigure(it, figure.blockCount)
                        dispenser.advanceFigure()
                        dispenser.prepareFigures()
                    } else {
                        figure.returnToStart()
                    }
                } ?: figure.returnToStart()
            }
        }

        // Any rotation during step 1 completes that step; rotations in later steps do nothing
        // here.
        override fun onRotated() {
            if (step == 1) {
                showTutorialStep2()
            }
        }
    }

    init {

        // Tinted to 60% black. Width 2048 at x -256 spans -256..1792, overhanging the 1536-wide
        // root by 256 on each side; scaleY 0 keeps it invisible until showMessage stretches it.
        overlay = Image(game.assets.getRegion("white")).apply {
            setColor(0f, 0f, 0f, 0.6f)
            align = Align.center
            width = 2048f
            height = 100f
            x = -256f
            y = 1024f
            scaleY = 0f
        }

        // Transparent with placeholder text until showMessage sets real text and fades it in.
        // Width 1000 gives x = (1536 - 1000) / 2 = 268, centred on the root.
        messageLabel = Label("0", game.assets.skin, "normal").apply {
            width = 1000f
            x = (1536f - width) / 2
            setAlignment(Align.center)
            setWrap(true)
            color.a = 0f
        }

        // The button and the back or escape key both go through pause(), so the pauseMenuOpen
        // guard covers every path.
        pauseButton = ImageButton(game.assets.skin, "pause").apply {
            addListener(object : ClickListener() {
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    game.sounds.playSound(SoundEffect.CLICK)
                    pause()
                }
            })
        }

        // The stage sees input first; the adapter only gets keys the stage leaves unhandled, and
        // returns true for back and escape so they go no further.
        inputHandler = InputMultiplexer(stage, object : InputAdapter() {
            override fun keyDown(keycode: Int): Boolean {
                return if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
                    pause()
                    true
                } else {
                    false
                }
            }
        })
    }

    private fun showPauseMenu() {
        ResumeDialog().apply {
            setFocusActor(root)
            onContinue = {
                pauseMenuOpen = false
            }
            // Going home clears the flag, shrinks root, and switches to the menu only once that
            // animation ends.
            onHome = {
                pauseMenuOpen = false
                transitionOut {
                    game.showMenu()
                }
            }
            show()
        }
    }

    private fun showTutorialStep1() {
        step = 1
        // The 0.5 delay makes the band start moving as fadeInRoot's 0.5-second scale-in finishes.
        showMessage(game.bundle.get("tut1"),1024,450, 0.5f)

        // After a 1-second delay the hand fades in, then rocks without end between (580, 80)
        // tilted -30 and (500, 40) tilted 30, 1.4 seconds per cycle. Touchable.disabled lets
        // touches pass to the actors beneath.
        Image(game.assets.getRegion("hand")).apply {
            setColor(1f, 1f, 1f, 0f)
            x = 500f
            y = 50f
            touchable = Touchable.disabled
            addAction(Actions.sequence(Actions.delay(1f),
                    Actions.fadeIn(0.5f),
                    Actions.forever(
                        Actions.sequence(
                            Actions.parallel(Actions.moveTo(580f, 80f, 0.7f), Actions.rotateTo(-30f, 0.7f)),
                            Actions.parallel(Actions.moveTo(500f, 40f, 0.7f, Interpolation.sineOut), Actions.rotateTo(30f, 0.7f, Interpolation.sineOut))
                        )
                    )
                    ))
        }.also {
            // Kept in hints so step 2's clearHints removes it.
            root.addActor(it)
            hints.add(it)
        }
    }

    private fun showTutorialStep2() {
        step = 2
        // Band centred at 1300 and 340 high, covering 1130..1470.
        showMessage(game.bundle.get("tut2"),1300,340, 0.5f)
        clearHints()

        Image(game.assets.getRegion("i_frame")).apply {
            // The frame's column and row multiples match the lowest y and x that the step's check
            // accepts. Here that is y 2..5 and x 2.
            x = gameField.x + gameField.cellSize * 2f - 3f
            y = gameField.y + gameField.cellSize * 2f - 3f
            setColor(1f, 1f, 1f, 0f)
            addAction(Actions.sequence(Actions.delay(0.7f), Actions.fadeIn(0.3f)))
        }.also {
            root.addActor(it)
            // Keeps the dispenser above the new frame in draw order and ahead of it in hit
            // testing.
            dispenser.toFront()
            hints.add(it)
        }

        Image(game.assets.getRegion("hand")).apply {
            setColor(1f, 1f, 1f, 0f)
            x = 700f
            y = -90f
            touchable = Touchable.disabled
            // Drag hint loop: the hand slides from (700, -90) to (550, 470) in 0.8 s, fades, jumps
            // back and fades in again.
            addAction(Actions.sequence(Actions.delay(1f),
                    Actions.fadeIn(0.5f),
                    Actions.forever(
                        Actions.sequence(Actions.moveTo(550f, 470f, 0.8f),
                                Actions.fadeOut(0.2f),
                                Actions.moveTo(700f, -90f),
                                Actions.fadeIn(0.2f))
                    )
                    ))
        }.also {
            root.addActor(it)
            hints.add(it)
        }
    }

    private fun showTutorialStep3() {
        step = 3
        showMessage(game.bundle.get("tut3"),1280,400, 0.2f)
        clearHints()

        Image(game.assets.getRegion("s_frame")).apply {
            // Step 3's check wants x 0..1 and y 3..5, so the frame sits 3 cells across and 0 up.
            x = gameField.x + gameField.cellSize * 3f - 3f
            y = gameField.y + gameField.cellSize * 0f - 3f
            setColor(1f, 1f, 1f, 0f)
            addAction(Actions.sequence(Actions.delay(0.7f), Actions.fadeIn(0.3f)))
        }.also {
            root.addActor(it)
            dispenser.toFront()
            hints.add(it)
        }

        Image(game.assets.getRegion("hand")).apply {
            setColor(1f, 1f, 1f, 0f)
            x = 700f
            y = -90f
            touchable = Touchable.disabled
            addAction(Actions.sequence(Actions.delay(1f),
                    Actions.fadeIn(0.5f),
                    Actions.forever(
                        Actions.sequence(Actions.moveTo(620f, 270f, 0.7f),
                                Actions.fadeOut(0.2f),
                                Actions.moveTo(700f, -90f),
                                Actions.fadeIn(0.2f))
                    )
                    ))
        }.also {
            root.addActor(it)
            hints.add(it)
        }
    }

    private fun showTutorialStep4() {
        step = 4
        showMessage(game.bundle.get("tut4"),1280,400, 0.2f)
        clearHints()

        Image(game.assets.getRegion("i_frame")).apply {
            // Step 4 wants x 3 and y 2..5, giving 2 cells across and 3 up.
            x = gameField.x + gameField.cellSize * 2f - 3f
            y = gameField.y + gameField.cellSize * 3f - 3f
            setColor(1f, 1f, 1f, 0f)
            addAction(Actions.sequence(Actions.delay(0.7f), Actions.fadeIn(0.3f)))
        }.also {
            root.addActor(it)
            dispenser.toFront()
            hints.add(it)
        }
    }

    private fun showTutorialStep5() {
        step = 5
        showMessage(game.bundle.get("tut5"),1280,400, 0.2f)
        clearHints()

        Image(game.assets.getRegion("s_frame")).apply {
            // Step 5 wants x 3..4 and y 0..2, giving 0 across and 3 up.
            x = gameField.x + gameField.cellSize * 0f - 3f
            y = gameField.y + gameField.cellSize * 3f - 3f
            setColor(1f, 1f, 1f, 0f)
            addAction(Actions.sequence(Actions.delay(0.7f), Actions.fadeIn(0.3f)))
        }.also {
            root.addActor(it)
            dispenser.toFront()
            hints.add(it)
        }
    }

    private fun showTutorialStep6() {
        step = 6
        // Band centred at 1280 and 340 high, covering 1110..1450.
        showMessage(game.bundle.get("tut6"),1280,340, 0.2f)
        clearHints()

        Image(game.assets.getRegion("i_frame")).apply {
            x = gameField.x + gameField.cellSize * 7f + 3f
            y = gameField.y + gameField.cellSize * 0f - 3f
            setColor(1f, 1f, 1f, 0f)
            // The rotation pivots about the frame's bottom-left corner. The anchor therefore sits
            // at the right edge of column 6 (7 cells + 3), and the frame extends left over the y
            // == 6 cells.
            rotateBy(90f)
            addAction(Actions.sequence(Actions.delay(0.7f), Actions.fadeIn(0.3f)))
        }.also {
            root.addActor(it)
            dispenser.toFront()
            hints.add(it)
        }
    }

    private fun showTutorialStep7() {
        step = 7
        showMessage(game.bundle.get("tut7"),1280,400, 0.2f)
        clearHints()

        Image(game.assets.getRegion("s_frame")).apply {
            // Step 7 wants x 1..2 and y 3..5, giving 3 across and 1 up.
            x = gameField.x + gameField.cellSize * 3f - 3f
            y = gameField.y + gameField.cellSize * 1f - 3f
            setColor(1f, 1f, 1f, 0f)
            addAction(Actions.sequence(Actions.delay(0.7f), Actions.fadeIn(0.3f)))
        }.also {
            root.addActor(it)
            dispenser.toFront()
            hints.add(it)
        }
    }

    private fun showTutorialStep8() {
        // Reached only from a step 7 match, so each completed run reports once.
        game.tracker.track("tut")
        step = 8
        // With bandHeight 2500 the band covers 1024 ± 1250, which spans the whole 2048-high root.
        // Any tap lands on the overlay and ends the tutorial.
        showMessage(game.bundle.get("tut8"),1024,2500, 0.2f)
        clearHints()
        // At the back, the dispenser sits beneath the full-height overlay, which then draws over
        // it and gets taps first.
        dispenser.toBack()
        overlay.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                transitionOut {
                    game.showMenu()
                }
            }
        })
        // The flag is set and preferences flushed as soon as step 8 begins, without waiting for
        // the closing tap.
        game.setTutorialEnabled(true)
        game.preferences.flush()
    }

    private fun setupGameField() {
        game.applyColor(ColorScheme.GREEN)

        gameField.apply {
            setBoardSize(8)
            matchDelay = 2
            freezeDelay = 2
            spreadDelay = 2
            pattern = PatternPresets.defaultPattern()
        }

        dispenser.apply {
            // Lifted blocks take the board's cell size, read here after setBoardSize(8) has run.
            setLiftedBlockSize(gameField.cellSize)
            // Index parity picks the type: 0 gives I4, 1 gives S4 and so on. That matches steps 2
            // to 7, which expect I, S, I, S, I, S.
            setFigures(Array(6) {
                if (it % 2 == 0) "I4" else "S4"
            })
            prepareFigures()
        }
    }

    private fun transitionOut(next: () -> Unit) {
        // Scaling about the centre shrinks root toward the middle; clearActions cancels an
        // unfinished scale-in so only the shrink runs.
        root.setOrigin(Align.center)
        root.clearActions()
        root.addAction(
            Actions.sequence(Actions.scaleTo(0f, 0f, 0.5f, Interpolation.swingIn), Actions.run { next() })
        )
    }

    // Each step only accepts the figure placed on the cells it highlights
    private fun validatePlacement(cells: Array<GridPoint2>): Boolean {
        // A match runs the next step's setup as a side effect and falls through to return true; a
        // mismatch returns false and leaves step unchanged. Cells are compared by index, so the
        // same four cells in another order are rejected, and cells must hold at least four
        // entries.
        if (step == 2) {
            if (cells[0].x == 2 && cells[0].y == 2 &&
                cells[1].x == 2 && cells[1].y == 3 &&
                cells[2].x == 2 && cells[2].y == 4 &&
                cells[3].x == 2 && cells[3].y == 5) {
                showTutorialStep3()
            } else {
                return false
            }
        } else if (step == 3) {
            if (cells[0].x == 0 && cells[0].y == 3 &&
                cells[1].x == 0 && cells[1].y == 4 &&
                cells[2].x == 1 && cells[2].y == 4 &&
                cells[3].x == 1 && cells[3].y == 5) {
                showTutorialStep4()
            } else {
                return false
            }
        } else if (step == 4) {
            if (cells[0].x == 3 && cells[0].y == 2 &&
                cells[1].x == 3 && cells[1].y == 3 &&
                cells[2].x == 3 && cells[2].y == 4 &&
                cells[3].x == 3 && cells[3].y == 5) {
                showTutorialStep5()
            } else {
                return false
            }
        } else if (step == 5) {
            if (cells[0].x == 3 && cells[0].y == 0 &&
                cells[1].x == 3 && cells[1].y == 1 &&
                cells[2].x == 4 && cells[2].y == 1 &&
                cells[3].x == 4 && cells[3].y == 2) {
                showTutorialStep6()
            } else {
                return false
            }
        } else if (step == 6) {
            if (cells[0].x == 3 && cells[0].y == 6 &&
                cells[1].x == 2 && cells[1].y == 6 &&
                cells[2].x == 1 && cells[2].y == 6 &&
                cells[3].x == 0 && cells[3].y == 6) {
                showTutorialStep7()
            } else {
                return false
            }
        } else if (step == 7) {
            if (cells[0].x == 1 && cells[0].y == 3 &&
                cells[1].x == 1 && cells[1].y == 4 &&
                cells[2].x == 2 && cells[2].y == 4 &&
                cells[3].x == 2 && cells[3].y == 5) {
                showTutorialStep8()
            } else {
                return false
            }
        } else {
            // onDropped sends step 1 drops back before this is reached; step 8 and any other value
            // reject every drop.
            return false
        }
        return true
    }

    private fun buildUi() {
        // Scale 0 hides everything until fadeInRoot grows root to full size.
        root = Group().apply {
            setSize(1536f, 2048f)
            scaleX = 0f
            scaleY = 0f
        }
        stage.addActor(root)

        root.addActor(Image(game.assets.getRegion("logo")).apply {
            setHeightKeepingRatio(128f)
            x = 256f
            y = 1870f
        })

        pauseButton.apply {
            setSize(128f, 128f)
            // At x 1152 and size 128 the right edge is 1280, level with the board frame's right
            // edge.
            setPosition(1152f, 1870f)
        }
        root.addActor(pauseButton)

        val boardFrame = Image(game.assets.getRegion("gf_frame")).apply {
            width = 1024f
            height = 1024f
            // 768 is half of the 1536-wide root, so x = 768 - 512 = 256 and the frame spans
            // 256..1280 and 428..1452.
            x = 768f - width / 2f
            y = 428f
        }
        root.addActor(boardFrame)

        val patternFrame = Image(game.assets.getRegion("pattern_frame")).apply {
            setSize(322f, 322f)
            // Right-aligned with the board frame: 1280 - 322 = 958.
            x = boardFrame.right - width
            y = 1474f
        }
        root.addActor(patternFrame)

        root.addActor(Label(game.bundle.get("pattern"), game.assets.skin, "normal").apply {
            setAlignment(Align.center)
            width = patternFrame.width
            x = patternFrame.x
            y = 1706f
        })

        val twoByTwo = Image(game.assets.getRegion("two_x_two")).apply {
            setSize(154f, 154f)
            x = patternFrame.x + patternFrame.width / 2f - width / 2f
            y = 1521f
        }
        root.addActor(twoByTwo)

        gameField = Board().apply {
            mode = GameMode.TUTORIAL
            setSize(976f, 976f)
            // The 976 board sits 24 inside the 1024 frame on each side: x 280 = 256 + 24 and y 452
            // = 428 + 24.
            setPosition(768f - width / 2f, 452f)
        }
        root.addActor(gameField)

        dispenser = GameBoard().apply {
            mode = GameMode.TUTORIAL
            // dispenserListener's onDropped and onRotated hold the step logic for this screen.
            setFigureListener(dispenserListener)
            stateListener = dispenserCallback
            setFigureBlockSize(73f)
            width = 1024f
            height = 410f
            x = 768f - width / 2f
            y = 36f
        }
        root.addActor(dispenser)
    }

    private fun clearHints() {
        hints.forEach {
            // Each old hint fades for 0.2 s and then removes itself; the list is cleared at once,
            // so hints the new step adds afterwards are untouched.
            it.addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.removeActor()))
        }
        hints.clear()
    }

    private fun fadeInRoot() {
        root.setOrigin(Align.center)
        root.clearActions()
        // The reverse of transitionOut: swingOut grows root from 0 to full size in 0.5 s.
        root.addAction(Actions.scaleTo(1f, 1f, 0.5f, Interpolation.swingOut))
    }

    private fun showMessage(text: String, centerY: Int, bandHeight: Int, delay: Float) {
        // Label timeline: fade out for 0.5 s, wait delay, swap text while hidden, fade in for 0.3
        // s. With delay 0.2 the overlay moves from 0.2 to 0.7 s and the text swaps at 0.7 s, just
        // as the band settles.
        messageLabel.addAction(
            Actions.sequence(Actions.fadeOut(0.5f), Actions.delay(delay),
                Actions.run { updateMessage(text, centerY) },
                Actions.fadeIn(0.3f))
        )

        // The overlay image is 100 high, so scaleY bandHeight/100 makes it bandHeight tall. It is
        // moved to centerY - bandHeight/2 so the band is centred on centerY. For example, centerY
        // 1024 and bandHeight 450 give 799..1249.
        overlay.addAction(
            Actions.sequence(Actions.delay(delay), Actions.parallel(
                Actions.moveTo(overlay.x, centerY.toFloat() - bandHeight/2f, 0.5f, Interpolation.pow2Out),Actions.scaleTo(1f, bandHeight/100f, 0.5f, Interpolation.pow2Out)
            ))
        )
        // Both are added to root here rather than in buildUi, so they join the tree when the first
        // message is shown.
        root.addActor(overlay)
        root.addActor(messageLabel)
    }

    private fun updateMessage(text: String, centerY: Int) {
        messageLabel.setText(text)
        // Wrapped height depends on the new text, so layout runs before height is read to centre
        // the label on centerY.
        messageLabel.layout()
        // For example, centerY 1300 and a wrapped height of 120 give y 1240.
        messageLabel.y = centerY - messageLabel.height / 2f
    }

    override fun pause() {
        super.pause()
        // super.pause runs on every call, but the dialog opens only when none is showing.
        if (!pauseMenuOpen) {
            pauseMenuOpen = true
            showPauseMenu()
        }
    }

    override fun show() {
        super.show()
        Gdx.input.setInputProcessor(inputHandler)
        // buildUi must come before setupGameField and startTutorial, which use the root, board and
        // dispenser it creates.
        buildUi()
        setupGameField()
        startTutorial()
        fadeInRoot()
    }

    override fun hide() {
        super.hide()
        // A fresh root, board and dispenser are built on the next show; buildUi and showMessage
        // reattach the reused pause button, overlay and label.
        root.clearChildren()
        root.remove()
        // Step 8's tap listener goes too, so a later show starts without it.
        overlay.clearListeners()
    }

    private fun startTutorial() {
        // Sets step back to 1, so a rebuilt screen restarts from the first step.
        showTutorialStep1()
    }
}
