package tracking

import android.view.View

/** Marks the view whose click is being handled, between onClickEnter and onClickExit. */
object ClickTracker {
    var currentView: View? = null
        private set

    fun onClickEnter(view: View) {
        currentView = view
    }

    fun onClickExit() {
        currentView = null
    }
}
