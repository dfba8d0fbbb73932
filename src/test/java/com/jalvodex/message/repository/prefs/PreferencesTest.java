/*
 * Checks preference-backed helpers on Robolectric's application context. The menu type stored
 * through PrimumUtils decides isPrimum, and the photo and map libraries' isPrimum report the same
 * result. A SharedPreferenceLiveData subclass pushes values for its key while it is observed. The
 * two sync markers read "0" before they are set and again after they are reset.
 */
package com.jalvodex.message.repository.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalvodex.btsphotolibrary.utils.PreferenceUtilPhoto;
import com.jalvodex.maps.utils.PreferenceUtilMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void onlyTheShortMenuTypeFromTheServerIsPrimum() {
        // With no menu type stored, the app is not in primum mode.
        assertFalse(PrimumUtils.isPrimum(context));
        PrimumUtils.setMenuType(context, "short");
        assertTrue(PrimumUtils.isPrimum(context));
        // Setting "short" in the app also makes both library checks report primum.
        assertTrue(PreferenceUtilPhoto.isPrimum(context) && PreferenceUtilMap.isPrimum(context));
        PrimumUtils.setMenuType(context, "full");
        assertFalse(PrimumUtils.isPrimum(context));
        assertFalse(PreferenceUtilPhoto.isPrimum(context) || PreferenceUtilMap.isPrimum(context));
        // A null menu type turns primum off again.
        PrimumUtils.setMenuType(context, null);
        assertFalse(PrimumUtils.isPrimum(context));
    }

    @Test
    public void preferenceLiveDataFollowsItsKeyWhileObserved() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferenceLiveData<String> liveData = new SharedPreferenceLiveData<String>(prefs, "k", "none") {
            @Override
            public String getValueFromPreferences(String key, String defValue) {
                return prefs.getString(key, defValue);
            }
        };
        List<String> seen = new ArrayList<>();
        // No value is held until an observer is attached.
        assertNull(liveData.getValue());

        // The observer receives the default "none" first, because "k" is unset at that point, and
        // then "one" after the commit.
        liveData.observeForever(seen::add);
        prefs.edit().putString("k", "one").commit();
        prefs.edit().putString("other", "x").commit();

        assertEquals("one", liveData.getValue());
        // The write to "other" adds nothing, so exactly two values were seen.
        assertEquals(2, seen.size());
        assertEquals("none", seen.get(0));
    }

    @Test
    public void syncMarkersStartAtZeroAndResetToIt() {
        // An unset marker reads "0", the same value a reset gives.
        assertEquals("0", PreferenceUtil.getInfoMessageLastDt(context));
        PreferenceUtil.setInfoMessageLastDt(context, "1700000000");
        PreferenceUtil.setLastUpdateTimestamp(context, "1700000001");
        PreferenceUtil.resetInfoMessageLastDt(context);
        PreferenceUtil.resetLastUpdateTimestamp(context);
        assertEquals("0", PreferenceUtil.getInfoMessageLastDt(context));
        assertEquals("0", PreferenceUtil.getLastUpdateTimestamp(context));
    }
}
