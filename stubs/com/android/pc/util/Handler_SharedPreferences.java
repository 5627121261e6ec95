// Stand-in for LoonAndroid's Handler_SharedPreferences: values in the Application's SharedPreferences.
package com.android.pc.util;

import android.content.SharedPreferences;

import com.android.pc.ioc.app.Ioc;

public class Handler_SharedPreferences {

    public static void WriteSharedPreferences(String db, String key, Object value) {
        SharedPreferences.Editor editor = preferences(db).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.commit();
    }

    /** type: 0 String, 1 int (default 0), 2 boolean (default false). */
    public static Object getValueByName(String db, String key, int type) {
        SharedPreferences sp = preferences(db);
        switch (type) {
            case 1:
                return sp.getInt(key, 0);
            case 2:
                return sp.getBoolean(key, false);
            default:
                return sp.getString(key, "");
        }
    }

    private static SharedPreferences preferences(String db) {
        return Ioc.getIoc().getApplication().getSharedPreferences(db, 0);
    }
}
