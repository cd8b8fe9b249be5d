/*
 * Stores one string in a private shared preferences file named rvs_symbol under the key symbol;
 * init must run before a save takes effect.
 */
package com.taltavik.rvs.viewer.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the symbol the relay hands out, so the next start sends it back with the login info.
 */
public final class SymbolPersistTool {
	private static SharedPreferences preferences;

	private SymbolPersistTool() {
	}

	public static void init(Context context) {
		// Uses the application context, so the stored preferences hold no reference to an
		// activity.
		preferences = context.getApplicationContext().getSharedPreferences("rvs_symbol", Context.MODE_PRIVATE);
	}

	/**
	 * @return the saved symbol, or "" when none was saved yet
	 */
	public static String getAvsSymbol() {
		// Before init, this returns an empty string rather than failing.
		return preferences == null ? "" : preferences.getString("symbol", "");
	}

	/**
	 * Before init, the symbol is dropped without notice; after it, commit writes synchronously on
	 * the calling thread.
	 */
	public static void saveAvsSymbol(String symbol) {
		if (preferences != null) {
			preferences.edit().putString("symbol", symbol).commit();
		}
	}
}
