/*
 * Keeps location logs and the last completed booking id in their own private preference file,
 * apart from the session file. A LocLogs object is turned into JSON with Gson when stored and
 * parsed back when read. Each write commits at once.
 */
package com.renrerex.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.renrerex.pojo.LocLogs;

public class SharedPrefMgr {

    private SharedPreferences.Editor mEditor;
    private final SharedPreferences mPref;

    public SharedPrefMgr(Context mContext) {
        mPref = mContext.getApplicationContext().getSharedPreferences(
                "LocationLogsPrefs", Context.MODE_PRIVATE);
        mEditor = mPref.edit();
        mEditor.commit();
    }
    public void clearSharedPrefs(){
        // Clears only this location-log file; the session preferences live in another file and are
        // untouched.
        mEditor.clear();
        mEditor.commit();
    }

    public void setLogLocations(LocLogs locLogs) {
        Gson gson = new Gson();
        String jsonStr = gson.toJson(locLogs);
        mEditor.putString("LOG_LOCATIONS", jsonStr);
        mEditor.commit();
    }


    public LocLogs getLocLogs(){
        Gson gson = new Gson();
        String jsonStr = mPref.getString("LOG_LOCATIONS","");
        // With nothing stored, the default is an empty string, for which Gson returns null, so
        // callers must handle a null result.
        LocLogs locLogs = gson.fromJson(jsonStr, LocLogs.class);
        return locLogs;
    }

    public void setLastCompletedBId(String BoookingId) {
        mEditor.putString("LastCompletedBId", BoookingId);
        mEditor.commit();
    }

    public String getLastCompletedBId(){
        // Returns null, not an empty string, until an id has been saved.
        return  mPref.getString("LastCompletedBId", null);
    }


}
