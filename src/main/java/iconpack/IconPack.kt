package iconpack

/** The app's icon pack; its icons are extension properties (package icons) on the style objects. */
object IconPack {
    /** Solid (filled) icons. */
    object Solid
}
