/*
 * Keeps a bundled SQLite database for birds in the app's databases directory and answers lookups
 * on it as string arrays. The constructor works out the directory, and if the database file is
 * absent it copies the asset of the same name there. Callers must call open() before any query
 * method, because every query and close() use myDataBase, which only open() assigns. Query methods
 * show the Chinese name when it is not null and the English name otherwise, and they cut the last
 * four characters off image file names. List queries merge rows whose English names match once
 * case and spaces are ignored.
 */
package com.norlefen.birds.of.sabah;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MyDatabaseAdapter extends SQLiteOpenHelper{
	 
    //The Android's default system path of your application database.
    private static String DB_PATH = "";
 
    /**
     * Used both as the asset file name to copy and as the database name given to the helper, so
     * the copied file is the one the helper manages.
     */
    private static String DB_NAME = "sabahbird.db";
 
    /**
     * Stays null until open() runs.
     */
    public SQLiteDatabase myDataBase; 
 
    private Context mycontext;
 
    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param context
     */
    public MyDatabaseAdapter(Context context) 
    {
    	super(context,DB_NAME,null,1);
    	// Both branches end in a slash because DB_NAME is appended to DB_PATH with no separator.
    	if (Build.VERSION.SDK_INT >= 17) {
    		DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
        } else {
        	DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
        }
    	this.mycontext=context;
    	// The copy happens only when no file exists, so a file already on the device is kept as it
    	// is.
    	boolean dbexist = checkdatabase();
    	if(!dbexist){
    		System.out.println("Database doesn't exist");
    		try{
				// A failed copy surfaces as the Error thrown by createdatabase, which this catch
				// does not handle.
				createdatabase();
			}catch(IOException e){
				e.printStackTrace();
			}
    	}
    }	
  /**
  * Creates a empty database on the system if needed and rewrites it with the database from the assets.
  * */
	public void createdatabase() throws IOException
	{
		// If the file is absent, getReadableDatabase makes the helper create an empty database and
		// its directory, so the FileOutputStream in copydatabase has a place to write. onCreate
		// adds nothing, and the copy then overwrites the file.
		boolean dbexist = checkdatabase();
		if(!dbexist){
			this.getReadableDatabase();
		}
		try 
		{
			// Runs even when the file already existed, so a direct call replaces the device copy
			// with the asset.
			copydatabase();
		} 
		catch (IOException e) 
		{
			throw new Error("Error copying database");
		}
	}
	/**
	  * Check if the database file already exists.
	  * @return true if it exists, false if it doesn't
	  */
	private boolean checkdatabase() 
	{
		boolean checkdb = false;
		try
		{
			// Only the presence of the file is tested; its contents are not checked.
			String myPath = DB_PATH + DB_NAME;
			File dbfile = new File(myPath);
			checkdb = dbfile.exists();
	    }
	    catch(SQLiteException e)
	    {
	    	System.out.println("Database doesn't exist");
	    }
	    return checkdb;
	}
	/**
	  * Copies your database from your local assets-folder to the just created empty database in the system folder, from where it can be accessed and handled.
	  * This is done by transferring byte stream.
	  * */
	private void copydatabase() throws IOException
	{
		// Path to the just created empty db
		String outfilename = DB_PATH + DB_NAME;
		//Open your local db as the input stream and the empty db as the output stream; both are
		// closed when the copy ends, also when it fails
		try (InputStream myinput = mycontext.getAssets().open(DB_NAME);
				OutputStream myoutput = new FileOutputStream(outfilename)) {
			// transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int length;
			// A 2500-byte asset is written as chunks of 1024, 1024 and 452 bytes, and then read
			// returns -1, which ends the loop.
			while ((length = myinput.read(buffer))>0){
				myoutput.write(buffer, 0, length);
			}
			myoutput.flush();
		}
	}
	public void open() 
	{
		//Open the database
		String mypath = DB_PATH + DB_NAME;
		// Opens a connection of its own by file path, separate from the helper's connection.
		myDataBase = SQLiteDatabase.openDatabase(mypath, null, SQLiteDatabase.OPEN_READWRITE);
 	}
	@Override
	public synchronized void close() 
	{
		    // Needs a prior open(); the helper's own connection is then closed by super.close().
		    myDataBase.close();
	        super.close();
	}
	/**
	 * Left empty because tables come from the copied asset, not from SQL run here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		}

	
	/**
	 * Each row holds the display name, the English name and the image code without its extension.
	 * "All Birds" turns off the class filter; any other value is matched with LIKE, so % and _
	 * inside it act as wildcards.
	 */
	public String[][] getfamily(String type){
		String query = null;
		String[] args = null;
		if(type.equals("All Birds")){
			// Grouping on the English name with spaces removed and case folded merges, for
			// example, "Blue Jay" and "bluejay" into one row; SQLite picks which row supplies the
			// other columns.
			query = "SELECT * FROM family_info GROUP BY REPLACE(lower(name_eng), ' ', '') ORDER BY name_eng ASC";
		}
		else{
			query = "SELECT * FROM family_info WHERE class LIKE ? GROUP BY REPLACE(lower(name_eng), ' ', '') ORDER BY name_eng ASC";
			args = new String[]{type};
		}
		
		Cursor cursor = myDataBase.rawQuery(query, args);
		// Sized to the row count, so no match gives an empty array.
		String[][] family = new String[cursor.getCount()][3];
		int rows_num = cursor.getCount();
		if (rows_num!=0) {
			cursor.moveToFirst();
			for(int i=0; i<rows_num; i++) {
				if(cursor.getString(cursor.getColumnIndex("name_chi")) != null){
					family[i][0] = cursor.getString(cursor.getColumnIndex("name_chi"));
				}
				else{
					family[i][0] = cursor.getString(cursor.getColumnIndex("name_eng"));
				}

				family[i][1] = cursor.getString(cursor.getColumnIndex("name_eng"));
				// Removes the last four characters, so "owl.png" becomes "owl"; a null value or
				// one shorter than four characters throws.
				family[i][2] = (cursor.getString(cursor.getColumnIndex("imgcode")).substring(0,cursor.getString(cursor.getColumnIndex("imgcode")).length()-4));
				cursor.moveToNext();
			}
		}
		cursor.close();
		return family;
	}
	
	/**
	 * type is compared exactly with both family_chi and family_eng, so either family name finds
	 * the species; birdclass works like type in getfamily.
	 */
	public String[][] getspecies(String type, String birdclass){
		String query = null;
		String[] args = null;
		if(birdclass.equals("All Birds")){
			query = "SELECT * FROM bird_info WHERE family_chi = ? OR family_eng = ? GROUP BY REPLACE(lower(name_eng), ' ', '') ORDER BY name_eng ASC";
			args = new String[]{type, type};
		}
		else{
			query = "SELECT * FROM bird_info WHERE (family_chi = ? OR family_eng = ?) AND class LIKE ? GROUP BY REPLACE(lower(name_eng), ' ', '') ORDER BY name_eng ASC";
			args = new String[]{type, type, birdclass};
		}
		Cursor cursor = myDataBase.rawQuery(query, args);
		String[][] species = new String[cursor.getCount()][3];
		int rows_num = cursor.getCount();
		if (rows_num!=0) {
			cursor.moveToFirst();
			for(int i=0; i<rows_num; i++) {
				if(cursor.getString(cursor.getColumnIndex("name_chi")) != null){
					species[i][0] = cursor.getString(cursor.getColumnIndex("name_chi"));
				}
				else{
					species[i][0] = cursor.getString(cursor.getColumnIndex("name_eng"));
				}

				species[i][1] = cursor.getString(cursor.getColumnIndex("name_eng"));
				// Uses imgname1 and trims it the same way as the family image code.
				species[i][2] = (cursor.getString(cursor.getColumnIndex("imgname1")).substring(0,cursor.getString(cursor.getColumnIndex("imgname1")).length()-4));
				cursor.moveToNext();
			}
		}
		cursor.close();
		return species;
	}
	
	public String[][] getsearchresult(String target){
		// Lowercased with spaces removed, then wrapped in %, so "Kingfisher" becomes
		// "%kingfisher%" and is matched as a substring of four lowercased name columns.
		String keyword = target.toLowerCase().replaceAll(" ", "");
		String pattern = "%"+keyword+"%";
		String query = "SELECT * FROM bird_info WHERE " +
						"(lower(family_chi) LIKE ?" +
						" OR lower(family_eng) LIKE ?" +
						" OR lower(name_chi) LIKE ?" +
						" OR lower(name_eng) LIKE ?)" +
						" GROUP BY REPLACE(lower(name_eng), ' ', '')" +
						" ORDER BY name_eng ASC ";

		Cursor cursor = myDataBase.rawQuery(query, new String[]{pattern, pattern, pattern, pattern});
		String[][] species = new String[cursor.getCount()][3];
		int rows_num = cursor.getCount();
		if (rows_num!=0) {
			cursor.moveToFirst();
			for(int i=0; i<rows_num; i++) {
				if(cursor.getString(cursor.getColumnIndex("name_chi")) != null){
					species[i][0] = cursor.getString(cursor.getColumnIndex("name_chi"));
				}
				else{
					species[i][0] = cursor.getString(cursor.getColumnIndex("name_eng"));
				}
				species[i][1] = cursor.getString(cursor.getColumnIndex("name_eng"));
				species[i][2] = (cursor.getString(cursor.getColumnIndex("imgname1")).substring(0,cursor.getString(cursor.getColumnIndex("imgname1")).length()-4));
				cursor.moveToNext();
			}
		}
		cursor.close();
		return species;
	}
	
	/**
	 * Uses only the first row that matches either name exactly. With no match, every element stays
	 * null.
	 */
	public String[] getbirdinfo(String species){
		String query = "SELECT * FROM bird_info WHERE name_chi = ? OR name_eng = ?";
		Cursor cursor = myDataBase.rawQuery(query, new String[]{species, species});
		String[] info = new String[18];
		int rows_num = cursor.getCount();
		if (rows_num!=0) {
			cursor.moveToFirst();
			if(cursor.getString(cursor.getColumnIndex("name_chi")) != null){
				info[0] = cursor.getString(cursor.getColumnIndex("name_chi"));
			}
			else{
				info[0] = cursor.getString(cursor.getColumnIndex("name_eng"));
			}
			info[1] = cursor.getString(cursor.getColumnIndex("name_eng"));
			info[2] = cursor.getString(cursor.getColumnIndex("sciname"));
			// Index 3 falls back to the English family name in the same way index 0 falls back for
			// the species name.
			if(cursor.getString(cursor.getColumnIndex("family_chi")) != null){
				info[3] = cursor.getString(cursor.getColumnIndex("family_chi"));
			}
			else{
				info[3] = cursor.getString(cursor.getColumnIndex("family_eng"));
			}
			info[4] = cursor.getString(cursor.getColumnIndex("family_eng"));
			info[5] = cursor.getString(cursor.getColumnIndex("class"));
			info[6] = cursor.getString(cursor.getColumnIndex("status_chi"));
			info[7] = cursor.getString(cursor.getColumnIndex("status_eng"));
			info[8] = cursor.getString(cursor.getColumnIndex("bodylength"));
			info[9] = cursor.getString(cursor.getColumnIndex("habitat_chi"));
			info[10] = cursor.getString(cursor.getColumnIndex("habitat_eng"));
			info[11] = cursor.getString(cursor.getColumnIndex("bodyfeature_chi"));
			info[12] = cursor.getString(cursor.getColumnIndex("bodyfeature_eng"));
			info[13] = cursor.getString(cursor.getColumnIndex("description_chi"));
			info[14] = cursor.getString(cursor.getColumnIndex("description_eng"));
			// imgname1 must be non-null and at least four characters long, while imgname2 may be
			// null; index 16 is then left null.
			info[15] = cursor.getString(cursor.getColumnIndex("imgname1")).substring(0,cursor.getString(cursor.getColumnIndex("imgname1")).length()-4);
			if(cursor.getString(cursor.getColumnIndex("imgname2")) != null){
				info[16] = cursor.getString(cursor.getColumnIndex("imgname2")).substring(0,cursor.getString(cursor.getColumnIndex("imgname2")).length()-4);
			}
			else{
				info[16] = null;
			}
		}
		cursor.close();
		return info;
	}
	
	/**
	 * Returns the trimmed image code and the link from the first row of ads_info; with an empty
	 * table the getString calls throw.
	 */
	public String[] getAds(){
		String query = "SELECT * FROM ads_info";
		Cursor cursor = myDataBase.rawQuery(query, null);
		String[] info = new String[2];
		cursor.moveToFirst();
		info[0] = cursor.getString(cursor.getColumnIndex("imgcode")).substring(0,cursor.getString(cursor.getColumnIndex("imgcode")).length()-4);
		info[1] = cursor.getString(cursor.getColumnIndex("link"));
		cursor.close();
		return info;
	}
	
}
