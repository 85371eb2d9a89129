/*
 * One rotation's size in blocks and block positions, in block order.
 */
package figure

data class RotationMetadata(val width: Int, val height: Int, val blocksMetadata: Array<BlockMetadata>)
