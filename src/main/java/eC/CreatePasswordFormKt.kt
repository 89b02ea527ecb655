/*
 * Shows a password input above a checklist of two password rules, as used when a password is being
 * created. The caller owns the password text, the change handler and both pass/fail flags, and
 * this form does no checking of its own. It only turns the flags into PasswordRule entries and
 * hands them to ConditionChecker.
 */
package eC

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import app.resources.Res
import app.resources.password
import com.selvario.components.edittext.SEditText
import conditions.ConditionChecker
import org.jetbrains.compose.resources.stringResource
import validation.PasswordRule
import validation.RuleMessage

@Composable
fun CreatePasswordForm(
    modifier: Modifier = Modifier,
    isValidCharacterLength: Boolean = false,
    isValidSpecialCharacter: Boolean = false,
    password: String = "",
    label: String = stringResource(Res.string.password),
    onPasswordValueChange: (String) -> Unit = ::ignorePasswordChange,
) {
    // Keyed on both flags, so the rule list is rebuilt only when either flag changes and not on
    // each keystroke.
    val passwordRules by remember(isValidCharacterLength, isValidSpecialCharacter) {
        derivedStateOf { buildPasswordRules(isValidCharacterLength, isValidSpecialCharacter) }
    }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        SEditText(
            value = password,
            label = label,
            keyboard = KeyboardType.Password,
            onValueChange = onPasswordValueChange,
        )
        ConditionChecker(
            passwordRules,
        )
    }
}

/**
 * Default handler that does nothing, so typed text is dropped unless the caller passes its own
 * handler.
 */
private fun ignorePasswordChange(password: String) {
}

/**
 * Always builds the length rule first and the special-character rule second, and both messages are
 * fixed English text rather than string resources.
 */
private fun buildPasswordRules(
    isValidCharacterLength: Boolean,
    isValidSpecialCharacter: Boolean,
) = listOf(
    PasswordRule(
        isValid = isValidCharacterLength,
        ruleMessage = RuleMessage("Password must be at least 8 characters")
    ),
    PasswordRule(
        isValid = isValidSpecialCharacter,
        ruleMessage = RuleMessage("Password must contain at least one special character (!@~#$%^&*()_+-)")
    ),
)
