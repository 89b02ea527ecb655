package com.selvario.composemultiplatformwebview.native_.mac

import com.sun.jna.Library
import com.sun.jna.Native

/**
 * The macOS WebKit bridge of the in-house web view: a native library that only the macOS build
 * ships. Loading it fails elsewhere, and the live class then opens in the browser.
 */
interface MacWebViewNative : Library {
    companion object {
        val INSTANCE: MacWebViewNative by lazy { Native.load("MacWebViewNative", MacWebViewNative::class.java) }
    }
}
