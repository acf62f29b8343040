/*
 * Shows a text file's contents in a text view with a copy-to-clipboard button. Each onResume
 * reloads from the current intent. With dataType 1 it takes a PriviVexFileInfo extra and shows
 * either inline JSON content or text read from its local file. With any other dataType it reads a
 * temp copy whose id was stored in TipsStore. onSaveInstanceState writes that id and makes the
 * temp copy, so a later launch without the file extra can still show the text. File reads run in
 * the background, and results are posted to the main thread before views are touched.
 */
package com.oplus.smartsidebar.panelview.filecommon.view

import com.coloros.smartsidebar.R

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import app.res.StringIds
import app.res.ViewIds
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.manager.ToastManager
import com.oplus.smartsidebar.panelview.filebag.utils.FileBagUtils
import com.oplus.smartsidebar.panelview.privivex.filetransfer.TransferContentInfo
import com.oplus.smartsidebar.panelview.privivex.superlink.SuperLinkTextView
import com.oplus.smartsidebar.panelview.privivex.util.deleteFiles
import com.oplus.smartsidebar.permanent.repository.database.privivex.PriviVexFileInfo
import com.oplus.smartsidebar.permanent.repository.network.fromJson
import com.oplus.smartsidebar.settings.BaseActivity
import com.oplus.smartsidebar.utils.CalvoVoFileUtil
import com.oplus.smartsidebar.utils.runInBackground
import com.oplus.smartsidebar.utils.runOnMainThread
import com.oplus.smartsidebar.utils.TipsStore
import java.io.File

class TextPreViewActivity : BaseActivity(), View.OnClickListener {
    private lateinit var rootView: LinearLayout
    private lateinit var clipContent: SuperLinkTextView
    private lateinit var copyButton: ImageButton
    private var dataType: Int = 0
    private var fileInfo: PriviVexFileInfo? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_text_preview
    }

    private fun initViews() {
        rootView = findViewById(ViewIds.rootView)
        rootView.setOnClickListener(this)
        clipContent = findViewById(ViewIds.clip_content)
        copyButton = findViewById(ViewIds.clip_copy)
        copyButton.setOnClickListener(this)
    }

    private fun parseTextFileInfo() {
        val fileContent = fileInfo?.fileContent
        val share = if (fileInfo == null || fileContent == null) {
            null
        } else {
            fileContent.fromJson<TransferContentInfo>(TransferContentInfo::class.java)
        }
        // Inline content is used only when the payload marks it complete through isAll. Otherwise
        // the text is read from localPath, and nothing is shown if that path is null.
        if (share != null && share.isAll) {
            setClipText(share.content)
        } else {
            runInBackground {
                fileInfo?.localPath?.let {
                    val content = CalvoVoFileUtil.getInstance().getTextFromFile(it)
                    runOnMainThread {
                        setClipText(content)
                    }
                }
            }
        }
    }

    private fun saveTempFile() {
        runInBackground {
            try {
                if (fileInfo?.localFileId != null && fileInfo?.localPath != null) {
                    val tempDir = File(tempDirPath)
                    // For localFileId 12 this is text_preview_temp_file_12.txt; the id must match
                    // the one saved under KEY_TEMP_FILE_ID for updateView to find the file.
                    val tempFileName = "text_preview_temp_file_${fileInfo?.localFileId}.txt"
                    val tempFile = File(tempDirPath, tempFileName)
                    // An existing copy whose length equals fileSize is reused. Otherwise,
                    // including when fileSize is null, the whole temp directory is cleared and
                    // recreated before copying, so only the latest copy is kept.
                    if (!tempFile.exists() || tempFile.length() != fileInfo?.fileSize) {
                        deleteFiles(tempDir)
                        tempDir.mkdirs()
                        fileInfo?.localPath?.let { File(it).copyTo(tempFile) }
                    }
                }
            } catch (e: Exception) {
                DebugLog.d("TextPreViewActivity", "saveTempFile $e")
            }
        }
    }

    private fun setClipText(text: String) {
        clipContent.text = text
        // setSpan is posted so it runs after the current main-thread work, once the new text has
        // been applied to the view.
        clipContent.post {
            clipContent.setSpan()
        }
    }

    private fun updateView() {
        dataType = intent.getIntExtra("dataType", 0)
        DebugLog.d("TextPreViewActivity", "updateView dataType $dataType")
        if (dataType == 1) {
            fileInfo = intent.getParcelableExtra("fileInfo")
            parseTextFileInfo()
        } else {
            runInBackground {
                // Reads the id stored by onSaveInstanceState; if no matching temp file exists, the
                // view is left unchanged.
                val fileId = TipsStore.getString(KEY_TEMP_FILE_ID)
                val tempFileName = "text_preview_temp_file_$fileId.txt"
                val tempFile = File(tempDirPath, tempFileName)
                if (tempFile.exists()) {
                    val content = CalvoVoFileUtil.getInstance().getTextFromFile(tempFile.absolutePath)
                    runOnMainThread {
                        setClipText(content)
                    }
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            ViewIds.clip_copy -> {
                FileBagUtils.copyTextToClipBoard(clipContent.text.toString())
                ToastManager.showToast(StringIds.file_bag_copy_success)
            }
        }
        // Runs for both the root view and the copy button, so tapping outside the text also drops
        // its focus.
        clipContent.clearFocus()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DebugLog.d("TextPreViewActivity", "onCreate")
        initViews()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        DebugLog.d("TextPreViewActivity", "onNewIntent")
        // Replacing the stored intent lets the following onResume read the new extras in
        // updateView.
        setIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        DebugLog.d("TextPreViewActivity", "onResume")
        updateView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        DebugLog.d("TextPreViewActivity", "onSaveInstanceState")
        fileInfo?.localFileId?.let { TipsStore.putString(KEY_TEMP_FILE_ID, it) }
        saveTempFile()
    }

    override fun onDestroy() {
        super.onDestroy()
        DebugLog.d("TextPreViewActivity", "onDestroy")
    }

    companion object {
        private const val KEY_TEMP_FILE_ID = "temp_file_id"

        /**
         * Resolves to filesDir/privivex/temp and is computed once, when the companion object is
         * first used.
         */
        val tempDirPath = "${App.sContext.filesDir?.absolutePath}${File.separator}" +
                "privivex${File.separator}temp"
    }
}
