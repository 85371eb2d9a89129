package app.menu

import app.game2.ColorScheme
import app.game2.GameBoard
import app.game2.GameEventListener
import app.game2.GameMode
import app.game2.LevelInfo
import app.game2.LevelRepository
import app.game2.MaskedImage
import app.game2.PatternPresets
import app.game2.Board
import app.game2.SoundEffect
import app.game2.StateListener
import app.ui.setHeightKeepingRatio
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input.Keys
import com.badlogic.gdx.InputAdapter
import com.badlogic.gdx.InputMultiplexer
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.math.Rectangle
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Align
import figure.Figure
import figure.Listener

/**
 * Main gameplay screen.
 */
class GameScreen : BaseScreen() {

    // -------------------------------------------------------------------------
    // State
    // -------------------------------------------------------------------------

    /** The current game mode. */
    lateinit var mode: GameMode

    /** True while a dialog is open; pause requests are ignored then. */
    private var dialogOpen = false

    /** Score recorded when the game ends, passed to the game-over panel. */
    private var finalScore = 0

    /** True while the level's stored figure positions are played back automatically. */
    private var replaying = false

    /** Number of placed figures; index of the next stored position to play back. */
    private var positionIndex = 0

    /** Invoked after each placement while the stored positions are played back. */
    private var pendingAction: (() -> Unit)? = null

    /** The currently active adventure level definition, or null in survival mode. */
    private var level: LevelInfo? = null

    // -------------------------------------------------------------------------
    // Scene2D group containing all UI elements; animated in/out during transitions.
    // -------------------------------------------------------------------------
    private lateinit var root: Group

    /** The main playing field. */
    private lateinit var gameField: Board

    /** The dispenser/queue at the bottom of the screen that the player drags from. */
    private lateinit var dispenser: GameBoard

    // -------------------------------------------------------------------------
    // UI widgets (header)
    // -------------------------------------------------------------------------

