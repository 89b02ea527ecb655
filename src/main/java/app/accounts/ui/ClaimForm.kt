package app.accounts.ui

data class ClaimForm(
    val amount: String = "",
    val day: String = "",
    val headId: String = "",
    val headName: String = "",
    val note: String = "",
    val photo: ByteArray? = null
) {

    // The photo bytes are left out of the hash
    override fun hashCode(): Int {
        // Forms differing only in photo share a hash; the generated equals compares photo by
        // reference.
        return listOf(amount, day, headId, headName, note).hashCode()
    }
}
