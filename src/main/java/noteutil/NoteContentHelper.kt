/*
 * Both add functions join pieces with newlines, writing a separator only between pieces.
 */
package noteutil

/**
 * Adds pieces to the text of a note share, one piece a line.
 */
object NoteContentHelper {

    fun addText(builder: StringBuilder, text: String) {
        appendLine(builder, text)
    }

    fun addUri(builder: StringBuilder, uri: String) {
        appendLine(builder, uri)
    }

    private fun appendLine(builder: StringBuilder, line: String) {
        // No leading newline: "a" then "b" gives "a\nb". An empty first piece leaves the builder
        // empty, so that piece vanishes.
        if (builder.isNotEmpty()) {
            builder.append('\n')
        }
        builder.append(line)
    }
}
