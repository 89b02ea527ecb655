package logging

/** The one app log, under the name MainContent imports. */
typealias AppLog = diagnostics.AppLog
