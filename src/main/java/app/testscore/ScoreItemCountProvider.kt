/*
 * Reads items[index], so a bad index throws, then always returns null.
 */
package app.testscore

class ScoreItemCountProvider(
    private val items: List<Any?>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = items[index].let { index }.let { null }
}
