package services

import com.selvario.models.DeviceCheckState
import com.selvario.models.MonitoringPolicy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import network.AuthApi
import network.EnrollResult

/**
 * The institute's monitoring policy for this device. It is asked for once when the service is
 * made: [deviceCheckState] becomes PASSED with the answer in [policy], or FAILED when none came.
 */
class PolicyService(private val api: AuthApi) {

    private val _policy = MutableStateFlow<MonitoringPolicy?>(null)
    val policy: StateFlow<MonitoringPolicy?> = _policy.asStateFlow()

    private val _deviceCheckState = MutableStateFlow(DeviceCheckState.NOT_CHECKED)
    val deviceCheckState: StateFlow<DeviceCheckState> = _deviceCheckState.asStateFlow()

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    init {
        scope.launch {
            val result = api.policy()
            val answer = (result as? EnrollResult.Success)?.data
            _policy.value = answer
            _deviceCheckState.value = if (answer != null) DeviceCheckState.PASSED else DeviceCheckState.FAILED
        }
    }
}
