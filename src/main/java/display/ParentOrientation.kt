package display

/** The orientation of the screen that the nudge is shown on. */
enum class ParentOrientation {
    PORTRAIT,
    LANDSCAPE,
}
