package com.selvario.hr

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A load of the staff pages: the data once read, and whether it is loading, failed or saved from before. */
data class HrListState<T>(
    val data: T? = null,
    val loading: Boolean = false,
    val failed: Boolean = false,
    val errorMessage: String? = null,
    val stale: Boolean = false,
    val onboardingPending: Boolean = false,
) {
    val value: T? get() = data
    val isError: Boolean get() = failed
    @get:JvmName("loadingNow") val isLoading: Boolean get() = loading
    val isRefreshing: Boolean get() = loading
    val isStale: Boolean get() = stale

    fun a(): T? = data
    fun c(): Boolean = failed
    fun f(): String? = errorMessage
    fun value(): T? = data
    fun hasError(): Boolean = failed
    fun errorMessage(): String? = errorMessage
    fun isLoading(): Boolean = loading
    fun stale(): Boolean = stale
}

/** A named thing of the employee record (department, designation, location, manager). */
@Serializable
data class HrLabel(val name: String = "") {
    fun text(): String = name
}

@Serializable
data class HrContact(val name: String = "", val relation: String = "", val phone: String = "") {
    fun a(): String = name
    fun c(): String = phone
}

@Serializable
data class HrPersonal(
    val gender: String = "",
    @SerialName("dob") val dateOfBirth: String = "",
    val maritalStatus: String = "",
    val bloodGroup: String = "",
    val nationality: String = "",
    @SerialName("fatherName") val father: String = "",
    @SerialName("motherName") val mother: String = "",
    @SerialName("grandfatherName") val grandfather: String = "",
    @SerialName("spouseName") val spouse: String = "",
    val personalEmail: String = "",
    val permanentAddress: String = "",
    val currentAddress: String = "",
) {
    fun a(): String = gender
    fun b(): String = dateOfBirth
    fun c(): String = maritalStatus
    fun d(): String = bloodGroup
    fun e(): String = nationality
    fun f(): String = father
    fun g(): String = mother
    fun h(): String = grandfather
    fun i(): String = spouse
    fun j(): String = personalEmail
    fun k(): String = permanentAddress
    fun l(): String = currentAddress
}

@Serializable
data class HrEmployee(
    val id: String = "",
    @SerialName("name") val fullName: String = "",
    val nickname: String = "",
    @SerialName("department") val departmentLabel: HrLabel? = null,
    @SerialName("designation") val designationLabel: HrLabel? = null,
    @SerialName("manager") val managerLabel: HrLabel? = null,
    @SerialName("location") val locationLabel: HrLabel? = null,
    @SerialName("employeeCode") val code: String = "",
    @SerialName("employmentStatus") val employment: String = "",
    @SerialName("noticeStatus") val notice: String = "",
    val role: String = "",
    val fullTime: Boolean = true,
    val joinDate: String = "",
    val joinTime: String = "",
    val stage: String = "",
    val probationEnd: String = "",
    val contractEnd: String = "",
    val workplace: String = "",
    val phone: String = "",
    val email: String = "",
    val emergencyContacts: List<HrContact> = emptyList(),
    val personal: HrPersonal = HrPersonal(),
    val bankAccount: String = "",
    val idNumbers: String = "",
) {
    fun a(): String = id
    fun d(): String = fullName
    fun e(): String = nickname
    fun s(): HrPersonal = personal
    fun t(): List<HrContact> = emergencyContacts
    fun name(): String = fullName
    fun department(): HrLabel? = departmentLabel
    fun designation(): HrLabel? = designationLabel
    fun manager(): HrLabel? = managerLabel
    fun location(): HrLabel? = locationLabel
    fun employeeCode(): String = code
    fun employmentStatus(): String = employment
    fun noticeStatus(): String = notice
}

/** A profile field the user may ask to change; [flag] says how ("direct" changes at once). */
@Serializable
data class HrField(val key: String, val label: String = "", val flag: String = "", val details: String = "", val message: String = "")

