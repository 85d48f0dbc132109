package com.cyrito.dexter.cyrito.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrito.dexter.cyrito.R;

/**
 * Process-wide singleton holding several separate preference files, each keyed by its own name.
 */
public class SharedPrefManager {

    private SharedPreferences sharedPreferences;
    private static SharedPrefManager mInstance;
    /**
     * Static, so the first Context passed is kept for the life of the process.
     */
    private static Context mContext;

    /**
     * Public, so direct construction bypasses the singleton and overwrites the shared static
     * context.
     */
    public SharedPrefManager(Context context){
        mContext = context;
        getSharedPreference();
    }

    /**
     * The context given on later calls is ignored once the instance exists.
     */
    public static synchronized SharedPrefManager getInstance(Context context){
        if(mInstance == null){
            mInstance = new SharedPrefManager(context);
        }
        return mInstance;
    }

    //Stores token in a string form to the sharedPreferences.
    public boolean storeToken(String token){
        // The token and the random color share the file "fcmSharedPref" under different keys.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("fcmSharedPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("token", token);
        editor.apply();

        return true;
    }

    //Returns token in string from preserved sharedPreferences.
    public String getToken() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("fcmSharedPref", Context.MODE_PRIVATE);

        // null means no token has been stored.
        return sharedPreferences.getString("token", null);
    }

    //Stores Date when Quote of day is stored
    public boolean storeDate(String date){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("date", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("dateStored", date);
        editor.apply();
        return true;
    }

    //Returns the Date when Quote of day is stored
    public String getDate(){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("date", Context.MODE_PRIVATE);
        // null until the first quote is stored; the job treats that as needing a new quote.
        return sharedPreferences.getString("dateStored", null);
    }

    //Quote of the day is stored
    public boolean storeQuote(String quote){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("Quote", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("StoredQuote", quote);
        editor.apply();
        return true;
    }

    //Quote of the day is returned
    public String getQuote(){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("Quote", Context.MODE_PRIVATE);
        return sharedPreferences.getString("StoredQuote", null);
    }

     //true= job scheduled
     //false= job not scheduled
    public boolean scheduleJob(boolean jobState){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("JobPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor  editor = sharedPreferences.edit();
        editor.putBoolean("JobSchedule", jobState);
        editor.apply();
        return true;
    }

    /**
     * Defaults to false when the job was never recorded as scheduled.
     */
    public boolean getScheduledJob(){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("JobPref", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("JobSchedule", false);
    }

    //Stores random color- this is the last Color stored
    public boolean storeRandomColor(int randColor){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("fcmSharedPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("randomColor", randColor);
        editor.apply();
        return true;
    }

    //Returns the random color stored
    public int getRandomColor(){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("fcmSharedPref", Context.MODE_PRIVATE);
        // 0 is returned when no color was stored, which callers cannot tell apart from a stored 0.
        return sharedPreferences.getInt("randomColor", 0);
    }

    //setting a boolean type to shared preference
    public void saveInSp(String key, boolean value){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("PROJECT_NAME", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    //getting a boolean from shared preference
    public boolean getFromSP(String key){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("PROJECT_NAME", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, false);
    }

    //Get the shared preference and store it into a SharedPreference object
    private void getSharedPreference(){
        sharedPreferences = mContext.getSharedPreferences(mContext.getString(R.string.my_preference), Context.MODE_PRIVATE);
    }

    //Write to shared preference and commit
    public void writePreference(){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(mContext.getString(R.string.my_preference_key), "INIT_OK");
        editor.commit();
    }

    //Check if the preference is saved
    public boolean checkPreference(){
        boolean flag = false;
        // The literal text "null" is the missing-value marker, so a stored "null" reads as absent.
        String check = sharedPreferences.getString(mContext.getString(R.string.my_preference_key), "null");
        //returns true if a value is stored under the key
        if(!check.equals("null")){
            flag = true;
        }
        return flag;
    }

    //Clear all the preferences
    public void clearPreference(){
        // Clears only the my_preference file; the other files kept by this class are left intact.
        sharedPreferences.edit().clear().commit();
    }


}
