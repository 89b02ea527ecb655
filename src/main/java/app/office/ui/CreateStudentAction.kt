/*
 * Builds a student from the contact's id, name and phone and stores it in the holder, replacing
 * any earlier value.
 */
package app.office.ui

import androidx.compose.runtime.MutableState
import com.selvario.chat.ChatContact
import com.selvario.chat.office.WaStudent

internal class CreateStudentAction(
    private val contact: ChatContact,
    private val studentHolder: MutableState<WaStudent?>,
) : () -> Unit {
    override fun invoke() {
        val resultHolder = studentHolder
        resultHolder.value = WaStudent(id = contact.id, name = contact.name, phone = contact.phone)
    }
}
