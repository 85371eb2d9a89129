package figure

// Position of a block within a rotation: di is the row offset, dj the column offset.
data class BlockMetadata(val di: Int, val dj: Int)
