/*
 * Turns a group-creation result into an action handed to runAsyncIfOnMain. Failure builds
 * GroupUploadFailureAction with the shared lists; success builds GroupCreateSuccessAction with the
 * group, its UUID, both lists and the storage-check callback.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudsync

import callback.CreateGroupCallback
import com.oplus.smartsidebar.panelview.privivex.cloudsync.bean.GroupFileInfo
import com.oplus.smartsidebar.utils.runAsyncIfOnMain
import java.util.Vector

class UploadGroupFilesCallback(
    private val groupUUId: String,
    private val manager: CloudSyncManager,
    private val createdGroupList: Vector<GroupFileInfo>,
    private val group: GroupFileInfo,
    private val allGroupList: Vector<GroupFileInfo>,
    private val checkStorageCallback: () -> Unit
) : CreateGroupCallback {
    override fun onFailure(code: Int) {
        // Only the two shared lists, the code and the manager go to the failure path; the group
        // itself is not passed.
        runAsyncIfOnMain(GroupUploadFailureAction(code, manager, allGroupList, createdGroupList))
    }

    override fun onSuccessful() {
        runAsyncIfOnMain(
            GroupCreateSuccessAction(
                groupUUId,
                manager,
                createdGroupList,
                group,
                allGroupList,
                checkStorageCallback
            )
        )
    }

}
