/*
 * Thrown when the video's metadata lacks what the nudge needs, such as its width.
 */
package exceptions

class MetadataException(message: String) : Exception(message)
