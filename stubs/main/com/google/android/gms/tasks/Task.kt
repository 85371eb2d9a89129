// Stand-in for Play services' com.google.android.gms.tasks.Task, the result type of Play In-App
// Review calls (the library is not served here). A task completes once with its result;
// listeners run on the main thread after completion.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper

class Task<T> {
    private val handler = Handler(Looper.getMainLooper())
    private val listeners = ArrayList<OnCompleteListener<T>>()
    private var complete = false
    private var value: T? = null

    val isSuccessful: Boolean
        get() = complete

    @Suppress("UNCHECKED_CAST")
    val result: T
        get() = value as T

    @Synchronized
    fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> {
        if (complete) handler.post { listener.onComplete(this) } else listeners.add(listener)
        return this
    }

    /** Called by the stand-ins that produce the task. */
    @Synchronized
    internal fun finish(result: T) {
        value = result
        complete = true
        for (listener in listeners) handler.post { listener.onComplete(this) }
        listeners.clear()
    }
}

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}
