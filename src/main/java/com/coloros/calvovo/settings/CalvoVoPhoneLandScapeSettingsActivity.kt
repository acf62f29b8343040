package com.coloros.calvovo.settings

/**
 * Adds nothing of its own; all behaviour comes from CalvoVoSettingsActivity.
 */
class CalvoVoPhoneLandScapeSettingsActivity : CalvoVoSettingsActivity() {

}
