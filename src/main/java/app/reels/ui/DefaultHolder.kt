/*
 * Declares an empty private singleton that holds no state and defines no members.
 */
package app.reels.ui

private object DefaultHolder
