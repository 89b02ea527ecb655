package app.dashboard.component

/** Whether the dashboard shows PRIMARY_FEATURE sections; the server decides by sending them. */
fun isPrimaryFeatureEnabled(): Boolean = true
