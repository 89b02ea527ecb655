/*
 * Four visibility phases, two of them in-between animation states.
 */
package app.videoviewer.components

enum class VisibilityState {
	HIDDEN,
	ANIMATING_IN,
	SHOWN,
	ANIMATING_OUT,
}
