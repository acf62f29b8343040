/*
 * Grants other packages read access to content URIs and remembers some of them, so revokeAll can
 * withdraw those grants later in one call. The set is shared by all callers and is cleared after
 * revoking.
 */
package com.oplus.smartsidebar.panelview.filecommon.util

import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import com.coloros.common.App
import com.oplus.smartsidebar.utils.runSafely

object UriPermissionUtil {

    private val grantedUris = HashSet<Uri>()

    @JvmStatic
    fun grantToPackage(uri: Uri, packageName: String) {
        App.sContext.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        grantedUris.add(uri)
    }

    @JvmStatic
    fun grantToResolveInfos(uri: Uri, resolveInfos: List<ResolveInfo>) {
        for (info in resolveInfos) {
            val packageName: String = info.activityInfo.packageName
            App.sContext.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        grantedUris.add(uri)
    }

    /**
     * URIs granted here are not added to grantedUris, so revokeAll does not revoke them.
     */
    @JvmStatic
    fun grantToPackages(uri: Uri, vararg packageNames: String) {
        runSafely {
            for (packageName in packageNames) {
                App.sContext.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
        }
    }

    @JvmStatic
    fun revokeAll() {
        for (uri in grantedUris) {
            // revokeUriPermission without a package withdraws the read grant from every package
            // that received it.
            App.sContext.revokeUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        grantedUris.clear()
    }
}
