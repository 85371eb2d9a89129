/*
 * Reads and writes one boolean, NO_ADS, in the private premium preferences file; it is false until
 * it is first written.
 */
package app.game

import android.content.Context

/**
 * The premium (no-ads) flag, kept in SharedPreferences.
 */
class ConsentFlagStore(context: Context) {
    private val preferences = context.getSharedPreferences("premium", Context.MODE_PRIVATE)

    fun hasFlag(): Boolean = preferences.getBoolean("NO_ADS", false)

    fun setFlag(value: Boolean) {
        preferences.edit().putBoolean("NO_ADS", value).apply()
    }
}
