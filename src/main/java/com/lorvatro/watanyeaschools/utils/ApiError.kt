/*
 * Turns a failed request's Throwable into a message dialog. It logs the message, then shows the
 * internet-failure text if Util.isNetworkThrowable accepts the throwable, and the generic error
 * text otherwise.
 */
package com.lorvatro.watanyeaschools.utils

import android.content.Context
import android.util.Log

import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.components.Dialogs

class ApiError {

    companion object {

        fun onError(t: Throwable, context: Context) {
            // A null message is logged as the text "null".
            Log.e("Throwable: ", t.message.toString())
            if (Util.isNetworkThrowable(t))
                onNetworkError(context)
            else {
                onOtherErrors(context)
            }
        }

        fun onNetworkError(context: Context) {
            Dialogs.showMsgDialog(context,context.resources.getString(R.string.internet_failed_msg))
        }

        fun onOtherErrors(context: Context) {
            Dialogs.showMsgDialog(context,context.resources.getString(R.string.error_msg))
        }
    }
}
