/*
 * Phone variant of the gesture guide, reusing its behaviour unchanged.
 */
package com.oplus.smartsidebar.settings

class GestureGuidePhoneActivity : GestureGuideActivity()
