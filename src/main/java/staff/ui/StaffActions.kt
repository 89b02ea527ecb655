package staff.ui

/**
 * The navigation handlers the section composables need.
 */
class StaffActions(
  val back: () -> Unit,
  val go: (String, String?, String?) -> Unit,
  val openCourse: (String, Boolean) -> Unit,
  val openPhoto: (String) -> Unit,
  val openPaper: (String) -> Unit = {},
)
