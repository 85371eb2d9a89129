/*
 * On creation it starts AndroidLauncher and finishes itself, so going back from the game does not
 * return here.
 */
package io.github.teldenia.tritbits

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

@SuppressLint("CustomSplashScreen")
class SplashScreenActivity : AppCompatActivity() {
    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(this, AndroidLauncher::class.java))
        finish()
    }
}
