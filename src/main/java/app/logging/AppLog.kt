package app.logging

/** The one app log, under the name the video code imports. */
typealias AppLog = diagnostics.AppLog
