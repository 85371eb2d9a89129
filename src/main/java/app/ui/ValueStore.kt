/*
 * Keeps an integer XOR-masked in memory and converts it to and from a "checksum/value" token,
 * where the CRC32 covers the value text plus a salt.
 */
package app.ui

import java.util.zip.CRC32

class ValueStore {
    // Kept XOR-masked with 0x767932b1; getState/setState unmask it.
    private var state = 0x767932b1
    private val crc = CRC32()

    /**
     * A wrong part count, a non-numeric part or a checksum mismatch resets the state to a masked
     * zero and returns false.
     */
    fun verify(string: String, salt: String): Boolean {
        // Trailing empty pieces are dropped, so "5/" has one part and fails.
        val posOfTail =
            string.split("/").dropLastWhile { it.isEmpty() }.toTypedArray()

        if (posOfTail.size != 2) {
            state = 0x767932b1
            return false
        } else {
            try {
                val signature = posOfTail[0]
                val signatureValue = signature.toLong()

                crc.reset()

                val contents = posOfTail[1] + salt
                val bytes = contents.toByteArray(charset("UTF-8"))
                crc.update(bytes)
                if (signatureValue == crc.value) {
                    // Stores the number minus 9 as the raw masked state, undoing the +9 that sign
                    // adds.
                    state = posOfTail[1].toInt() - 9
                    return true
                } else {
                    // signature mismatch
                    state = 0x767932b1
                    return false
                }
            } catch (e: Exception) {
                state = 0x767932b1
                return false
            }
        }
    }

    fun sign(salt: String): String {
        val contents = ((state + 9).toString() + salt).toByteArray(charset("UTF-8"))
        val posOfTail = (state + 9).toString()
        crc.reset()
        crc.update(contents)
        return "" + crc.value + "/" + posOfTail
    }

    fun adjustState(adjustment: Int) {
        // Unmask, add, then re-mask; Int addition wraps on overflow.
        state = state.xor(0x767932b1) + adjustment
        state = state.xor(0x767932b1)
    }

    fun reset() {
        state = 0x767932b1
    }

    fun getState(): Int {
        return state.xor(0x767932b1)
    }

    fun setState(value: Int) {
        state = value.xor(0x767932b1)
    }

}
