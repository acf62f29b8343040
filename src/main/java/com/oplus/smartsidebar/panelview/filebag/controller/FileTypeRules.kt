package com.oplus.smartsidebar.panelview.filebag.controller

/**
 * File name extensions (with the dot) of each file bag kind, for matching recently opened files.
 */
object FileTypeRules {

    fun getDocumentTypes(): List<String> = MediaStoreHelper.documentExtensions()

    /** Plain text files, shown with the documents. */
    fun getDocumentExtraTypes(): List<String> = listOf(".txt")

    /** Pictures and videos. */
    fun getOtherTypes(): List<String> = MediaStoreHelper.imageExtensions() + MediaStoreHelper.videoExtensions()

    fun getApkTypes(): List<String> = listOf(".apk")

    /** Other files: audio and archives. */
    fun getFileTypes(): List<String> = MediaStoreHelper.audioExtensions() + MediaStoreHelper.archiveExtensions()
}
