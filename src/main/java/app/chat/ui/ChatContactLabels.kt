package app.chat.ui

import com.selvario.chat.ChatContact

object ChatContactLabels {
    /** Section heading above the contact list. */
    fun sectionTitle(privileged: Boolean, searching: Boolean): String = when {
        // Searching is checked first, so a privileged user who searches also sees "Results".
        searching -> "Results"
        privileged -> "Recent and new"
        else -> "Your teachers"
    }

    /** Is this role a privileged one (admin / instructor / content uploader)? */
    fun isPrivilegedRole(role: String?): Boolean =
        role == "admin" || role == "instructor" || role == "content_uploader"

    /** Empty-state copy for the contact list. */
    fun emptyStateMessage(privileged: Boolean, searching: Boolean): String = when {
        // The non-privileged cases come first. The last branch is a privileged user who is not
        // searching.
        !privileged && searching -> "Nobody found. You can find students who share a course with you, by the start of their name."
        !privileged -> "There is nobody you can message here yet. Your teachers show up once you join their course."
        searching -> "Nobody found. Try another name or number."
        else -> "Type a name to find a student or a teacher."
    }

    /** Subtitle line under the contact name: the contact's detail line, optionally prefixed
     *  with their role ("Student", "Teacher", "Office"). */
    fun contactSubtitle(contact: ChatContact, withRole: Boolean): String {
        // A non-blank g() becomes the only part. Otherwise every item of e() is joined with " · ".
        val parts = contact.g()?.takeIf { it.isNotBlank() }?.let { listOf(it) }
            ?: contact.e()
        val trail = parts.joinToString(" · ")
        // Without a role, an empty detail line becomes "Classmate" for students and stays empty
        // for everyone else.
        if (!withRole) return trail.ifBlank {
            when (contact.d()) { "student" -> "Classmate"; else -> "" }
        }
        val rel = when (contact.d()) {
            "student" -> "Student"
            "teacher" -> "Teacher"
            "staff" -> "Office"
            else -> ""
        }
        // Blank parts drop out, so no separator dangles: a teacher with no detail gives just
        // "Teacher".
        return listOf(rel, trail).filter { it.isNotBlank() }.joinToString(" · ")
    }
}
