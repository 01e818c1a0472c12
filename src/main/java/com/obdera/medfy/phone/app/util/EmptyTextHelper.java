package com.obdera.medfy.phone.app.util;

import com.obdera.medfy.phone.app.preference.AppPreferences;

public class EmptyTextHelper {

    public static void saveEmptyText(String text) {
        // Stored under "empty_text". Readers must use the same key.
        AppPreferences.getInstance2().putString("empty_text", text);
    }

}
