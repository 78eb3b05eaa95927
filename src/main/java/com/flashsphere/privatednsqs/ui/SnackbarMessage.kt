package com.flashsphere.privatednsqs.ui

import android.os.Parcelable

/** A message the main screen shows in its snackbar: the string resource [messageRes]. */
interface SnackbarMessage : Parcelable {
    val messageRes: Int
}
