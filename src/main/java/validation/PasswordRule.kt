package validation

import app.conditions.Condition
import app.conditions.ConditionLabel

/** The message of one password rule. */
data class RuleMessage(override val text: String) : ConditionLabel

/** A password rule, shown as a row of the create-password checklist. */
data class PasswordRule(
    val isValid: Boolean,
    val ruleMessage: RuleMessage,
) : Condition {
    override val isMet: Boolean get() = isValid
    override val label: ConditionLabel get() = ruleMessage
}
