package com.weldeno.flygonetwork.ui.view

/** Told the whole code once VerificationCode has all its digits. */
interface InputCompleteListener {
    fun inputComplete(result: String)
}
