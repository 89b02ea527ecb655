package enroll

import com.selvario.staff.EnrollAnswer
import com.selvario.staff.MeetingStart

/** What a staff-tools call to the server came to. */
sealed class EnrollResult {
    /** [answer] is the new enrolment, [start] the class meeting's links; each only where the call gives one. */
    data class EnrollSuccess(val answer: EnrollAnswer? = null, val start: MeetingStart? = null) : EnrollResult()

    data class EnrollFailure(val message: String?, val code: String? = null) : EnrollResult()
}
