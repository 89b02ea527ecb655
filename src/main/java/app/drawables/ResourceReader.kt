/*
 * Loads resource bytes by path under the generated resources directory, and declares three
 * member-less objects.
 */
package app.drawables

import org.jetbrains.compose.resources.readResourceBytes

internal object ResourceReader {

    suspend fun readBytes(path: String): ByteArray =
        readResourceBytes(
            "composeResources/educatorsphere.composeapp.generated.resources/$path"
        )

    object FontType
    object StringType
    object DrawableType

}
