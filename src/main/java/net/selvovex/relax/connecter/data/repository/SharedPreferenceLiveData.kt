/*
 * Bridges SharedPreferences to LiveData. A subclass supplies the typed read, and the base reloads
 * the value on activation and whenever the listener reports that key changed. intLiveData is the
 * Int version.
 */
package net.selvovex.relax.connecter.data.repository

import android.content.SharedPreferences

import androidx.lifecycle.LiveData

/**
 * Holds the value stored under key, read while the LiveData is active and again on every change
 * of that key.
 */
abstract class SharedPreferenceLiveData<T>(val sharedPrefs: SharedPreferences, val key: String, val defValue: T) : LiveData<T>() {

    /**
     * Kept in a field so that the same instance can be unregistered, and because SharedPreferences
     * holds its listeners only weakly.
     */
    private val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, changedKey ->
        if (changedKey == key) {
            value = getValueFromPreferences(key, defValue)
        }
    }

    abstract fun getValueFromPreferences(key: String, defValue: T): T

    override fun onActive() {
        super.onActive()
        // Reading on activation picks up changes made while no listener was registered.
        value = getValueFromPreferences(key, defValue)
        sharedPrefs.registerOnSharedPreferenceChangeListener(listener)
    }

    override fun onInactive() {
        sharedPrefs.unregisterOnSharedPreferenceChangeListener(listener)
        super.onInactive()
    }
}

fun intLiveData(sharedPrefs: SharedPreferences, key: String, defValue: Int): LiveData<Int> =
    object : SharedPreferenceLiveData<Int>(sharedPrefs, key, defValue) {
        override fun getValueFromPreferences(key: String, defValue: Int): Int = sharedPrefs.getInt(key, defValue)
    }
