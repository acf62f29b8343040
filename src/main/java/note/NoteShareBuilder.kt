/*
 * Collects one share's text and attachments. Callers write text through the shared builder and
 * copy it into content with setContent. Image and file entries keep their order and their
 * duplicates.
 */
package note

import com.oplus.smartsidebar.utils.NoteUtil

/**
 * What is sent to the notes app in one quick share: the text content (built up in the content
 * builder, then flattened into content) and the images and files to attach. Sent as JSON.
 */
class NoteShareBuilder {
    private var content: String = ""
    private val images = ArrayList<String>()
    private val files = ArrayList<String>()

    /**
     * Transient, so serializers that honor the modifier skip it. Only content carries the text,
     * and only setContent fills it.
     */
    @Transient
    private val contentBuilder = StringBuilder()

    fun getContentBuilder(): StringBuilder = contentBuilder

    fun setContent(value: String) {
        content = value
    }

    fun appendImage(image: String) {
        images.add(image)
    }

    fun appendFile(file: String) {
        files.add(file)
    }

    companion object {
        @JvmStatic
        fun getNotePackage(): String = NoteUtil.getNotePackageName()
    }
}
