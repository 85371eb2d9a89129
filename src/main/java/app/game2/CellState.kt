/*
 * Cell states; GaugeController starts in EMPTY and returns to it on clear.
 */
package app.game2

enum class CellState {
    EMPTY,
    NORMAL,
    MATCHED,
    FROZEN
}
