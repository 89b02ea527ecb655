/*
 * Two scaling modes; the player factory passes FIT in every branch.
 */
package app.platform

enum class ContentScale {
    FIT, FILL
}
