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
) {
    /** Earlier data shows while the last load failed. */
    val isStale: Boolean get() = data != null && error != null
    val hasFailed: Boolean get() = error != null
}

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

// ---- teacher ----

@Serializable
data class ClassCounts(val present: Int = 0, val late: Int = 0, val absent: Int = 0, val excused: Int = 0, val unmarked: Int = 0) {
    fun unmarked(): Int = unmarked
}

@Serializable
data class DoorCode(val value: String = "", val rotates: Boolean = true, val countdown: Int? = null) {
    val code: String get() = value
}

/** A class a teacher takes: [mode] "roll" (the teacher marks) or "code" (students type the door code). */
@Serializable
data class ClassSession(
    val id: String,
    val batchId: String = "",
    val courseName: String = "",
    val topic: String = "",
    val date: String = "",
    val start: String = "",
    val end: String = "",
    val room: String = "",
    val mode: String = "roll",
    val isOpen: Boolean = false,
    val defaultMark: String = "absent",
    val note: String = "",
    val enrolled: Int = 0,
    val counts: ClassCounts = ClassCounts(),
    val doorCode: DoorCode? = null,
    val courseCode: String = "",
    val period: String = "",
    val kind: String = "",
) {
    val key: String get() = id
    val title: String get() = topic
    val subtitle: String get() = courseName
    val caption: String get() = AttendanceFormats.formatTimeRange(start, end)
    val subject: String get() = courseName
    val course: String get() = courseName
    val day: String get() = date
    val startTime: String get() = start
    val endTime: String get() = end
    val type: String get() = mode
    val isActive: Boolean get() = isOpen
    fun id(): String = id
    fun counts(): ClassCounts = counts
    fun defaultMark(): String = defaultMark
    fun attendanceOpen(): Boolean = isOpen
    fun hasStudents(): Boolean = enrolled > 0
    fun verification(): String = mode
    fun hasPartialRoll(): Boolean = false
}

/** A student on a class's roll; [status] blank while not marked, [how] "code" or "device" when not marked by hand. */
@Serializable
data class RollRow(val studentId: String, val studentName: String = "", val status: String = "", val how: String = "", val note: String = "") {
    val id: String get() = studentId
    val name: String get() = studentName
    val key: String get() = studentId
    val detail: String get() = note
    fun key(): String = studentId
}

@Serializable
data class ClassList(val date: String? = null, val sessions: List<ClassSession> = emptyList(), val message: String = "")

@Serializable
data class ClassDetail(val session: ClassSession? = null, val rows: List<RollRow> = emptyList())

@Serializable
data class Batch(val id: String, val name: String = "") {
    fun id(): String = id
}

@Serializable
data class Batches(val batches: List<Batch> = emptyList())

@Serializable
data class NewClass(val kind: String, val batchId: String, val day: String, val start: String, val end: String, val topic: String, val room: String, val mode: String)

@Serializable
data class NoteInput(val note: String)

@Serializable
data class MarkInput(val studentId: String, val status: String)
