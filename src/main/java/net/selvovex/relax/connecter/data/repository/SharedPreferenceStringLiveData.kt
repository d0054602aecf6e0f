/*
 * Supplies String values to the generic preference-backed base class; the nullable type lets a
 * null defValue come back when the key is absent.
 */
package net.selvovex.relax.connecter.data.repository

import android.content.SharedPreferences

class SharedPreferenceStringLiveData(sharedPrefs: SharedPreferences,
                                     key: String, defValue: String?) : SharedPreferenceLiveData<String?>(sharedPrefs, key, defValue) {
    override fun getValueFromPreferences(key: String, defValue: String?): String? {
        return sharedPrefs.getString(key, defValue)
    }

}
