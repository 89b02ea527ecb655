/*
 * Implements NavEvents.Callback, keeping a StatusRefresher and a BottomSheetHost as private
 * constructor state.
 */
package com.selvario

import app.navigation.NavEvents.Callback
import app.home.notifications.BottomSheetHost
import app.status.StatusRefresher

class AppNavCallback(private val refresher: StatusRefresher, private val sheet: BottomSheetHost) : Callback
