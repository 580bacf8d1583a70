package display

enum class DisplayMode {
    FULLSCREEN,
    MINIMISED,

    /** The campaign's own size, from its container style. */
    DEFAULT,
}
