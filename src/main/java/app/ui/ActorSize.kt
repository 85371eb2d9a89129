/*
 * Sets an actor's height and scales its width so the previous width-to-height ratio is kept.
 */
package app.ui

import com.badlogic.gdx.scenes.scene2d.Actor

fun Actor.setHeightKeepingRatio(newHeight: Float) {
    val ratio = width / height
    height = newHeight
    width = newHeight * ratio
}
