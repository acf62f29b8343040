/*
 * Enumerates three kinds of link: phone numbers, email addresses and web addresses.
 */
package com.oplus.smartsidebar.panelview.privivex.superlink

/**
 * Link types
 */
enum class LinkType {
    TYPE_PHONE,
    TYPE_EMAIL,
    TYPE_WEB
}
