package media

import java.lang.management.ManagementFactory

/**
 * What this computer offers for drawing and playing video: processor cores and memory.
 */
data class DeviceProfile(val cores: Int, val memoryGb: Double) {

    /** Few cores or little memory: a computer that the full effects would slow down. */
    val isWeak: Boolean get() = cores <= 2 || memoryGb < 4.0

    companion object {
        @Volatile
        private var last: DeviceProfile? = null

        fun detect(): DeviceProfile {
            val memory = runCatching {
                (ManagementFactory.getOperatingSystemMXBean() as? com.sun.management.OperatingSystemMXBean)
                    ?.totalMemorySize?.let { it / (1024.0 * 1024.0 * 1024.0) }
            }.getOrNull() ?: 16.0
            return DeviceProfile(Runtime.getRuntime().availableProcessors(), memory).also { last = it }
        }

        fun describe(): String = last?.let { "cores=${it.cores} memory=${"%.1f".format(it.memoryGb)} GB" } ?: "not detected"
    }
}
