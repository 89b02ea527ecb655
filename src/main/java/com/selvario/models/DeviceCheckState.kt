package com.selvario.models

/** Whether this device has been checked against the institute's monitoring policy yet. */
enum class DeviceCheckState {
    NOT_CHECKED,
    PASSED,
    FAILED,
}
