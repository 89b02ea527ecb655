package app.office.ui

/** A label together with a function that renders a Long value as text. */
class LabelFormatter(val label: String, val at: (Long) -> String)
