package storage

import java.io.File
import java.util.Properties

/**
 * The app's small key/value store: one properties file in the app's folder, named by [init].
 * Every change is written through at once.
 */
object FileStorage {

    private val values = Properties()
    private var file: File? = null

    @Synchronized
    fun init(name: String, dir: File = File(System.getProperty("user.home"), ".SelvaRio")) {
        dir.mkdirs()
        val target = File(dir, "$name.properties")
        values.clear()
        if (target.isFile) target.inputStream().use { values.load(it) }
        file = target
    }

    @Synchronized
    fun getString(key: String): String? = values.getProperty(key)

    @Synchronized
    fun putString(key: String, value: String) {
        values.setProperty(key, value)
        save()
    }

    @Synchronized
    fun remove(key: String) {
        values.remove(key)
        save()
    }

    private fun save() {
        val target = file ?: return
        target.outputStream().use { values.store(it, null) }
    }
}
