package selvira.jlaw.activities.settings;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import selvira.jlaw.R;

/**
 * The settings the screens read from the default shared preferences: the text size (a number
 * stored as a string), pinch zoom and whether ceased sections are shown.
 */
public class SettingsActivity extends PreferenceActivity {

    static final String[] TEXT_SIZES = {"10", "12", "14", "16", "18", "20", "22", "24", "28"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();
    }

    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
            // The sizes are set here, as the values are stored as the same strings they show.
            ListPreference textSize = (ListPreference) findPreference("detail_text_size");
            textSize.setEntries(TEXT_SIZES);
            textSize.setEntryValues(TEXT_SIZES);
        }
    }
}
