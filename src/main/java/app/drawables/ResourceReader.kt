package app.drawables

import kX.C

internal object ResourceReader {

    /**
     * path must be relative; a full composeResources path doubles the prefix.
     */
    suspend fun readBytes(path: String): ByteArray =
        C.a(
            "composeResources/educatorsphere.composeapp.generated.resources/$path"
        )

    object FontType
    object StringType
    object DrawableType

}
