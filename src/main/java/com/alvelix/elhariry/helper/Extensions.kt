package com.alvelix.elhariry.helper

import android.content.Context
import android.provider.Settings
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment

/** True when developer options are turned on in the system settings. */
fun Context.isDeveloperOptionsEnabled(): Boolean =
    Settings.Global.getInt(contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0

/** Runs [onBack] on Back for as long as this fragment's view lives. */
fun Fragment.onBackPressed(onBack: () -> Unit) {
    requireActivity().onBackPressedDispatcher.addCallback(
        viewLifecycleOwner,
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = onBack()
        }
    )
}

fun View.hide() {
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}
