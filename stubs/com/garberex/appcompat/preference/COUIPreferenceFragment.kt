// Stand-in for the COUI UI kit's preference fragment (com.garberex.appcompat.preference.COUIPreferenceFragment):
// an AndroidX PreferenceFragmentCompat.
package com.garberex.appcompat.preference

import androidx.preference.PreferenceFragmentCompat

abstract class COUIPreferenceFragment : PreferenceFragmentCompat()
