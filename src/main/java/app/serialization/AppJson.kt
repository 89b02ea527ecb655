package app.serialization

import kotlinx.serialization.json.Json
import network.apiJson

/** The app's one JSON setup (network.apiJson), under the name the dashboard encodes with. */
val appJson: Json get() = apiJson
