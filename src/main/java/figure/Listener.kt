/*
 * Callbacks from a Figure: onDropped after a hold, optional onRotated after a tap.
 */
package figure

interface Listener {
    fun onDropped(figure: Figure)
    fun onRotated() {}
}
