/*
 * Keeps two separate stores: static methods copy a Settings object to and from one private
 * SharedPreferences file, and instance methods manage a one-column SQLite table of saved texts.
 * getSettings falls back to the defaults of a fresh Settings for any key setSettings has not yet
 * written. Each database method gets the database from the shared open helper, runs one statement
 * or query, and closes the database in its finally block, so no connection is held between calls.
 * The table is created, and seeded with two sample texts, the first time the database is opened.
 */
package com.raldero.android.justtalk.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.raldero.android.justtalk.model.Settings;
import com.raldero.android.justtalk.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class DataStoreHelper {
		
	Context context = null;
	/**
	 * Creates justtalking_client.db lazily; the file and table appear only on the first
	 * getReadableDatabase or getWritableDatabase call.
	 */
	private SQLiteOpenHelper dbHelper;
			
	// SQL
	//============================================================================================================
	private static final String LOG_TAG = "DataStoreHelper";	
	private static final String DATABASE_NAME = "justtalking_client.db";
	/**
	 * Raising this version makes onUpgrade drop and rebuild the table, losing every saved text.
	 */
	private static final int DATABASE_VERSION = 1;
	
	private static String TEXT_TABLE = "read_text_table";
	/**
	 * Name of the only column, used by every statement and query in this class.
	 */
	public static final String TEXT_TAG = "TEXT_TAG";
	/**
	 *  Table Columns
	 */
	public static final String[] TEXT_TABLE_COLUMNS = {				
				 TEXT_TAG  };
	
	// Create table
	private static final String CREATE_TABLE_TEXT = "CREATE TABLE "+" "+TEXT_TABLE+" ( "+TEXT_TAG+ " TEXT)";
			
	// Insert table
	private static final String INSERT_TABLE_TEXT = "INSERT into "+TEXT_TABLE+" ("+TEXT_TAG+") values (?)"; 
				  	
	// Delete table
	private static final String DELETE_TABLE_TEXT = "DELETE from "+TEXT_TABLE+" WHERE TEXT_TAG=?";
		
	// Update table
	private static final String UPDATE_TABLE_TEXT = "UPDATE "+TEXT_TABLE+" SET TEXT_TAG=? "+"WHERE TEXT_TAG=?";
	
	
	/**
	 * Constructor
	 * @param context
	 */
	public DataStoreHelper(Context context) {
		super();
		this.context = context;	
		dbHelper = new DBClientOpenHelper(context);
	}
	
	
	private static class DBClientOpenHelper extends SQLiteOpenHelper {

		public DBClientOpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file does not exist yet; the table has no unique
			// constraint, so the same text can be stored more than once.
			db.execSQL(CREATE_TABLE_TEXT);
			// Default texts
			ContentValues values = new ContentValues();
			values.put(TEXT_TAG, "How are you doing today?");
			db.insert(TEXT_TABLE, null, values);
			ContentValues values2 = new ContentValues();
			values2.put(TEXT_TAG, "Good Morning");
			db.insert(TEXT_TABLE, null, values2);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change discards the old rows and reseeds just the two default texts.
			db.execSQL("DROP TABLE IF EXISTS " + TEXT_TABLE);
			onCreate(db);
    	}    	
   }
		
	/*******************************************************************/
	// SHARED PREFERENCES.	
	/*******************************************************************/		
	private static final String SETTINGS_SHARED_PREFERENCE_NAME = "justtalk_shared_preferences";
	
	private static final String LANGUAGE_SELECTION = "LANGUAGE_SELECTION";	
	
	private static final String SPEECH_RATE = "SPEECH_RATE";
	
	private static final String SPEECH_PITCH = "SPEECH_PITCH";
	
	private static final String REPEAT_COUNT = "REPEAT_COUNT";
	
	private static final String READ_FROM_CURSOR = "READ_FROM_CURSOR";
	
	private static final String EULA_KEY_JUSTTALK = "EULA_KEY_JUSTTALK";
	
	/**
	 * Saves the settings in shared preferences.
	 * @param context
	 * @param settings
	 */
    public static void setSettings(Context context, Settings settings){
        // getSettings must use the same file name.
        SharedPreferences settingsSP = context.getSharedPreferences(SETTINGS_SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        // All six fields are written on each call, whichever one changed, and commit writes them
        // synchronously before returning.
        SharedPreferences.Editor editor = settingsSP.edit();
         
        editor.putFloat(SPEECH_RATE, settings.getSpeechRate());
        editor.putFloat(SPEECH_PITCH, settings.getSpeechPitch());
        editor.putString(LANGUAGE_SELECTION, settings.getLanguage());
        editor.putInt(REPEAT_COUNT, settings.getRepeatCount());        
        editor.putBoolean(READ_FROM_CURSOR, settings.isReadFromCursor());
        editor.putBoolean(EULA_KEY_JUSTTALK, settings.isEul());
                
        LogUtil.debug(LOG_TAG, "\n Saving Settings:"+settings.toString());
        // Save to the shared preferences
        editor.commit();        
    }

    /**
     * Get Settings
     * @param context
     * @return
     */
    public static Settings getSettings(Context context){
    	// Each getter's fallback is the value from a freshly built Settings, so on a first launch,
    	// with an empty file, the model's own defaults are returned.
    	SharedPreferences settingsSP = context.getSharedPreferences(SETTINGS_SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
    	Settings settings = new Settings();
         
        settings.setSpeechRate(settingsSP.getFloat(SPEECH_RATE, settings.getSpeechRate()));
        settings.setSpeechPitch(settingsSP.getFloat(SPEECH_PITCH, settings.getSpeechPitch()));
        settings.setLanguage(settingsSP.getString(LANGUAGE_SELECTION, settings.getLanguage()));
        settings.setRepeatCount(settingsSP.getInt(REPEAT_COUNT, settings.getRepeatCount()));        
        settings.setEul(settingsSP.getBoolean(EULA_KEY_JUSTTALK, settings.isEul()));
        settings.setReadFromCursor(settingsSP.getBoolean(READ_FROM_CURSOR, settings.isReadFromCursor()));      
        
        LogUtil.debug(LOG_TAG, "\n Reading Settings:"+settings.toString());
        
        return settings;
    } 
    
	
    /*****************************************************************/    
    // DATABASE CALLS
    /*****************************************************************/  
	/**
	 * Inserts text 
	 * @param text
	 */
	public long insertText(String text) {		
		// Returns the new row id, or -1 when the text is null, blank (three spaces trim to length
		// 0) or the insert fails; blank input never opens the database.
		long rowId = -1;		
		// No Null text check
		if(text == null || text.trim().length() == 0) return rowId;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			SQLiteStatement insertStmt = db.compileStatement(INSERT_TABLE_TEXT);
		    insertStmt.bindString(1, text);
		    rowId = insertStmt.executeInsert();		    
		} catch (Exception e) {
			rowId = -1;
		} finally {
			if (null != db && db.isOpen()) {
				db.close();
			}
		}
		return rowId;
	}
	
	/**
	 * Update Text
	 * @param newText
	 * @param oldText
	 * @return
	 */
	public long updateText(String newText, String oldText ) {		
		// Both texts must be non-blank, otherwise -1 is returned without opening the database; the
		// statement rewrites every row whose text equals oldText.
		long rowId = -1;
		// No Null text check
		if(newText == null || newText.trim().length() == 0) return rowId;
		if(oldText == null || oldText.trim().length() == 0) return rowId;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			SQLiteStatement updateStmt = db.compileStatement(UPDATE_TABLE_TEXT);
		    updateStmt.bindString(1, newText);
		    updateStmt.bindString(2, oldText);
		    rowId = updateStmt.executeInsert();
		    
		} catch (Exception e) {
			rowId = -1;
		} finally {
			if (null != db && db.isOpen()) {
				db.close();
			}
		}
		return rowId;
	}
	
	/**
	 * Deletes Text
	 * @param text
	 */
	public void deleteText(String text) {		
		// Removes every row whose text equals the argument exactly, duplicates included; errors
		// are dropped, so the caller gets no signal of failure.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			SQLiteStatement deleteStmt = db.compileStatement(DELETE_TABLE_TEXT);
		    deleteStmt.bindString(1, text);
		    deleteStmt.execute();
		} catch (Exception e) {
			// Ignored, the database is closed below
		} finally {
			if (null != db && db.isOpen()) {
				db.close();
			}
		}
	}
	
	
	/**
	 * Is Tag present in DB.
	 * @param text
	 */
	public boolean isTagPresent(String text) {		
		// Becomes true once the query yields at least one row matching the text exactly; on any
		// error it stays false.
		boolean flag = false;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try
		{
			// Query read from cursor
			Cursor cursor = db.query(TEXT_TABLE, TEXT_TABLE_COLUMNS, TEXT_TAG+"=?", new String[] {text}, null, null, null);       
			// Iterate through
			while ( cursor.moveToNext() ) {
				flag = true;
			}
			if(cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		catch(Throwable e)
		{	
			// Ignored, the database is closed below
		}
		finally {
			if (null != db && db.isOpen()) {
				db.close();
			}
		}		
		return flag;
	}
	
	/**
	 * Returns all saved tags to be read from DB.
	 * @return
	 */
	public List getSavedTags() {
		// Returns the texts in whatever order SQLite yields them, since the query has no ORDER BY;
		// column 0 is the single TEXT_TAG column. On an error the rows read so far are still
		// returned.
		List<String> list = new ArrayList<String>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try
		{
			// Query read from cursor
			Cursor cursor = db.query(TEXT_TABLE, TEXT_TABLE_COLUMNS, null, null, null, null, null);       
			String str = null;
			// Iterate through
			while ( cursor.moveToNext() ) {
				str = cursor.getString(0);
				list.add(str);
			}
			if(cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		catch(Throwable e)
		{	
			// Ignored, the database is closed below
		}
		finally {
			if (null != db && db.isOpen()) {
				db.close();
			}
		}		
		return list;
	}

}
