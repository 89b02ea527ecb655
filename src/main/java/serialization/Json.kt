package serialization

import kotlinx.serialization.json.Json
import network.apiJson

/** The app's one JSON setup (network.apiJson), under the name the image warm-up reads. */
val json: Json get() = apiJson
