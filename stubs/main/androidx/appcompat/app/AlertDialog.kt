// Stand-in for AndroidX appcompat's androidx.appcompat.app.AlertDialog: its Builder hands on to
// android.app.AlertDialog.Builder (the library is not served here).
package androidx.appcompat.app

import android.content.Context
import android.content.DialogInterface

class AlertDialog private constructor() {
    class Builder(context: Context) {
        private val builder = android.app.AlertDialog.Builder(context)

        fun setMessage(messageId: Int): Builder {
            builder.setMessage(messageId)
            return this
        }

        fun setPositiveButton(textId: Int, listener: DialogInterface.OnClickListener?): Builder {
            builder.setPositiveButton(textId, listener)
            return this
        }

        fun show(): android.app.AlertDialog = builder.show()
    }
}
