package app.hls

import java.lang.management.ManagementFactory
import runtime.HardwareClass
import runtime.RuntimeInfo

/**
 * Selects an appropriate [VideoQuality] rendering tier based on platform
 * capabilities and master playlist metadata.
 *
 * No cloud or telemetry involvement — all decisions are local.
 */
object RenderTierSelector {

    /**
     * Determines the best [VideoQuality] tier for this device.
     *
     * Detection order:
     * 1. Explicit JVM property `saral.video.tier`, matched against the tier label ignoring case
     * 2. Otherwise HIGH, except on [HardwareClass.NativeProfiled], where the tier
     *    follows the processor count and total RAM
     *
     * The result is cached for the session.
     */
    val tier: VideoQuality by lazy {
        // Runs once, on first access, so the log line appears once per process.
        detectTier().also { quality ->
            val ram = "%.1f".format(getTotalMemoryGb())
            println("[VideoRender] tier=${quality.label} (max ${quality.maxWidth}x${quality.maxHeight}, ${getProcessorCount()} cores, ${ram} GB RAM)")
        }
    }

    /**
     * Returns the target (width, height) that fits within this tier while
     * preserving the aspect ratio of the source at [srcW] x [srcH].
     *
     * Dimensions are always even (H.264/H.265 requirement).
     */
    fun scaleToFit(srcW: Int, srcH: Int, q: VideoQuality = tier): Pair<Int, Int> {
        // Non-positive sizes come back unchanged.
        if (srcW <= 0 || srcH <= 0) return srcW to srcH
        val scale = minOf(
            1.0,
            minOf(
                q.maxWidth.toDouble() / srcW,
                q.maxHeight.toDouble() / srcH,
            ),
        )
        // Sources that already fit come back unchanged and are never upscaled.
        if (scale >= 1.0) return srcW to srcH

        // Clears the lowest bit to round down to even, with 2 as the floor, e.g. 1081 gives 1080
        // and 1 gives 2.
        fun even(v: Int): Int = (v and 1.inv()).coerceAtLeast(2)
        // With a tier of 1920x1920 and a source of 3840x2160, the scale is 0.5, giving 1920x1080.
        val w = even((srcW * scale).toInt())
        val h = even((srcH * scale).toInt())
        return w to h
    }

    /**
     * Parses the resolution from a master playlist stream-info attribute
     * (e.g., "RESOLUTION=1920x1080") or a quality label (e.g., "1080p").
     *
     * Returns the height (p) or null.
     */
    fun parseResolution(attr: String): Int? {
        // Try "WxH" format (RESOLUTION=1920x1080)
        val resRegex = """(\d{3,4})\s*[xX]\s*(\d{3,4})""".toRegex()
        // The WxH form is tried first, so "1280x720 (1080p)" yields 720. Only the height group is
        // returned.
        val resMatch = resRegex.find(attr)
        if (resMatch != null) {
            return resMatch.groupValues[2].toIntOrNull()
        }
        // Try "XXXXp" format (1080p, 720p)
        val pRegex = """(\d{3,4})\s*[pP]""".toRegex()
        val pMatch = pRegex.find(attr)
        if (pMatch != null) {
            // "720p" yields 720. Each number must have 3 or 4 digits.
            return pMatch.groupValues[1].toIntOrNull()
        }
        return null
    }

    private fun detectTier(): VideoQuality {
        // A value that matches no label falls through to normal detection instead of failing.
        System.getProperty("saral.video.tier")?.let { raw ->
            VideoQuality.entries.find { it.label.equals(raw, ignoreCase = true) }
                ?.let { return it }
        }

        // Only this hardware class is profiled; every other one gets HIGH.
        if (RuntimeInfo.hardwareClass() != HardwareClass.NativeProfiled) return VideoQuality.HIGH

        val pc = getProcessorCount()
        val ram = getTotalMemoryGb()

        return when {
            // Either limit alone lowers the tier. For example, 8 cores with 8 GB gives MID, and 8
            // cores with 16 GB gives HIGH.
            pc <= 4 || ram <= 6.5 -> VideoQuality.LOW
            pc <= 6 || ram <= 10.5 -> VideoQuality.MID
            else -> VideoQuality.HIGH
        }
    }

    private fun getProcessorCount(): Int = Runtime.getRuntime().availableProcessors()

    private fun getTotalMemoryGb(): Double {
        return try {
            val mbean = ManagementFactory.getOperatingSystemMXBean()
                as? com.sun.management.OperatingSystemMXBean
            // Bytes divided by 2^30. When the bean is unavailable, 16.0 is assumed, so RAM never
            // lowers the tier and only the core count decides.
            mbean?.let { it.getTotalMemorySize() / (1024.0 * 1024.0 * 1024.0) } ?: 16.0
        } catch (_: Throwable) {
            16.0
        }
    }
}
