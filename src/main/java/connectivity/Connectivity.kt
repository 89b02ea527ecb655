package connectivity

import java.net.NetworkInterface

/** Whether this computer has a network connection at all (an interface that is up, not loopback). */
object Connectivity {

    val isAvailable: Boolean
        get() = runCatching {
            NetworkInterface.getNetworkInterfaces().toList().any { it.isUp && !it.isLoopback }
        }.getOrDefault(false)
}
