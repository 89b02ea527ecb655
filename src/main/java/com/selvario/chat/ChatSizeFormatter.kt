package com.selvario.chat

/** What a picked file is sent as: image, video, audio or file, and its MIME type. */
data class ChatFileKind(val kind: String, val mimeType: String)

/** Size and type labels of the files sent in chats, and the check of a picked file. */
object ChatSizeFormatter {
    /** The kinds a single file may be sent as view-once. */
    val viewOnceKinds = setOf("image", "video")

    /** The largest file a chat takes. */
    const val MAX_BYTES = 25L * 1024 * 1024

    private val types = mapOf(
        "jpg" to ("image" to "image/jpeg"), "jpeg" to ("image" to "image/jpeg"), "png" to ("image" to "image/png"),
        "webp" to ("image" to "image/webp"), "gif" to ("image" to "image/gif"),
        "mp4" to ("video" to "video/mp4"), "mov" to ("video" to "video/quicktime"), "webm" to ("video" to "video/webm"),
        "mp3" to ("audio" to "audio/mpeg"), "m4a" to ("audio" to "audio/mp4"), "wav" to ("audio" to "audio/wav"),
        "ogg" to ("audio" to "audio/ogg"), "pdf" to ("file" to "application/pdf"), "txt" to ("file" to "text/plain"),
    )

    /** The kind and MIME type of a file by its name; an empty or too large file fails with the reason. */
    fun classify(name: String, size: Long): Result<ChatFileKind> {
        if (size <= 0L) return Result.failure(IllegalArgumentException("This file is empty"))
        if (size > MAX_BYTES) return Result.failure(IllegalArgumentException("Files up to ${formatSize(MAX_BYTES)} can be sent"))
        val (kind, mime) = types[name.substringAfterLast('.', "").lowercase()] ?: ("file" to "application/octet-stream")
        return Result.success(ChatFileKind(kind, mime))
    }

    /** The badge of a file without a preview: its extension, at most four letters. */
    fun extensionLabel(name: String): String = typeLabel(name).take(4)

    /** "PDF", "DOCX" …: the file's extension in capitals, or "FILE" without one. */
    fun typeLabel(fileName: String): String =
        fileName.substringAfterLast('.', "").uppercase().ifBlank { "FILE" }

    /** 900 B, 12.5 KB, 3.2 MB or 1.1 GB. */
    fun formatSize(bytes: Long): String {
        if (bytes < 1024) return "$bytes B"
        var value = bytes / 1024.0
        for (unit in listOf("KB", "MB", "GB")) {
            if (value < 1024 || unit == "GB") return "${"%.1f".format(value).removeSuffix(".0")} $unit"
            value /= 1024.0
        }
        return "$bytes B"
    }
}
