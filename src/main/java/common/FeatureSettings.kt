package common

/** Switches of optional looks; none is switched on in this build, so previews stay blurred. */
object FeatureSettings {
    fun enabled(): Boolean = false
}
