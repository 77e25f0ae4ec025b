/*
 * Static helpers around one private SharedPreferences file named by PREFERENCE_NAME, with the
 * public constants as key names. Every method takes a Context and reopens the file through
 * GetPreferences, so no state is kept here. Put writes and commits in one step. The put* methods
 * only stage a value on a new editor that the caller must commit or apply, and the get* methods
 * read with a caller-supplied default.
 */
package Utility;

import android.content.Context;
import android.content.SharedPreferences;

public class Pref {
	private static final String PREFERENCE_NAME = "Calc";
	public static final String FORMAT = "FORMAT";
	public static final String FRACTION = "FRACTION";
	public static final String DIGIT = "DIGIT";
	public static final String LAST_ANSWER = "LAST_ANSWER";
	
	public static final String FONT = "FONT";
	public static final String SAVE = "SAVE";
	public static final String VIBRATION = "VIBRATION";

	public static SharedPreferences GetPreferences(Context _context){
		// MODE_PRIVATE keeps the file readable only by this app.
		return _context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static SharedPreferences.Editor GetEditor(Context _context){
		return GetPreferences(_context).edit();
	}

	/**
	 * Picks the typed setter from the runtime class of _data and commits synchronously. Values
	 * arrive boxed, so only the wrapper and String classes match; any other type, such as Double,
	 * writes nothing, and a null _data throws at getClass.
	 */
	public static void Put(Context _context, String _key, Object _data) {
		if(   _data.getClass() == int.class
				||_data.getClass() == Integer.class){
			GetEditor(_context).putInt(_key, Integer.valueOf(_data.toString())).commit();
		}else if(_data.getClass() == long.class
				||_data.getClass() == Long.class){
			GetEditor(_context).putLong(_key, Long.valueOf(_data.toString())).commit();
		}else if(_data.getClass() == boolean.class
				||_data.getClass() == Boolean.class){
			GetEditor(_context).putBoolean(_key, Boolean.valueOf(_data.toString())).commit();
		}else if(_data.getClass() == float.class
				||_data.getClass() == Float.class){
			GetEditor(_context).putFloat(_key, Float.valueOf(_data.toString())).commit();
		}else if(_data.getClass() == String.class){
			GetEditor(_context).putString(_key, _data.toString()).commit();
		}
	}

	/**
	 * Each call gets its own editor from edit(), so nothing is saved until the returned editor is
	 * committed or applied, and two such calls are two separate edits.
	 */
	public static SharedPreferences.Editor putBoolean(Context _context, String _key, boolean _val){
		return GetEditor(_context).putBoolean(_key, _val);
	}    

	public static SharedPreferences.Editor putFloat(Context _context, String _key, float _val){
		return GetEditor(_context).putFloat(_key, _val);
	}

	public static SharedPreferences.Editor putInt(Context _context, String _key, int _val){
		return GetEditor(_context).putInt(_key, _val);
	}

	public static SharedPreferences.Editor putLong(Context _context, String _key, long _val){
		return GetEditor(_context).putLong(_key, _val);
	}

	public static SharedPreferences.Editor putString(Context _context, String _key, String _val){
		return GetEditor(_context).putString(_key, _val);
	}

	/**
	 * Removes every key in the file and returns the result of commit.
	 */
	public static boolean clear(Context _context){
		return GetEditor(_context).clear().commit();
	}

	/**
	 * Returns _defVal when the key is absent.
	 */
	public static boolean getBoolean(Context _context, String _key, boolean _defVal){
		return GetPreferences(_context).getBoolean(_key, _defVal);
	}

	public static float getFloat(Context _context, String _key, float _defVal){
		return GetPreferences(_context).getFloat(_key, _defVal);
	}

	public static int getInt(Context _context, String _key, int _defVal){
		return GetPreferences(_context).getInt(_key, _defVal);
	}

	public static long getLong(Context _context, String _key, long _defVal){
		return GetPreferences(_context).getLong(_key, _defVal);
	}

	public static String getString(Context _context, String _key, String _defVal){
		return GetPreferences(_context).getString(_key, _defVal);
	}

}
