/*
 * Holds one app's package name plus a label and icon bytes filled in from the provider. Equality
 * and hashing use only packageName, so two infos that differ in label or icon compare as equal.
 */
package com.oplus.smartsidebar.panelview.filebag.removableapp

data class RemovableAppInfo(val packageName: String, var label: String = "", var icon: ByteArray? = null) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (javaClass != other?.javaClass) {
            return false
        }

        other as RemovableAppInfo

        return packageName == other.packageName
    }

    override fun hashCode(): Int {
        return packageName.hashCode()
    }

    override fun toString(): String {
        return super.toString()
    }
}
