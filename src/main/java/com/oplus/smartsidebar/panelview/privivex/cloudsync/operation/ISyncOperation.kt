package com.oplus.smartsidebar.panelview.privivex.cloudsync.operation

/**
 * What the dock asks of its cloud sync.
 */
interface ISyncOperation {

    /** init: the first pass after start, which waits for the private data migration. */
    fun startSync(init: Boolean = false)

    /** forbid false: entering edit mode (the sync resumes on leaving it); true: a condition failed. */
    fun pauseSync(forbid: Boolean = false)

    /** allowCondCheck false: leaving edit mode; true: start again after the conditions are checked. */
    fun resumeSync(allowCondCheck: Boolean = false)

    fun stopSync()

    fun destroySync()
}
