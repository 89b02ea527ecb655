package com.selvario.attendance

import kotlinx.serialization.Serializable

/** What the signed-in user may do with attendance. */
@Serializable
data class AttCan(
    /** A student whose classes are counted. */
    val isMine: Boolean = false,
    /** Makes and marks classes (a teacher). */
    val isMarking: Boolean = false,
    /** Sees the counts of classes without marking them. */
    val isCounted: Boolean = false,
    /** Staff whose own days are kept (check-in, check-out, leave). */
    val isOther: Boolean = false,
    /** Decides the leave and corrections of a team. */
    val isTeam: Boolean = false,
    val canMark: Boolean = false,
    /** The office, not the teachers, keeps class attendance. */
    val officeKeeps: Boolean = false,
    val isEnabled: Boolean = true,
) {
    fun canMark(): Boolean = canMark
}

/** Attendance at the institute for this user; [isOn] false when the user has no part in it. */
@Serializable
data class AttStatus(
    val isOn: Boolean = false,
    /** The institute uses class attendance. */
    val used: Boolean = false,
    val active: Boolean = false,
    val isPresent: Boolean = false,
    val can: AttCan = AttCan(),
    val zone: String = "",
) {
    fun can(): AttCan = can
}

/** A loaded value: [data] stays while a reload runs or after it fails. */
data class AttLoad<out T>(
    val data: T? = null,
    val loading: Boolean = false,
    val error: String? = null,
)

// ---- student ----

@Serializable
data class ClassTally(
    val total: Int = 0,
    val present: Int = 0,
    val late: Int = 0,
    val absent: Int = 0,
    val excused: Int = 0,
    /** Present or late of all counted, 0..1. */
    val rate: Double = 0.0,
)

@Serializable
data class MyClass(
    val id: String,
    val title: String = "",
    val course: String = "",
    val date: String = "",
    val start: String = "",
    val end: String = "",
    /** present, late, absent, excused, or blank while not marked. */
    val status: String = "",
) {
    fun id(): String = id
}

@Serializable
data class LiveClass(
    val id: String,
    val title: String = "",
    val date: String = "",
    val stayedMinutes: Int = 0,
    val ended: Boolean = false,
    val status: String = "",
) {
    fun id(): String = id
}

@Serializable
data class BatchTally(
    val id: String,
    val name: String = "",
    val tally: ClassTally = ClassTally(),
)

@Serializable
data class MyClasses(
    /** A class of the student takes codes now. */
    val isOpen: Boolean = false,
    val classes: List<MyClass> = emptyList(),
    val live: List<LiveClass> = emptyList(),
    val batches: List<BatchTally> = emptyList(),
    val total: ClassTally = ClassTally(),
    /** Minutes of a live class that count the student present. */
    val liveMinutes: Int = 0,
) {
    fun tally(): ClassTally = total

    fun details(): Int = liveMinutes
}

/** The student's side: [other] names why classes are not counted for this user, if so. */
data class StudentInfo(
    val other: String? = null,
    val classes: AttLoad<MyClasses> = AttLoad(),
)

// ---- staff ----

@Serializable
data class AttToday(
    /** The zone the times are shown in. */
    val name: String = "",
    val checkIn: String? = null,
    val checkOut: String? = null,
    val status: String? = null,
)

@Serializable
data class AttMonth(val title: String = "", val present: Int = 0, val late: Int = 0, val absent: Int = 0, val leave: Int = 0)

@Serializable
data class AttDay(
    val date: String,
    val checkIn: String? = null,
    val checkOut: String? = null,
    val status: String = "",
    val note: String = "",
)

@Serializable
data class LeaveType(val id: String, val name: String = "")

@Serializable
data class LeaveBalance(
    val typeId: String,
    val name: String = "",
    val total: Double = 0.0,
    val taken: Double = 0.0,
    val left: Double = 0.0,
)

@Serializable
data class LeaveRequest(
    val id: String,
    val staffName: String = "",
    val typeName: String = "",
    val from: String = "",
    val to: String = "",
    val days: Double = 0.0,
    val reason: String = "",
    /** pending, approved, declined, cancelled */
    val status: String = "",
    val note: String = "",
)

@Serializable
data class ReqPunch(val time: String, val kind: String)

@Serializable
data class AttRequest(
    val id: String,
    val staffId: String = "",
    val staffName: String = "",
    val day: String = "",
    val punches: List<ReqPunch> = emptyList(),
    val reason: String = "",
    val status: String = "",
    val note: String = "",
)

@Serializable
data class AttMe(
    val name: String = "",
    val day: AttToday? = null,
    val month: AttMonth = AttMonth(),
    val days: List<AttDay> = emptyList(),
    val types: List<LeaveType> = emptyList(),
    val balances: List<LeaveBalance> = emptyList(),
    val leave: List<LeaveRequest> = emptyList(),
    val requests: List<AttRequest> = emptyList(),
)

/** The team's requests waiting for the manager. */
@Serializable
data class TeamRequests(
    val leave: List<LeaveRequest> = emptyList(),
    val corrections: List<AttRequest> = emptyList(),
    val userId: String = "",
) {
    val waiting: Int get() = leave.size + corrections.size
}

@Serializable
data class CorrectionInput(val day: String, val punches: List<ReqPunch>, val reason: String)

@Suppress("PropertyName")
@Serializable
data class LeaveInput(
    val type_id: String,
    val from: String,
    val to: String,
    val after_half: String,
    val until_half: String,
    val reason: String,
)

@Serializable
data class CodeAnswer(val ok: Boolean = false, val message: String = "")

@Serializable
data class Decision(val approve: Boolean, val note: String)