/** The signed-in employee's work profile. */
@Serializable
data class HrMe(
    val employee: HrEmployee = HrEmployee(),
    val fields: List<HrField> = emptyList(),
    val canEdit: Boolean = false,
    val canRequestChanges: Boolean = false,
    val reportCount: Int = 0,
) {
    fun a(): HrEmployee = employee
}

/** New bank details; the ones on file are never sent to the app. */
@Serializable
data class HrBankInput(val bankName: String, val branchName: String, val accountHolderName: String, val accountNumber: String)

/** The profile change the user asks for: only what differs from the record is set. */
@Serializable
data class HrChange(
    val fullName: String? = null,
    val nickname: String? = null,
    val phone: String? = null,
    val email: String? = null,
    val personal: Map<String, String>? = null,
    val emergencyContacts: List<HrContact>? = null,
    val bank: HrBankInput? = null,
)

/** What became of a change: the fields [applied] at once and the [request] for the rest. */
@Serializable
data class HrChangeAnswer(val request: HrRequest? = null, val applied: List<String> = emptyList())

@Serializable
data class HrStep(val name: String = "", val role: String = "")

@Serializable
data class HrTrail(val action: String = "", val actor: String = "", val onBehalfOf: String = "", val comment: String = "", val time: String = "")

/** A request (a profile change, a leave …) with its approval steps and what happened to it. */
@Serializable
data class HrRequest(
    val id: String,
    val title: String = "",
    val typeLabel: String = "",
    val kind: String = "",
    val details: String = "",
    val state: String = "pending",
    val requesterName: String = "",
    val approverName: String = "",
    val askedAt: String = "",
    val failure: String = "",
    val steps: List<HrStep> = emptyList(),
    val currentStep: Int = 0,
    val trail: List<HrTrail> = emptyList(),
    val canDecide: Boolean = false,
    val canTakeBack: Boolean = false,
) {
    val status: String get() = state
    val isPending: Boolean get() = state == "pending"
    val isLeave: Boolean get() = kind == "leave"
    val createdAt: String get() = askedAt
    val name: String get() = requesterName
    val fallbackName: String get() = typeLabel
}

@Serializable
data class HrRequests(val items: List<HrRequest> = emptyList())

/** A member of the user's team as the team page shows them. */
@Serializable
data class HrCard(
    val id: String,
    val name: String = "",
    val email: String = "",
    val phone: String = "",
    val role: String = "",
    val team: String = "",
    val location: String = "",
    val joinDate: String = "",
)

/** The user's lead, the people the user leads and the people beside the user. */
@Serializable
data class HrTeam(val lead: HrCard? = null, val reports: List<HrCard> = emptyList(), val mates: List<HrCard> = emptyList()) {
    val members: List<HrCard> get() = listOfNotNull(lead) + reports + mates
    val isEmpty: Boolean get() = members.isEmpty()
}

/** A document the office keeps for the user (citizenship, contract, licences) with its expiry state. */
@Serializable
data class HrDocument(
    val id: String,
    val key: String = "",
    val title: String = "",
    val name: String = "",
    val description: String = "",
    val date: String = "",
    val status: String = "",
    val mimeType: String = "",
    val checked: Boolean = false,
    val removable: Boolean = false,
)

@Serializable
data class HrDocuments(val items: List<HrDocument> = emptyList()) {
    fun items(): List<HrDocument> = items
}

/** A link to a file on the server. */
@Serializable
data class HrLink(val url: String = "")

/** The days a team report covers, both included. */
data class HrRange(val from: String, val to: String)

/** The team report as the server writes it. */
@Serializable
data class HrReportText(val text: String = "")

/** Why the server made no team report: its status [code] (0 unreachable) and message. */
data class HrProblem(val code: Int, val text: String?) {
    fun message(): String = text ?: "The report could not be made. Try again."
}

/** What asking for the team's report gave: [HrActions.Report] or [Failed]. */
sealed interface HrShared

/** No report: [problem] says why. */
data class Failed(val problem: HrProblem) : HrShared
