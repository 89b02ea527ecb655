package com.selvario

import aM.D
import aM.J_2
import ax.e_2
import j.ap_2

/**
 * A single object instance serves every scope passed to a.
 */
object ElapsedTimeSync : D {
    override suspend fun a(scope: J_2) = ap_2.a(scope) { ignoreTap(it) }
    private fun ignoreTap(position: e_2) {}
}
