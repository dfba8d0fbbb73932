/*
 * LiveData base class for one preference key, where subclasses supply the typed read. The value is
 * re-read when an observer becomes active and on each change to that key while observed, so a
 * change made while inactive still shows on return.
 */
package com.jalvodex.message.repository.prefs;

import android.content.SharedPreferences;

import androidx.lifecycle.LiveData;

/**
 * Holds the value stored under one key and follows its changes while observed.
 */
public abstract class SharedPreferenceLiveData<T> extends LiveData<T> {
    private final SharedPreferences sharedPrefs;
    private final String key;
    private final T defValue;

    /**
     * Kept in a field because SharedPreferences holds its listeners only weakly; an unreferenced
     * lambda could be collected and stop firing.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener;

    public SharedPreferenceLiveData(SharedPreferences sharedPrefs, String key, T defValue) {
        this.sharedPrefs = sharedPrefs;
        this.key = key;
        this.defValue = defValue;
        preferenceChangeListener = (sharedPreferences, changedKey) -> {
            // A null changedKey never matches, since key.equals(null) is false.
            if (key.equals(changedKey)) {
                setValue(getValueFromPreferences(key, defValue));
            }
        };
    }

    public abstract T getValueFromPreferences(String key, T defValue);

    @Override
    protected void onActive() {
        super.onActive();
        setValue(getValueFromPreferences(key, defValue));
        sharedPrefs.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
    }

    @Override
    protected void onInactive() {
        sharedPrefs.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
        super.onInactive();
    }
}
