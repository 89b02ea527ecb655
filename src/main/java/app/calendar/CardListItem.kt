/*
 * Renders the card at a list index through PersonCard, with a toggle handler kept in the
 * composer's remembered slot so repeat invocations reuse it. A new ToggleSelection is built and
 * stored only when selected, prefix or card changed, or when no value is stored yet.
 */
package app.calendar

import X.Composer
import X.MutableState
import com.selvario.hr.HrCard
import p.LazyItemScope

internal class CardListItem(
    private val cards: List<HrCard>,
    private val prefix: String,
    private val selected: MutableState<String?>,
    private val onSelect: (HrCard) -> Unit
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        p1: LazyItemScope,
        p2: Int,
        p3: Composer,
        p4: Int
    ) {
        val card = cards[p2]
        // Keys join the prefix and the card id with a dash, so prefix "team" and id "7" match only
        // "team-7".
        val isSelected = getSelectedKey(selected) == "$prefix-${card.id}"
        // The toggle handler stays cached in the composition until one of its keys changes.
        val changed = p3.changed(selected) or p3.changed(prefix) or p3.changedInstance(card)
        val cached = p3.rememberedValue()
        @Suppress("UNCHECKED_CAST")
        val onClick = (
            if (!changed && cached !== Composer.Empty) {
                cached
            } else {
                ToggleSelection(
                    prefix,
                    card,
                    selected
                ).also { p3.updateRememberedValue(it) }
            }
        ) as () -> Unit
        PersonCard(card, isSelected, onClick, onSelect, p3, 0)
    }
}
