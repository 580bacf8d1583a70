/*
 * Thrown when the nudge can't be rendered, as when its video can't be fetched.
 */
package exceptions

class RenderException(message: String) : Exception(message)
