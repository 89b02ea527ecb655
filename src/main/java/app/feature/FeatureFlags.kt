package app.feature

/** Whether the dashboard shows SECONDARY_FEATURE sections; the server decides by sending them. */
fun isSecondaryFeatureEnabled(): Boolean = true
