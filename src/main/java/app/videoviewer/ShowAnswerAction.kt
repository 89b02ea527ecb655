package app.videoviewer

// Hands the item's action to the callback.
internal fun showAnswerAction(onAction: (ItemAction) -> Unit, item: ActionItem): () -> Unit = {
    onAction(item.action)
}
