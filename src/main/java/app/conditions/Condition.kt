package app.conditions

/** One row of conditions.ConditionChecker: whether it is met, and its text. */
interface Condition {
    val isMet: Boolean
    val label: ConditionLabel
}

/** The text a condition row shows. */
interface ConditionLabel {
    val text: String
}
