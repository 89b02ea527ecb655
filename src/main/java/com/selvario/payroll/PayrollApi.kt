/*
 * Wraps each payroll endpoint as a suspend call whose response passes through call, so every
 * method returns an EnrollResult instead of throwing. The paths are relative, so the base address
 * comes from the client passed in.
 */
package com.selvario.payroll

import courses.api.call
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import network.EnrollResult

/** The pay calls to the institute's server for the signed-in staff member. */
class PayrollApi(private val client: HttpClient) {

    suspend fun status(): EnrollResult<PayStatus> = call { client.get("api/payroll/status") }

    /**
     * Page and size go as query parameters. The caller chooses the numbering, and PayrollViewModel
     * starts at 1.
     */
    suspend fun paySlips(page: Int, size: Int): EnrollResult<PaySlipPage> = call {
        client.get("api/payroll/payslips") {
            parameter("page", page)
            parameter("size", size)
        }
    }

    suspend fun paySlip(id: String): EnrollResult<PaySlip> = call { client.get("api/payroll/payslips/$id") }

    suspend fun paySlipPdf(id: String): EnrollResult<PayLink> = call { client.get("api/payroll/payslips/$id/pdf") }

    /**
     * A null month sends no month parameter at all, so the server picks the month.
     */
    suspend fun incentive(month: String?): EnrollResult<PayMonth> = call {
        client.get("api/payroll/incentive") { month?.let { parameter("month", it) } }
    }

    suspend fun teaching(month: String?): EnrollResult<PayMonth> = call {
        client.get("api/payroll/teaching") { month?.let { parameter("month", it) } }
    }

    suspend fun advances(): EnrollResult<PayAdvances> = call { client.get("api/payroll/advances") }
}
