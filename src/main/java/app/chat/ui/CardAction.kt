package app.chat.ui

// What a card tap asks for.
enum class CardAction { OPEN, BUY }
