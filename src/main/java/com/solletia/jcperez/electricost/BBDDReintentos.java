/*
 * Stores the dates of failed retries in a single SQLite table named "reintentos", with an
 * auto-incremented _id and a text date. guardarReintento adds one row, borrarReintentos empties
 * the table, and getReintento returns the date of the last row the query reads. Each method opens
 * its own database handle and closes it before returning.
 */
package com.solletia.jcperez.electricost;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class BBDDReintentos extends SQLiteOpenHelper {

	private String TAG = "JCP-----";
	
	public BBDDReintentos(Context ctx){
		
		// Database file "reintentos" at schema version 1.
		super(ctx, "reintentos", null, 1);
		
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL("CREATE TABLE reintentos ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, fecha TEXT)");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	/**
	 * Graba la fecha en la que se ha producido el reintento que ha fallado
	 * @param fecha
	 */
	public void guardarReintento(String fecha) {
		
		SQLiteDatabase db = this.getWritableDatabase();
		// Passing null for _id lets SQLite assign the next id. Unlike the other methods, errors
		// here reach the caller.
		db.execSQL("INSERT INTO reintentos VALUES ( null, ?)", new Object[] { fecha });
		db.close();
		
	}

	/**
	 * Borra todos los reintentos
	 */
	public  void borrarReintentos() {
			
		try{
			
			SQLiteDatabase db = this.getWritableDatabase();
			
			db.execSQL("DELETE FROM reintentos");
			
			db.close();
			
		} catch (Exception edb) {
			
			Log.d(     TAG, "Error " + edb.getMessage());
		
		}
		
	}
	
	public String getReintento() {
	
		String fecha = null;
		
		try {
			
			SQLiteDatabase db = getReadableDatabase();
		    // No ORDER BY is used, so "last" means the last row the cursor returns.
		    Cursor cursor = db.rawQuery("SELECT fecha FROM  reintentos ", null);

		    //** Quedarse con la fecha del último registro
		    while (cursor.moveToNext()) {
		    	
		    	fecha = cursor.getString(0);
		    	
		    }
		    
		    cursor.close();
		    db.close();
		    
		} catch (Exception edb) {
			
			Log.d(     TAG, "Error " + edb.getMessage());
			
		}
		
		// Stays null when the table is empty or the read fails before the first row.
		return fecha;
		
	}
	
}
