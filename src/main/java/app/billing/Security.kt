/*
 * Rebuilds an RSA public key from the base64 X.509 bytes, then checks the base64 signature over
 * signedData with SHA1withRSA.
 */
package app.billing

import android.util.Base64
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Checks a purchase's signature against the app's public key (base64 X.509, RSA).
 */
object Security {
    fun verifyPurchase(base64Key: String, signedData: String, signature: String): Boolean {
        return try {
            val key = KeyFactory.getInstance("RSA")
                .generatePublic(X509EncodedKeySpec(Base64.decode(base64Key, Base64.DEFAULT)))
            Signature.getInstance("SHA1withRSA").run {
                initVerify(key)
                // Kotlin encodes the string as UTF-8, so the signer must sign those same bytes.
                update(signedData.toByteArray())
                verify(Base64.decode(signature, Base64.DEFAULT))
            }
        } catch (e: Exception) {
            // Bad base64, a malformed key or a verify error ends here as false.
            false
        }
    }
}
