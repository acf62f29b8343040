package com.oplus.smartsidebar.panelview.privivex.view.data

import com.oplus.smartsidebar.permanent.repository.database.privivex.PriviVexFileInfo

// The header item of a group
class TransferGroupHeaderData : TransferData(PriviVexFileInfo(), 13) {}
