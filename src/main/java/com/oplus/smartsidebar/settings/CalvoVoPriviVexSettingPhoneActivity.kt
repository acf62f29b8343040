package com.oplus.smartsidebar.settings

/**
 * Adds no behavior; everything comes from CalvoVoPriviVexSettingActivity.
 */
class CalvoVoPriviVexSettingPhoneActivity : CalvoVoPriviVexSettingActivity()
