/*
 * Supplies string-set values to the generic preference-backed base class, reading with
 * getStringSet and returning defValue, which may be null, when no set is stored.
 */
package net.selvovex.relax.connecter.data.repository

import android.content.SharedPreferences

class SharedPreferenceStringSetLiveData(sharedPrefs: SharedPreferences,
                                        key: String, defValue: Set<String>?) : SharedPreferenceLiveData<Set<String>?>(sharedPrefs, key, defValue) {
    override fun getValueFromPreferences(key: String, defValue: Set<String>?): Set<String>? {
        return sharedPrefs.getStringSet(key, defValue)
    }
}
