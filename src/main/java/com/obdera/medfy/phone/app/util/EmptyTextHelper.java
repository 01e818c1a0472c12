/*
 * Stores the given text under the key empty_text in MedfyPreferences.
 */
package com.obdera.medfy.phone.app.util;

import com.obdera.medfy.phone.app.preference.MedfyPreferences;

public class EmptyTextHelper {

    public static void saveEmptyText(String text) {
        MedfyPreferences.getInstance().setString("empty_text", text);
    }

}
