package com.oplus.smartsidebar.settings

/**
 * Adds nothing; it behaves exactly like CalvoVoSettingsActivity under its own class name.
 */
class CalvoVoPhoneLandScapeSettingsActivity : CalvoVoSettingsActivity()
