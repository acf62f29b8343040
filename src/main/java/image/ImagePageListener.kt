/*
 * A single callback that lets an image page free what it holds.
 */
package image

/**
 * Listens to an image page of the file bag; released when the page goes away.
 */
interface ImagePageListener {
    fun release()
}
