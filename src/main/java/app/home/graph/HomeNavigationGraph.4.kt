package app.home.graph

import androidx.navigation.NavController
import com.selvario.chat.ChatController.ChatControllerHolder
import java.util.Locale

object HomeNavigationGraph {

    // Stores the chosen option in lower case and leaves the screen.
    private fun selectOption(navController: NavController, option: String) {
        val selection = ChatControllerHolder.selectedOption()
        // Locale.ROOT keeps the lower-casing independent of the device language. Under a Turkish
        // locale, "TITLE" would become "tıtle" with a dotless i. The value is stored before
        // popping, so it is already set when this screen leaves.
        selection.update(option.lowercase(Locale.ROOT))
        popIfCompleted(navController)
    }

}
