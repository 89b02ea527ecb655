package app.audio.ui

import P.H
import X.bT
import X.n_2
import X.o
import androidx.compose.material3.cT
import ap.x_2
import com.selvario.audio.AudioTrack
import com.selvario.audio.DurationFormatter
import com.selvario.audio.PlayQueue
import g.q_2
import n.aI
import n.aK_2
import n.aL_2
import n.aO
import n.ar
import n.s_2

/**
 * Renders one track row of a lazy queue list: artwork, title and subtitle, and a remove button on
 * every row except the current one. The current row gets a highlight, an overlay of playing bars
 * and the accent colour for its title.
 */
class QueueItemContent(
    private val tracks: List<AudioTrack>,
    private val queue: PlayQueue,
    private val controls: PlayerControls,
    private val accent: Long
) : (p.c, Int, n_2, Int) -> Unit {

    /**
     * In int, bits 2/4 record scope and bits 16/32 record index. They are filled in here only when
     * both of a pair are 0.
     */
    override fun invoke(scope: p.c, index: Int, composer: n_2, int: Int) {
        o.a(composer, "CN(it)215@10831L26:LazyDsl.kt#428nma")
        var mask = int
        if ((int and 6) == 0) mask = int or (if (composer.b(scope)) 4 else 2)
        if ((int and 48) == 0) mask = mask or (if (composer.e(index)) 32 else 16)
        // (mask and 147) != 146 is false only when bits 2, 16 and 128 are set and bit 1 is clear.
        // For example, mask 20 gives 20 and 147 = 16, so the first argument is true. When the call
        // returns false, the row is not built.
        if (!composer.a((mask and 147) != 146, mask and 1)) {
            composer.o(); return
        }
        if (o.b()) o.a(2039820996, mask, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:215)")
        // index must lie within tracks, or this throws IndexOutOfBoundsException.
        val track = tracks[index]
        // Keeps only bits 2 to 64 of mask. For example, mask 150 gives 6 or 16 = 22, and bit 128
        // is dropped.
        val li = (mask and 14) or (mask and 112)
        composer.b(2082913817)
        o.a(composer, "CN(i,t)*362@22161L21,361@22068L1659:NowPlayingScreen.kt#efcwhy")
        // Compared by position, so a track queued twice is marked current only at the current
        // index.
        val isCurrent = index == queue.currentIndex
        val touchMod = aO.a(x_2.b, 0.0f, 1, null)
        val contentDescription = "Play " + track.title
        o.a(composer, 2006856089, "CC(remember):NowPlayingScreen.kt#9igjgp")
        // `or` always evaluates composer.b(controls). If (li and 48) is 32, the right side is true
        // with no further call. If (li and 112) is 0, then 0 xor 48 = 48 > 32, so
        // composer.e(index) decides. If it is 16, then 16 xor 48 = 32 and the side is false.
        val invalid = composer.b(controls) or
                (((li and 112 xor 48) > 32 && composer.e(index)) || (li and 48) == 32)
        var rememberedValue = composer.v()
        // The callback is rebuilt when controls or index changes, or when nothing has been stored
        // yet. Otherwise the stored instance is reused.
        if (invalid || rememberedValue === n_2.a.a()) {
            val value = PlayTrackCallback(controls, index)
            // Stored as a remembered value, not as a node factory
            composer.a(value as Any); rememberedValue = value
        }
        o.a(composer)
        @Suppress("UNCHECKED_CAST")
        val bg = g.c.a(
            q_2.a(touchMod, false, contentDescription, null, null, rememberedValue as () -> Unit, 13, null),
            if (isCurrent) ay.o.a(ay.o.a.e(), 0.06f, 0.0f, 0.0f, 0.0f, 14, null) else ay.o.a.l(),
            null,
            2,
            null
        )

        // Row: artwork, title column and remove button
        val rowModifier = ar.a(bg, bl.f.d(16), bl.f.d(9))
        val alignment = ap.e_2.a.k()
        // 384 shr 3 = 48, so 48 and 14 = 0 and 48 and 112 = 48. The call receives 48.
        val rowFlags = 384
        o.a(composer, 844473419, "CC(Row)N(modifier,horizontalArrangement,verticalAlignment,content)99@5132L58,100@5195L131:Row.kt#2w3rfo")
        val rowMeasurePolicy = aI.a(n.f.a.a(), alignment, composer, (14 and (rowFlags shr 3)) or (112 and (rowFlags shr 3)))
        o.a(composer, -1159599143, "CC(Layout)N(content,modifier,measurePolicy)81@3362L27,84@3528L415:Layout.kt#80mrfh")
        val currentCompositeKeyHash = X.i.d(composer, 0).hashCode()
        val localMap = composer.w()
        val composedModifier = ap.m.a(composer, rowModifier)
        val type = aT.g_2.a.a()
        o.a(composer, -553112988, "CC(ReusableComposeNode)N(factory,update,content)410@16216L9:Composables.kt#9igjgp")
        if (composer.a() !is X.c<*>) X.i.a()
        composer.q()
        if (composer.b()) composer.a(type) else composer.r()
        val updater = bT.c(composer)
        bT.a(updater, rowMeasurePolicy, aT.g_2.a.e())
        bT.a(updater, localMap, aT.g_2.a.d())
        bT.a(updater, currentCompositeKeyHash, aT.g_2.a.f())
        bT.a(updater, aT.g_2.a.g())
        bT.a(updater, composedModifier, aT.g_2.a.c())
        o.a(composer, 1456264949, "C101@5240L9:Row.kt#2w3rfo")
        val rowScope: aK_2 = aL_2.a
        o.a(composer, -10512501, "C365@22413L450,369@22884L489:NowPlayingScreen.kt#efcwhy")

        // Artwork box
        val art = aO.c(x_2.b, bl.f.d(44))
        val artAlignment = ap.e_2.a.e()
        o.a(composer, 1042775818, "CC(Box)N(modifier,contentAlignment,propagateMinConstraints,content)71@3431L131:Box.kt#2w3rfo")
        val boxMeasure = n.l_2.a(artAlignment, false)
        o.a(composer, -1159599143, "CC(Layout)N(content,modifier,measurePolicy)81@3362L27,84@3528L415:Layout.kt#80mrfh")
        val hash = X.i.d(composer, 0).hashCode()
        val locals = composer.w()
        val composedModifier2 = ap.m.a(composer, art)
        val applier = aT.g_2.a.a()
        o.a(composer, -553112988, "CC(ReusableComposeNode)N(factory,update,content)410@16216L9:Composables.kt#9igjgp")
        if (composer.a() !is X.c<*>) X.i.a()
        composer.q()
        if (composer.b()) composer.a(applier) else composer.r()
        val artUpdater = bT.c(composer)
        bT.a(artUpdater, boxMeasure, aT.g_2.a.e())
        bT.a(artUpdater, locals, aT.g_2.a.d())
        bT.a(artUpdater, hash, aT.g_2.a.f())
        bT.a(artUpdater, aT.g_2.a.g())
        bT.a(artUpdater, composedModifier2, aT.g_2.a.c())
        o.a(composer, 1833054614, "C72@3476L9:Box.kt#2w3rfo")
        o.a(composer, -1105139102, "C366@22502L126:NowPlayingScreen.kt#efcwhy")
        // A blank album, whether empty or whitespace only, falls back to the track title for the
        // artwork label.
        val artTitle = track.album.ifBlank { track.title }
        val artUri = track.artUri
        val artSize = bl.f.d(11)
        AudioArt(
            artTitle,
            artUri,
            aO.c(x_2.b, 0.0f, 1, null),
            w.g_2.a(artSize),
            false,
            false,
            isCurrent,
            composer,
            196992,
            16
        )
        // Only the current track gets the 0.45-alpha overlay with bars. The bars follow
        // queue.isPlaying, so they also show a paused state.
        if (isCurrent) {
            // Dimmed overlay with the playing bars over the current track's artwork
            composer.b(1626923297)
            o.a(composer, "367@22662L179")
            val playBars = aO.c(x_2.b, 0.0f, 1, null)
            val radius = bl.f.d(11)
            val overlay = g.c.a(
                av.h.a(playBars, w.g_2.a(radius)),
                ay.o.a(ay.o.a.a(), 0.45f, 0.0f, 0.0f, 0.0f, 14, null),
                null,
                2,
                null
            )
            val overlayAlignment = ap.e_2.a.e()
            o.a(composer, 1042775818, "CC(Box)N(modifier,contentAlignment,propagateMinConstraints,content)71@3431L131:Box.kt#2w3rfo")
            val overlayMeasure = n.l_2.a(overlayAlignment, false)
            o.a(composer, -1159599143, "CC(Layout)N(content,modifier,measurePolicy)81@3362L27,84@3528L415:Layout.kt#80mrfh")
            val overlayHash = X.i.d(composer, 0).hashCode()
            val overlayLocals = composer.w()
            val composedOverlay = ap.m.a(composer, overlay)
            val overlayFactory = aT.g_2.a.a()
            o.a(composer, -553112988, "CC(ReusableComposeNode)N(factory,update,content)410@16216L9:Composables.kt#9igjgp")
            if (composer.a() !is X.c<*>) X.i.a()
            composer.q()
            if (composer.b()) composer.a(overlayFactory) else composer.r()
            val value3 = bT.c(composer)
            bT.a(value3, overlayMeasure, aT.g_2.a.e())
            bT.a(value3, overlayLocals, aT.g_2.a.d())
            bT.a(value3, overlayHash, aT.g_2.a.f())
            bT.a(value3, aT.g_2.a.g())
            bT.a(value3, composedOverlay, aT.g_2.a.c())
            o.a(composer, 1833054614, "C72@3476L9:Box.kt#2w3rfo")
            o.a(composer, 339645746, "C367@22805L34:NowPlayingScreen.kt#efcwhy")
            PlayingBars(queue.isPlaying, accent, null, composer, 0, 4)
            o.a(composer)
            o.a(composer)
            composer.s()
            o.a(composer)
            o.a(composer)
            o.a(composer)
            composer.i()
        } else {
            composer.b(-1104813324)
            composer.i()
        }
        o.a(composer)
        o.a(composer)
        composer.s()
        o.a(composer)
        o.a(composer)
        o.a(composer)

        // Title and subtitle column
        val weighted = aK_2.a(rowScope, x_2.b, 1.0f, false, 2, null)
        val hPad = bl.f.d(12)
        val padded = ar.a(weighted, hPad, 0.0f, 2, null)
        // 0 shifted and masked gives 0 for the column call.
        val columnFlags = 0
        o.a(composer, 1341605231, "CC(Column)N(modifier,verticalArrangement,horizontalAlignment,content)87@4450L61,88@4516L134:Column.kt#2w3rfo")
        val columnMeasurePolicy = s_2.a(n.f.a.c(), ap.e_2.a.m(), composer, (14 and (columnFlags shr 3)) or (112 and (columnFlags shr 3)))
        o.a(composer, -1159599143, "CC(Layout)N(content,modifier,measurePolicy)81@3362L27,84@3528L415:Layout.kt#80mrfh")
        val currentCompositeKeyHash2 = X.i.d(composer, 0).hashCode()
        val localMap2 = composer.w()
        val composedModifier3 = ap.m.a(composer, padded)
        val type2 = aT.g_2.a.a()
        o.a(composer, -553112988, "CC(ReusableComposeNode)N(factory,update,content)410@16216L9:Composables.kt#9igjgp")
        if (composer.a() !is X.c<*>) X.i.a()
        composer.q()
        if (composer.b()) composer.a(type2) else composer.r()
        val updater2 = bT.c(composer)
        bT.a(updater2, columnMeasurePolicy, aT.g_2.a.e())
        bT.a(updater2, localMap2, aT.g_2.a.d())
        bT.a(updater2, currentCompositeKeyHash2, aT.g_2.a.f())
        bT.a(updater2, aT.g_2.a.g())
        bT.a(updater2, composedModifier3, aT.g_2.a.c())
        o.a(composer, 2093002350, "C89@4564L9:Column.kt#2w3rfo")
        o.a(composer, 1959124356, "C370@22966L157,371@23148L203:NowPlayingScreen.kt#efcwhy")
        // The current track's title uses accent. Every other title uses the base colour.
        cT.a(
            track.title, null, if (isCurrent) accent else PlayerColors.instance.getBaseColor(), null, bl.u.a(14), null,
            bf.u.a.h(), null, 0L, null, null, 0L, bk.s_2.a.b(), false, 1, 0, null, null,
            composer, 1597440, 24960, 241578
        )
        // A blank artist is dropped, and listOfNotNull also drops a null duration. An artist and a
        // duration give "<artist> · <duration>". A blank artist gives only the duration, with no
        // separator.
        val trackParts =
            listOfNotNull(
                track.artist.takeIf { !it.isBlank() },
                DurationFormatter.format(track.duration.toLong())
            )
        cT.a(
            trackParts.joinToString(" \u00b7 "), null, PlayerColors.instance.getDimColor(), null, bl.u.a(12), null,
            null, null, 0L, null, null, 0L, bk.s_2.a.b(), false, 1, 0, null, null,
            composer, 24576, 24960, 241642
        )
        o.a(composer)
        o.a(composer)
        composer.s()
        o.a(composer)
        o.a(composer)
        o.a(composer)

        // Remove button, shown for every track but the current one
        if (!isCurrent) {
            composer.b(1108070265)
            o.a(composer, "373@23508L23,373@23404L305")
            val height = aO.c(x_2.b, bl.f.d(36))
            val trashMod = av.h.a(height, w.g_2.a())
            val contentDescription2 = "Remove " + track.title + " from the queue"
            o.a(composer, 1108073311, "CC(remember):NowPlayingScreen.kt#9igjgp")
            // This uses the same invalidation rule as the play callback, but in its own stored
            // slot, so each callback keeps its own instance.
            val invalid3 = composer.b(controls) or
                    (((li and 112 xor 48) > 32 && composer.e(index)) || (li and 48) == 32)
            var rememberedValue4 = composer.v()
            if (invalid3 || rememberedValue4 === n_2.a.a()) {
                // The callback holds index, not the track, so it is rebuilt whenever index
                // changes.
                val value4 = RemoveTrackCallback(controls, index)
                composer.a(value4 as Any); rememberedValue4 = value4
            }
            o.a(composer)
            @Suppress("UNCHECKED_CAST")
            val clickableMod = q_2.a(trashMod, false, contentDescription2, null, null, rememberedValue4 as () -> Unit, 13, null)
            val alignment3 = ap.e_2.a.e()
            o.a(composer, 1042775818, "CC(Box)N(modifier,contentAlignment,propagateMinConstraints,content)71@3431L131:Box.kt#2w3rfo")
            val boxMeasurePolicy = n.l_2.a(alignment3, false)
            o.a(composer, -1159599143, "CC(Layout)N(content,modifier,measurePolicy)81@3362L27,84@3528L415:Layout.kt#80mrfh")
            val currentCompositeKeyHash3 = X.i.d(composer, 0).hashCode()
            val localMap3 = composer.w()
            val composedModifier4 = ap.m.a(composer, clickableMod)
            val type3 = aT.g_2.a.a()
            o.a(composer, -553112988, "CC(ReusableComposeNode)N(factory,update,content)410@16216L9:Composables.kt#9igjgp")
            if (composer.a() !is X.c<*>) X.i.a()
            composer.q()
            if (composer.b()) composer.a(type3) else composer.r()
            val updater3 = bT.c(composer)
            bT.a(updater3, boxMeasurePolicy, aT.g_2.a.e())
            bT.a(updater3, localMap3, aT.g_2.a.d())
            bT.a(updater3, currentCompositeKeyHash3, aT.g_2.a.f())
            bT.a(updater3, aT.g_2.a.g())
            bT.a(updater3, composedModifier4, aT.g_2.a.c())
            o.a(composer, 1833054614, "C72@3476L9:Box.kt#2w3rfo")
            o.a(composer, -390027233, "C374@23596L91:NowPlayingScreen.kt#efcwhy")
            val closeIcon = H.a(K.a.d_2.a)
            val tint = PlayerColors.instance.getDimColor()
            // An 18-unit icon is centred in the 36-unit tappable box.
            androidx.compose.material3.aI.a(closeIcon, null, aO.c(x_2.b, bl.f.d(18)), tint, composer, 432, 0)
            o.a(composer)
            o.a(composer)
            composer.s()
            o.a(composer)
            o.a(composer)
            o.a(composer)
            composer.i()
        } else {
            composer.b(-9267046)
            composer.i()
        }
        o.a(composer)
        o.a(composer)
        composer.s()
        o.a(composer)
        o.a(composer)
        o.a(composer)
        composer.i()
        if (o.b()) o.c()
    }
}
