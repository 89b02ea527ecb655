package ui.test.score

// Video click handler
internal class StringPairAdapter(private val block: (String, String) -> Unit) : (String, String) -> Unit { fun dispatch(first: String, second: String) = block(first, second); override fun invoke(first: String, second: String) = dispatch(first, second) }
