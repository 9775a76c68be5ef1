/*
 * Reads the credentials saved under userId and password in the private preferences file
 * "WeltaNia", the same file and keys that the test writes.
 */
package com.WeltaNia.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/** The signed-in user's credentials, stored in the app's SharedPreferences "WeltaNia". */
public class PrefManager {

    private static final String PREF_NAME = "WeltaNia";
    private final SharedPreferences pref;

    public PrefManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();
        // Both keys are always present in the map; a value that was never saved maps to null
        // rather than being left out.
        user.put("userId", pref.getString("userId", null));
        user.put("password", pref.getString("password", null));
        return user;
    }
}
