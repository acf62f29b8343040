/*
 * Callback interface with one method that receives a value of type T.
 */
package app.callback

interface ValueCallback<T> {
    fun accept(t: T)
}