    /** Pause button in the top-right corner. */
    private val pauseButton: ImageButton = ImageButton(game.assets.skin, "pause").apply {
        addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                game.sounds.playSound(SoundEffect.CLICK)
                pause()
            }
        })
    }

    /** Icon representing the currently active game mode. */
    private val modeImage = Image()

    // -------------------------------------------------------------------------
    // Static decorative images and frames
    // -------------------------------------------------------------------------

    private val bestFrame    = Image(game.assets.getRegion("round_frame_green"))
    private val trophyIcon   = Image(game.assets.getRegion("trophy"))
    private val infoFrame    = Image(game.assets.getRegion("info_frame"))
    private val patternFrame = Image(game.assets.getRegion("pattern_frame"))
    private val scoreFrame   = Image(game.assets.getRegion("score_frame"))
    private val multFrame    = Image(game.assets.getRegion("mult_frame"))

    // -------------------------------------------------------------------------
    // Text labels — statically created, updated in place during each turn
    // -------------------------------------------------------------------------

    /** Best-score value inside the round frame. */
    private val bestLabel = Label(game.bundle["best"], game.assets.skin, "normal")

    /** Shows the level progress or the name of the mode. */
    private val levelLabel = Label("0", game.assets.skin, "normal")

    /** "SCORE" label above the score counter. */
    private val scoreLabel = Label(game.bundle["score"], game.assets.skin, "normal")

    /** Group wrapping the score value label for scaling animations. */
    private val scoreGroup = Group()

    /** Group wrapping the multiplier value label for scaling animations. */
    private val multGroup = Group()

    /** Large score number displayed inside [scoreGroup]. */
    private val scoreValueLabel = Label("0", game.assets.skin, "big-digits")

    /** "MULT" label above the multiplier counter. */
    private val multLabel = Label(game.bundle["mult"], game.assets.skin, "normal")

    /** Large multiplier number displayed inside [multGroup]. */
    private val multValueLabel = Label("1", game.assets.skin, "big-digits")

    /** "PATTERN" label above the mode/pattern image. */
    private val patternLabel = Label(game.bundle["pattern"], game.assets.skin, "normal")

    /**
     * Centred status message shown during transient events.
     * Fades in, fades out and then removes itself.
     */
    private val messageLabel = Label(game.bundle["skipping"], game.assets.skin, "big")

    /** Progress-bar fill, masked to show the level's progress. */
    private val progressBar = MaskedImage(game.assets.getRegion("progressbar"))

    // -------------------------------------------------------------------------
    // Overlay
    // -------------------------------------------------------------------------

    /** Transparent overlay added to the stage while the stored positions are played back. */
    private val replayOverlay = Image(game.assets.getRegion("white")).apply {
        setColor(1f, 1f, 1f, 0f)
        setWidth(1536f)
        setHeight(1800f)
    }

    // -------------------------------------------------------------------------
    // Event listeners
    // -------------------------------------------------------------------------
    /**
     * Input processor that maps the "Back" and "Escape" keys to a game pause.
     * Registered as the active input processor while this screen is shown.
     */
    private val inputProcessor = InputMultiplexer(stage, object : InputAdapter() {
        override fun keyDown(keycode: Int): Boolean {
            if (keycode == Keys.BACK || keycode == Keys.ESCAPE) {
                pause()
                return true
            }
            return false
        }
    })

    /**
     * Receives turn result callbacks from [gameField] and schedules
     * scale-pop animations on the score and multiplier group labels.
     */
    private val fieldListener = object : GameEventListener {

        override fun onMultiplierChanged(multiplier: Int) {
            multValueLabel.setText("x$multiplier")
            // A multiplier of 1 updates the text without the pop animation.
            if (multiplier > 1) {
                // Pop the multiplier group outward and bounce it back to normal size.
                multGroup.addAction(Actions.sequence(
                    Actions.scaleTo(1.2f, 1.2f, 0.2f, Interpolation.exp5Out),
                    Actions.scaleTo(1f, 1f, 0.2f, Interpolation.exp5In)
                ))
            }
        }

        override fun onScoreChanged(score: Int) {
            scoreValueLabel.setText("$score")
            // A score of 0 updates the text without the pop animation.
            if (score > 0) {
                // Pop the score group outward and bounce it back to normal size.
                scoreGroup.addAction(Actions.sequence(
                    Actions.scaleTo(1.2f, 1.2f, 0.2f, Interpolation.exp5Out),
                    Actions.scaleTo(1f, 1f, 0.2f, Interpolation.exp5In)
                ))
            }
        }

        // The label is set from the value this callback reports.
        override fun onBestScoreChanged(bestScore: Int) {
            // Update the best-score label.
            bestLabel.setText("$bestScore")
        }
        override fun onMaxMultiplier() {
            showMessage(game.bundle["max_mult"])
        }
    }

    /**
     * Scheduled when the dispenser's current figure can't be placed:
     * advances the field by one turn and checks the figure again.
     */
    private val skip = object : Runnable {
        override fun run() {
            showMessage(game.bundle["skipping"])
            val duration = gameField.runTurn(0f)
            // Relies on a current figure being present; this runnable is only scheduled from
            // checkDispenserFigure after it found a non-null figure.
            val place = gameField.canPlace(dispenser.getCurrentFigure()!!)
            if (gameField.hasFreeCells() && !place) {
                // Loop again if there are empty cells but the current figure still cannot be placed
                gameField.addAction(Actions.sequence(Actions.delay(duration), Actions.run(this)))
            } else if (!place) {
                // Truly game over
                gameField.addAction(Actions.sequence(Actions.delay(0.7f), Actions.run { finishGame() }))
            } else if (replaying) {
                // During playback, once the figure fits again, the next stored position is dropped
                // at once instead of waiting for input.
                dropNextFigure()
            }
        }
    }

    /**
     * Scheduled once the dispenser has no figures left. Runs turns until the
     * field has no more matches, then completes the level.
     */
    private val finish = object : Runnable {
        override fun run() {
            gameField.runTurn(0f)
            // Turns repeat every 0.7 s while they still produce matches; only a turn with no match
            // hands over to advanceLevel.
            if (gameField.hasMatched()) {
                // Re-queue until no more matches
                gameField.addAction(Actions.sequence(Actions.delay(0.7f), Actions.run(this)))
            } else {
                gameField.addAction(Actions.sequence(Actions.delay(0.7f), Actions.run { advanceLevel() }))
            }
        }
    }

    /**
     * Receives figure drop/rotate callbacks from [dispenser].
     */
    private val dispenserListener = object : Listener {

        override fun onDropped(figure: Figure) {
            val start = gameField.locateFigure(figure)
            if (start != null) {
                game.sounds.playSound(SoundEffect.PLACE)
                // The order matters: the figure is placed, the dispenser advanced and positionIndex
                // raised before prepareFigures, so checkDispenserFigure sees the next figure and
                // the playback callback reads the next stored position.
                gameField.placeFigure(start, figure.blockCount)
                dispenser.advanceFigure()
                positionIndex++

                dispenser.prepareFigures()
                // Schedules a skip when the new figure cannot fit, and continues playback while
                // the stored positions are replayed.
                checkDispenserFigure()
            } else {
                // Move the piece back to its queue start position.
                figure.returnToStart()
            }
        }
    }

    // -------------------------------------------------------------------------
    // Listeners
    // -------------------------------------------------------------------------

    /** Re-usable [StringBuilder] used when constructing the level/progress text. */
    private val textBuilder = StringBuilder()

    /**
     * Receives level progress callbacks from [dispenser] and keeps
     * [levelLabel] and [progressBar] in sync.
     */
    private val progressListener = object : StateListener {

        private var figureCount = 0
        private var finishCount = 0

        override fun onFigureCountSet(count: Int) {
            // Update the denominator of the progress display
            finishCount = count
            level?.let {
                textBuilder.clear()
                textBuilder
                    .append(game.bundle["level"]).append(' ')
                    .append(it.name).append(": ")
                    .append(figureCount).append('/').append(count)
                levelLabel.setText(textBuilder)
            }
        }

        override fun onFigureIndexChanged(index: Int) {
            // Kept so that a later onFigureCountSet can rebuild the "n/count" text without a new
            // index.
            figureCount = index
            level?.let {
                // At index 0 the bar is hidden and unmasked rather than given a zero-width mask.
                if (index == 0) {
                    progressBar.setVisible(false)
                    progressBar.setMask(null)
                } else {
                    progressBar.setVisible(true)
                    // Scale the mask width proportionally to the fraction of figures placed.
                    progressBar.setMask(Rectangle(
                        progressBar.x,
                        progressBar.y,
                        progressBar.width * index / finishCount,
                        progressBar.height
                    ))
                }
                textBuilder.clear()
                textBuilder
                    .append(game.bundle["level"]).append(' ')
                    .append(it.name).append(": ")
                    .append(index).append('/').append(finishCount)
                levelLabel.setText(textBuilder)
            }
        }

        override fun onFiguresExhausted() {
            // All figures used — run the finish sequence.
            gameField.addAction(Actions.run(finish))
        }
    }

    private fun checkDispenserFigure() {
        val figure = dispenser.getCurrentFigure()
        // With no current figure, nothing is scheduled here.
        if (figure != null) {
            if (gameField.canPlace(figure)) {
                // Placement is possible — nothing to do unless the stored positions are played back.
                if (replaying) {
                    pendingAction?.invoke()
                }
            } else {
                // The current figure has no valid slot; skip a turn after a delay.
                stage.addAction(Actions.sequence(Actions.delay(0.7f), Actions.run(skip)))
            }
        }
    }

    // -------------------------------------------------------------------------
    // Level helpers
    // -------------------------------------------------------------------------
    /**
     * Configures [gameField], [dispenser] and [modeImage] for the current [mode],
     * loading the appropriate pattern and theme colours.
     */
    private fun configureMode() {
        when (mode) {
            GameMode.SURVIVAL_2X2 -> {
                game.applyColor(ColorScheme.GREEN)
                gameField.setBoardSize(8)
                gameField.matchDelay = 2
                gameField.freezeDelay = 2
                gameField.spreadDelay = 2
                gameField.pattern = PatternPresets.twoByTwo()
                modeImage.drawable = TextureRegionDrawable(game.assets.getRegion("two_x_two"))
                level = null
            }
            GameMode.SURVIVAL_2X3 -> {
                game.applyColor(ColorScheme.BLUE)
                gameField.setBoardSize(9)
                gameField.matchDelay = 2
                gameField.freezeDelay = 2
                gameField.spreadDelay = 2
                gameField.pattern = PatternPresets.threeByTwo()
                modeImage.drawable = TextureRegionDrawable(game.assets.getRegion("three_x_two"))
                level = null
            }
            GameMode.SURVIVAL_3X3 -> {
                game.applyColor(ColorScheme.ORANGE)
                gameField.setBoardSize(10)
                gameField.matchDelay = 3
                gameField.freezeDelay = 3
                gameField.spreadDelay = 3
                gameField.pattern = PatternPresets.threeByThree()
                modeImage.drawable = TextureRegionDrawable(game.assets.getRegion("three_x_three"))
                level = null
            }
            GameMode.ADVENTURE -> {
                game.applyColor(ColorScheme.PURPLE)
                applyLevel(mode.currentLevel)

                // applyLevel has just set level, so the non-null assertion holds here.
                dispenser.setFigures(level!!.figures)
            }
            GameMode.TUTORIAL -> {
                // This screen has no setup for TUTORIAL; reaching it throws.
                error("Wrong game mode!")
            }
        }
    }

    // -------------------------------------------------------------------------
    // Game-over / win sequences
    // -------------------------------------------------------------------------
    /**
     * Ends the game when the current figure can't be placed.
     *
     * Clears the saved game and shows the game-over panel.
     */
    private fun finishGame() {
        var showHelp = false
        if (mode == GameMode.ADVENTURE) {
            // Count the losses on this level
            val count = game.preferences.getInteger("LOOSE_" + mode.currentLevel, 0)
            val next = count + 1
            // Counts losses per level under a key that includes the level number; the flag turns
            // true from the third loss on (count 2 becomes 3).
            showHelp = next > 2
            game.preferences.putInteger("LOOSE_" + mode.currentLevel, next)
        } else {
            // At score end
            val saved = game.gameData.getSave(mode)
            saved.pushBestScore(gameField.bestScore.getState())
        }

        // Wipe the save slot, so we can save the starting board later:
        val saved = game.gameData.getSave(mode)
        // Cleared in every mode, so the next show loads a fresh board instead of restoring this
        // finished one.
        saved.setSaved(false)
        game.gameData.flush()
        // Captured before showResult, which passes it to the game-over panel.
        finalScore = gameField.score.getState()

        // Show the game-over panel
        showResult(showHelp)
    }

    /**
     * Scales the root group to zero then runs [action], providing a smooth
     * "zoom-out" transition before switching to another screen or state.
     *
     * @param action Callback to execute once the animation finishes.
     */
    private fun fadeOutThen(action: () -> Unit) {
        root.setOrigin(Align.center)
        // Clears a running fadeIn so the two scale actions don't overlap.
        root.clearActions()
        root.addAction(Actions.sequence(
            Actions.scaleTo(0f, 0f, 0.5f, Interpolation.swingIn),
            Actions.run(Runnable(action))
        ))
    }

    /**
     * Advances to the next adventure level after the current one is solved.
     */
    private fun advanceLevel() {
        // While the stored positions are played back, reaching the end leads back to the game-over
        // panel instead of progressing.
        if (replaying) {
            endReplay()
            return
        }

        val next = mode.currentLevel + 1

        // Grant the level-completion achievement for the just-finished level.
        game.gameServices.unlockAchievement("" + mode.currentLevel)

        // Unlock the next level if this one was newly completed.
        val unlocked = game.gameData.getUnlockedLevel()
        // Only ever raises the unlocked level; replaying an earlier level never lowers it.
        if (unlocked < next) {
            game.gameData.setUnlockedLevel(next)
        }

        val saved = game.gameData.getSave(mode)
        saved.setSaved(false)
        game.gameData.flush()

        // Show the level-complete celebration panel.
        showNextLevelResult(next)
    }

    // -------------------------------------------------------------------------
    // Initialisation and layout
    // -------------------------------------------------------------------------
    private fun updateScore() {
        // Sync the on-screen best score with the value stored in save data.
        gameField.bestScore.setState(game.gameData.getSave(mode).getBestScore())
        bestLabel.setText("${gameField.bestScore.getState()}")
    }

    /**
     * Restores the board from the save file, or falls back to [loadLevel] on error.
     */
    private fun setupField() {
        // Any failure, including the cell-size check below, falls back to a fresh board for the
        // current mode.
        try {
            gameField.load()
            // Confirm that loading succeeded by checking for a positive cell size
            if (gameField.cellSize < 1f) {
                error("Game field block size can't be 0 at this point.")
            }
            // After the grid is loaded, scale queued figures to the same cell size
            dispenser.setLiftedBlockSize(gameField.cellSize)
            dispenser.load()
        } catch (e: Throwable) {
            e.printStackTrace()
            if (mode == GameMode.ADVENTURE) {
                loadLevel(level)
            } else {
                loadLevel(null)
            }
        }
    }

    /**
     * Loads data for the adventure level at [index].
     *
     * @param index Level index passed to [LevelRepository.levelAt].
     */
    private fun applyLevel(index: Int) {
        // The seed is set from the level index before the level is fetched.
        gameField.setSeed(index)

        level = LevelRepository.levelAt(index)

        // Match the preview image to the level's pattern type.
        modeImage.drawable =
            when (level!!.pattern) {
                PatternPresets.twoByTwo() -> TextureRegionDrawable(game.assets.getRegion("two_x_two"))
                PatternPresets.threeByTwo() -> TextureRegionDrawable(game.assets.getRegion("three_x_two"))
                PatternPresets.threeByThree() -> TextureRegionDrawable(game.assets.getRegion("three_x_three"))
                else -> error("Broken level")
            }
    }

    /**
     * Rotates the dispenser's current figure to match the next stored position,
     * moves it there and drops it through [dispenserListener].
     */
    private fun dropNextFigure() {
        // Requires positionIndex < positions.size; the playback callback checks this before each
        // later call.
        val coord = level!!.positions[positionIndex]
        val figure = dispenser.getCurrentFigure()!!

        // Rotate the figure to match the target cell's orientation.
        while (figure.rotationIndex != coord.rotation) {
            figure.rotateFigure()
        }

        figure.arrangeScaled()

        // Animate the figure sliding in to the target board cell after a short pause.
        figure.addAction(Actions.sequence(
            Actions.delay(0.4f),
            Actions.moveTo(coord.x, coord.y, 0.5f),
            Actions.run { dispenserListener.onDropped(figure) }
        ))
    }

    /**
     * Constructs the full Scene2D layout tree and places it on [stage].
     *
     * The root group holds the logo, best-score frame, pause button,
     * game-field frame, info frame, progress bar, score, multiplier and
     * pattern panels, [gameField] and [dispenser].
     */
    private fun buildLayout() {
        root = Group().apply { setSize(1536f, 2048f) }
        // Layout coordinates use a 1536x2048 space; the root starts at scale 0 and fadeIn scales
        // it to 1.
        root.setScale(0f) // Start invisible; fadeIn() scales to 1.
        val logo = Image(game.assets.getRegion("logo"))
        logo.setHeightKeepingRatio(128f)
        logo.x = 256f
        logo.y = 1870f

        root.addActor(logo)
        bestFrame.setSize(340f, 128f)
        bestFrame.setPosition(784f, 1870f)

        trophyIcon.setSize(54f, 54f)
        trophyIcon.setPosition(822f, 1908f)

        bestLabel.setWidth(228f)
        bestLabel.setAlignment(Align.center)
        bestLabel.setPosition(876f, 1901f)
        // The best-score frame, trophy and label appear only outside adventure mode.
        if (mode != GameMode.ADVENTURE) {
            root.addActor(bestFrame)

            root.addActor(trophyIcon)
            root.addActor(bestLabel)
        }

// Pause button

        pauseButton.setSize(128f, 128f)
        pauseButton.setPosition(1152f, 1870f)
        root.addActor(pauseButton)

// Static game-field background frame
        val fieldFrame = Image(game.assets.getRegion("gf_frame"))
        fieldFrame.width = 1024f
        fieldFrame.height = 1024f
        // Centres the 1024-wide frame: 768 - 512 = 256.
        fieldFrame.x = 768f - fieldFrame.width / 2f
        fieldFrame.y = 428f
        root.addActor(fieldFrame)

// Level-progress info frame + progress bar overlay
        infoFrame.setSize(688f, 108f)
        infoFrame.x = fieldFrame.x
        infoFrame.y = 1688f
        root.addActor(infoFrame)

        progressBar.width = 646f
        progressBar.height = 66f
        // The 21 px inset on each side fits the 646x66 bar into the 688x108 frame (688 - 646 = 42
        // = 2 * 21).
        progressBar.x = infoFrame.x + 21f
        progressBar.y = infoFrame.y + 21f
        // Starts with a zero-width mask, so no progress shows until onFigureIndexChanged updates it.
        progressBar.setMask(Rectangle(progressBar.x, progressBar.y, 0f, progressBar.height))
        // Only adventure mode shows the progress bar.
        if (mode == GameMode.ADVENTURE) {
            root.addActor(progressBar)
        }

        levelLabel.setAlignment(Align.center)
        levelLabel.width = 688f
        levelLabel.setPosition(infoFrame.x, 1710f)
        root.addActor(levelLabel)

// Score panel (left)
        scoreFrame.setSize(338f, 206f)
        scoreFrame.x = fieldFrame.x
        scoreFrame.y = 1474f
        root.addActor(scoreFrame)

        scoreLabel.width = scoreFrame.width
        scoreLabel.setAlignment(Align.center)
        scoreLabel.setPosition(scoreFrame.x, 1591f)
        root.addActor(scoreLabel)

// Score value group — wrapped in a Group so the whole number can be
// scaled from its centre for the pop animation in fieldListener.
        scoreGroup.width = scoreFrame.width
        scoreGroup.height = scoreFrame.height
        scoreGroup.setOrigin(Align.center)
        scoreGroup.x = scoreFrame.x
        scoreGroup.y = scoreFrame.y
        scoreValueLabel.width = scoreFrame.width
        scoreValueLabel.setAlignment(Align.center)
        scoreValueLabel.setPosition(0f, 45f)
        scoreGroup.addActor(scoreValueLabel)
        root.addActor(scoreGroup)

// Multiplier panel (right)
        multFrame.setSize(338f, 206f)
        // Right-aligns with the info frame: 256 + 688 - 338 = 606.
        multFrame.x = infoFrame.right - 338f
        multFrame.y = 1474f
        root.addActor(multFrame)

        multLabel.width = multFrame.width
        multLabel.setAlignment(Align.center)
        multLabel.setPosition(multFrame.x, 1591f)
        root.addActor(multLabel)
        multGroup.width = multFrame.width
        multGroup.height = multFrame.height
        multGroup.setOrigin(Align.center)
        multGroup.x = multFrame.x
        multGroup.y = multFrame.y
        multValueLabel.width = multFrame.width
        multValueLabel.setAlignment(Align.center)
        multValueLabel.setPosition(0f, 45f)
        multGroup.addActor(multValueLabel)
        root.addActor(multGroup)

// Game-mode / pattern preview panel
        patternFrame.setSize(322f, 322f)
        // Right-aligns with the game-field frame: 1280 - 322 = 958.
        patternFrame.x = fieldFrame.right - patternFrame.width
        patternFrame.y = 1474f
        root.addActor(patternFrame)

        patternLabel.setAlignment(Align.center)
        patternLabel.width = patternFrame.width
        patternLabel.x = patternFrame.x
        patternLabel.y = 1706f

        root.addActor(patternLabel)

        modeImage.setSize(154f, 154f)
        // Centres the 154 px image in the frame: 958 + 161 - 77 = 1042.
        modeImage.x = patternFrame.x + patternFrame.width / 2f - modeImage.width / 2f
        modeImage.y = 1521f

        root.addActor(modeImage)

// Main game field
        gameField = Board()
        gameField.mode = mode
        gameField.setSize(976f, 976f)
        // 976 wide centred gives x = 280, a 24 px inset inside the frame; y = 452 is also 24 above
        // the frame's 428.
        gameField.setPosition(768f - gameField.width / 2f, 452f)
        gameField.listener = fieldListener

        root.addActor(gameField)

// Figure dispenser / queue
        dispenser = GameBoard()
        dispenser.mode = mode
        dispenser.setFigureListener(dispenserListener)
        dispenser.stateListener = progressListener
        dispenser.setFigureBlockSize(73f)
        dispenser.setWidth(1024f)
        dispenser.setHeight(410f)
        dispenser.setPosition(768f - dispenser.width / 2f, 36f)
        root.addActor(dispenser)

// Centred status message label (added to root only when a message is shown).
        messageLabel.setSize(1536f, 2048f)
        messageLabel.setAlignment(Align.center)
        stage.addActor(root)
    }

    // -------------------------------------------------------------------------
    // Persistence
    // -------------------------------------------------------------------------

    /**
     * Persists the current board and queue state.
     */
    private fun saveBoard() {
        gameField.save()
        dispenser.save()
    }

    /**
     * Scales the root group up to full size.
     */
    private fun fadeIn() {
        root.setOrigin(Align.center)
        root.clearActions()
        root.addAction(Actions.scaleTo(1f, 1f, 0.5f, Interpolation.swingOut))
    }

    // -------------------------------------------------------------------------
    // Dialogs and overlays
    // -------------------------------------------------------------------------

    /**
     * Submits the score, shows the game-over panel with [showHelp], then requests
     * an ad.
     *
     * If the pause dialog is open it is hidden first, so the game-over panel
     * does not stack on top of it.
     *
     * @param showHelp whether the game-over panel offers help.
     */
    private fun showResult(showHelp: Boolean) {
        // Blocks pause requests while the game-over panel is up; each panel callback clears it
        // again.
        dialogOpen = true
        game.gameServices.submitScore(mode, gameField.score.getState())

        val gameOverDlg = game.objectManager.gameOverMenu
        gameOverDlg.setFocusActor(root)
        gameOverDlg.showResult(mode, finalScore, gameField.bestScore.getState(), showHelp)
        gameOverDlg.onHome = {
            dialogOpen = false
            fadeOutThen { game.showMenu() }
        }
        gameOverDlg.onShare = {
            // Share the score; the panel stays open.
            game.shareScore(mode, gameField.score.getState())
        }
        gameOverDlg.onLevels = {
            dialogOpen = false
            game.showLevelSelect()
        }
        gameOverDlg.onPlay = {
            dialogOpen = false
            // Lets the field finish before reloading; in survival level is null, so a fresh board
            // with the mode settings is loaded.
            gameField.finish {
               loadLevel(level)
            }
        }
        gameOverDlg.onHelp = {
            dialogOpen = false
            gameField.finish {
                startReplay()
            }
        }
        var delay = 0.5f
        // If the pause dialog is still showing, it is hidden first and the ad request waits longer
        // (0.9 s instead of 0.5 s) to cover the hide.
        if (game.objectManager.pauseDialog.hasParent()) {
            // Dismiss the pause dialog before showing result
            delay = 0.9f
            game.objectManager.pauseDialog.hide {
                game.sounds.playSound(SoundEffect.NEGATIVE)
                gameOverDlg.show()
            }
        } else {
            game.sounds.playSound(SoundEffect.NEGATIVE)
            gameOverDlg.show()
        }

        // Request an ad shortly after the result panel appears.
        stage.addAction(
            Actions.sequence(
                Actions.delay(delay),
                Actions.run { game.interstitialTimer.checkAndShow() }
            )
        )
    }

    private fun startReplay() {
        // Only valid in adventure mode, where a level is always set.
        val info = level ?: error("Level can't be null here")
        // The flag and index are set before loadLevel so the playback starts from the first stored
        // position on a fresh board.
        replaying = true
        positionIndex = 0
        loadLevel(info)
        // Added to the stage after root, so it sits above the whole layout; alpha 0 keeps it
        // invisible, but as a touchable actor it still takes the touches inside its 1536x1800
        // bounds.
        stage.addActor(replayOverlay)
        // Runs after each placement; stops itself once every stored position has been used.
        pendingAction = {
            if (positionIndex < level!!.positions.size) {
                dropNextFigure()
            } else {
                pendingAction = null
            }
        }
        dropNextFigure()
    }

    /**
     * Shows the level-complete celebration panel.
     *
     * @param nextLevel The number of the level that follows the completed one.
     */
    private fun showNextLevelResult(nextLevel: Int) {
        dialogOpen = true
        val completeDlg = game.objectManager.levelCompleteScreen
        completeDlg.setFocusActor(root)
        completeDlg.showResult(gameField.score.getState(), nextLevel >= LevelRepository.ratePromptLevel())
        completeDlg.onHome = {
            dialogOpen = false
            fadeOutThen { game.showMenu() }
        }
        completeDlg.onLevels = {
            dialogOpen = false
            fadeOutThen { game.showLevelSelect() }
        }
        completeDlg.onRestart = {
            dialogOpen = false
            gameField.finish {
                loadLevel(level)
            }
        }
        completeDlg.onNext = {
            dialogOpen = false
            // The mode and level are switched before finish, so loadLevel receives the next level,
            // not the completed one.
            mode.currentLevel = nextLevel
            applyLevel(nextLevel)

            gameField.finish {
                loadLevel(level)
            }
        }

        var delay = 0.6f
        if (game.objectManager.pauseDialog.hasParent()) {
            // Dismiss the pause dialog before showing success
            delay = 1f
            game.objectManager.pauseDialog.hide {
                game.sounds.playSound(SoundEffect.POSITIVE)
                completeDlg.show()
            }
        } else {
            game.sounds.playSound(SoundEffect.POSITIVE)
            completeDlg.show()
        }

        stage.addAction(Actions.sequence(
            Actions.delay(delay),
            Actions.run {
                // The review prompt is only checked when checkAndShow returns false.
                if (!game.interstitialTimer.checkAndShow()) {
                    game.checkReviewPrompt()
                }
            }
        ))
    }

    /**
     * Shows the pause dialog.
     */
    private fun showPauseDialog() {
        val pause = game.objectManager.pauseDialog

        pause.setFocusActor(root)

        pause.onPlay = {
            dialogOpen = false
        }

        pause.onHome = {
            dialogOpen = false
            fadeOutThen { game.showMenu() }
        }
        pause.onRestart = {
            dialogOpen = false

            gameField.finish {
                loadLevel(level)
            }
        }

        pause.show()
    }

    /**
     * Flashes a centred status message on the root group.
     * The message fades in, fades out and removes itself.
     *
     * @param text The string to display.
     */
    private fun showMessage(text: String) {
        messageLabel.setText(text)
        // Clearing the actions restarts the fade when a new message arrives before the previous
        // one has finished.
        messageLabel.clearActions()
        messageLabel.addAction(Actions.sequence(
            Actions.fadeIn(0.5f, Interpolation.exp5Out),
            Actions.fadeOut(1f, Interpolation.fade),
            Actions.removeActor()
        ))
        // Added last to the root group so it is drawn above the board and dispenser.
        root.addActor(messageLabel)
    }

    // -------------------------------------------------------------------------
    // Board loading
    // -------------------------------------------------------------------------

    private fun loadLevel(level: LevelInfo?) {
        // Without a level only the reset happens; board size, delays and pattern stay as
        // configureMode set them.
        gameField.reset()
        dispenser.reset()
        if (level != null) {
            gameField.setBoardSize(level.size)
            gameField.matchDelay = level.erase
            gameField.freezeDelay = level.freeze
            gameField.spreadDelay = level.spawn
            gameField.pattern = level.pattern
            gameField.freezeCells(level.frozen)
            dispenser.setFigures(level.figures)
        }

        // After the reset, cellSize should be positive.
        if (gameField.cellSize < 1f) {
            error("Game field block size can't be 0 at this point.")
        }

        dispenser.setLiftedBlockSize(gameField.cellSize)
        dispenser.prepareFigures()
    }

    private fun endReplay() {
        // Cleared before showResult so no later placement triggers another playback drop.
        replaying = false
        pendingAction = null
        // Show the game-over panel with the flag set.
        showResult(true)
        replayOverlay.remove()
    }

    private fun updateLevelLabel() {
        if (level == null) {
            levelLabel.setText(game.getModeName(mode))
        }
    }

    override fun pause() {
        super.pause()
        // Pause requests while a dialog is open do nothing; dialogOpen is set afterwards, so a
        // key press and a button tap in the same moment open only one dialog.
        if (!dialogOpen) {
            // Pausing during playback ends it and shows the game-over panel instead of saving the
            // board.
            if (replaying) {
                endReplay()
            } else {
                // Saves board and queue before the pause dialog, so leaving the app from there
                // keeps the game.
                saveBoard()
                showPauseDialog()
            }
            dialogOpen = true
        }
    }

    /**
     * Called when this screen is shown.
     *
     * Sequence:
     * 1. Set [inputProcessor] as the input processor.
     * 2. Build the Scene2D layout.
     * 3. Apply the mode configuration.
     * 4. Either restore a saved board or load a fresh one.
     * 5. Refresh score and level labels.
     * 6. Animate the UI into view.
     */
    override fun show() {
        super.show()

        // Route all back-key events through the input processor defined above.
        Gdx.input.setInputProcessor(inputProcessor)

        // Must come before configureMode, which sets up the gameField, dispenser and modeImage
        // created here.
        buildLayout()
        configureMode()

        if (game.gameData.getSave(mode).isSaved()) {
            setupField()
            // A restored figure may already have no slot; this schedules the skip sequence in that
            // case.
            checkDispenserFigure()
        } else {
            // For survival modes level is null here, so only a reset happens and the settings from
            // configureMode stay in place.
            loadLevel(level)
        }

        updateScore()
        // Only survival modes get the mode name here; in adventure the progress listener fills
        // this label.
        updateLevelLabel()
        fadeIn()
    }

    /**
     * Called when this screen is hidden.
     * Clears the root group and removes it from the stage.
     */
    override fun hide() {
        super.hide()
        // Children are dropped because each show rebuilds the layout and creates a new gameField
        // and dispenser.
        root.clearChildren()
        root.remove()
    }
}
