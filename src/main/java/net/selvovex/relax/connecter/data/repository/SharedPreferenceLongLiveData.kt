/*
 * Supplies Long values to the generic preference-backed base class by reading the key with
 * getLong, which returns defValue when nothing is stored.
 */
package net.selvovex.relax.connecter.data.repository

import android.content.SharedPreferences

class SharedPreferenceLongLiveData(sharedPrefs: SharedPreferences, key: String, defValue: Long) : SharedPreferenceLiveData<Long>(sharedPrefs, key, defValue) {
    override fun getValueFromPreferences(key: String, defValue: Long): Long {
        return sharedPrefs.getLong(key, defValue)
    }
}
