// Stand-in for the config SDK's url helper (one-segment package "c6"): fills the product path into
// a url template that has a %s for it.
package c6

object UrlHelper {
    fun getSingleProductConfigUpdateUrl(template: String, productPath: String): String = String.format(template, productPath)
}
