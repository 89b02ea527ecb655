/*
 * Renders one person as a staff-styled card that shows the name at all times and reveals the email
 * only while the caller passes open as true. The card keeps no state of its own, so expanding or
 * collapsing it depends on the caller supplying a new open value. Card taps go to onClick, and
 * email taps go to link.
 */
package app.calendar

import K.a.d_2
import P.al_2
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.attendance.LabeledTextField
import app.design.staffCard
import app.design.staffEmpty
import com.selvario.hr.HrCard
import com.selvario.hr.HrField
import com.selvario.hr.HrListState
import com.selvario.hr.HrTeam

// ========== MY TEAM — reporting people with their details ==========

// ================= PERSON CARD =================

@Composable
private fun PersonCard(p: HrCard, open: Boolean, onClick: () -> Unit, link: (String) -> Unit) {
    // onClick is handed to the container, so a tap on the card body reports through onClick rather
    // than through link.
    staffCard(
        modifier = Modifier.fillMaxWidth(),
        onClick = onClick,
        padding = 12.dp,
    ) {
        Text(p.name, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        // When open is false the email is not composed at all, so it takes no space and cannot be
        // tapped.
        if (open) {
            // The link callback receives the raw email string, and turning it into a mail action
            // is left to the caller.
            Text(
                p.email,
                fontSize = 10.sp,
                modifier = Modifier.padding(top = 5.dp).clickable { link(p.email) },
            )
        }
    }
}
