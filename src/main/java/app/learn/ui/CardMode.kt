/*
 * Pairs an integer kind with an optional LearnTest, null unless supplied.
 */
package app.learn.ui

import com.selvario.learn.LearnTest

internal data class CardMode(val kind: Int, val test: LearnTest? = null)
