/*
 * Models a byte load as Loading, Ready with bytes, or Failed.
 */
package notice

private sealed interface LoadState {
    data object Loading : LoadState
    data class Ready(val bytes: ByteArray) : LoadState
    data object Failed : LoadState
}
