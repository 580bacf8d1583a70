package core

/** What the in-app module's parts share: its logger and its task handler. */
class SdkInstance {
    val logger = Logger()
    val taskHandler = TaskHandler()
}
