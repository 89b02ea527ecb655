package app.video.controls

/**
 * Phases of one show cycle, in order from hidden through fade-out.
 */
private enum class WatermarkState {
    HIDDEN,     // 不可见
    ANIMATING_IN,  // 渐入动画中
    SHOWN,      // 完全显示
    ANIMATING_OUT  // 渐出动画中
}
