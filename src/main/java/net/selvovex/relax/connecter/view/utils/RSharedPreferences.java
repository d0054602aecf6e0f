/*
 * Wraps a single private preferences file named "default", which is opened from the application
 * context. Access goes through a lazily created, process-wide instance. Typed getters read a key
 * with a caller default or a fixed one. Setters write one key per edit and commit it with apply.
 */
package net.selvovex.relax.connecter.view.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

import net.selvovex.relax.connecter.MainApplication;

public class RSharedPreferences {

    private static final Object lock = new Object();
    /**
     * Volatile together with the double check in getInstance means that only one instance is
     * created and every thread sees it fully constructed.
     */
    private static volatile RSharedPreferences instance;
    private final SharedPreferences sharedPreferences;

    private RSharedPreferences() {
        sharedPreferences = MainApplication.Companion.getAppContext().getSharedPreferences("default", Context.MODE_PRIVATE);
    }

    public static RSharedPreferences getInstance() {
        // The first check avoids taking the lock once the instance exists; the second stops two
        // threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new RSharedPreferences();
                }
            }
        }
        return instance;
    }

    public Set<String> getStringSet(String id, Set<String> defaultValue) {
        return sharedPreferences.getStringSet(id, defaultValue);
    }

    public void setStringSet(String id, Set<String> value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        sharedPreferences.edit().putStringSet(id, value).apply();
    }

    public int getInt(String id) {
        // A missing key reads as 0, the same as a stored 0.
        return getInt(id, 0);
    }

    public int getInt(String id, int defaultValue) {
        return sharedPreferences.getInt(id, defaultValue);
    }

    public long getLong(String id) {
        return getLong(id, 0L);
    }

    public long getLong(String id, long defaultValue) {
        return sharedPreferences.getLong(id, defaultValue);
    }

    public String getString(String id) {
        // A missing key yields null here.
        return getString(id, null);
    }

    public String getString(String id, String defaultValue) {
        return sharedPreferences.getString(id, defaultValue);
    }

    public boolean getBoolean(String id) {
        return getBoolean(id, false);
    }

    public boolean getBoolean(String id, boolean defaultValue) {
        return sharedPreferences.getBoolean(id, defaultValue);
    }

    public void setString(String id, String value) {
        sharedPreferences.edit().putString(id, value).apply();
    }

    public void setBoolean(String id, Boolean value) {
        // The Boolean is unboxed for putBoolean, so a null value throws NullPointerException.
        sharedPreferences.edit().putBoolean(id, value).apply();
    }

    public void setInt(String id, int value) {
        sharedPreferences.edit().putInt(id, value).apply();
    }

    public void setLong(String id, long value) {
        sharedPreferences.edit().putLong(id, value).apply();
    }
}
