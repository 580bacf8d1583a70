package core

import java.util.concurrent.Executors

/** Runs work on a background thread, outside the callback that hands it over. */
class TaskHandler {
    private val executor = Executors.newSingleThreadExecutor()

    fun executeRunnable(work: () -> Unit) = executor.execute(work)
}
