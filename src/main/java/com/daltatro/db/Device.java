/*
 * Stores device records (an id, a password, a name and a WAN password) in a local SQLite table and
 * offers lookups, inserts, updates and deletes keyed on the Devid column. The constructor that
 * takes a context creates the table if it is missing. Every method then opens its own
 * DatabaseHelper and database, runs one query or change, and closes both in a finally block, so no
 * connection is held between calls. Every read and delete method checks for a null context first
 * and returns false, an empty string or null instead of touching the database. The UserName field
 * is only set, read and printed; it never filters a query.
 */
package com.daltatro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.daltatro.bean.DevInfo;

import java.util.ArrayList;

public class Device {
	static final String TableName = "Device";
	/**
	 * GetDevList, GetPassword and GetWanPassword read cursor columns by position (0 to 3), so
	 * reordering this array changes which value lands in each DevInfo field.
	 */
	static final String TableColumn[] = { "Devid", "Password","Name", "WanPassword"}; 

	private Context context;
	private String UserName;
	private String Did;

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	/**
	 * Creates the table with four VARCHAR columns when a context is given; an SQLException is
	 * swallowed, so the object is still built even if the CREATE fails.
	 */
	public Device(Context ctx) {
		context = ctx;
		if (context != null) {
			DatabaseHelper dbHelper = null;
			SQLiteDatabase db = null;
			try {
				dbHelper = new DatabaseHelper(context, null);
				db = dbHelper.getWritableDatabase();

				String sql = "CREATE TABLE IF NOT EXISTS " + TableName + " ("
						+ TableColumn[0] + " VARCHAR," + TableColumn[1]+ " VARCHAR,"
						+ TableColumn[2] + " VARCHAR," + TableColumn[3]+ " VARCHAR);";


				db.execSQL(sql);
			} catch (SQLException e) {
			} finally {
				if (db != null) {
					db.close();
				}
				if (dbHelper != null) {
					dbHelper.close();
				}
			}
		}
	}
	/**
	 * With no context, the checked methods return their empty results without opening a database.
	 */
	public Device() {
		
	}

	
	/**
	 * Returns true without storing anything when the device id is null, and false when a row with
	 * that id already exists. Any exception during the query or insert is printed and the method
	 * still returns true, so true only means no duplicate was found.
	 */
	public boolean insert(DevInfo devInfo) {
		if (devInfo.getDevid() == null)
			return true;
		
		System.out.println("insert:"+devInfo.getUserName());
		
		DatabaseHelper dbHelper = null;
		SQLiteDatabase db = null;
		try {
			dbHelper = new DatabaseHelper(context, null);
			db = dbHelper.getWritableDatabase();
			Cursor cursor = null;

			// A device that is already stored is not inserted again
			cursor = db.query(TableName, TableColumn, TableColumn[0] + "=?",
					new String[] { devInfo.getDevid() }, null, null, null);
			Integer RowCount = cursor.getCount();
			cursor.close();
			// The cursor is already closed, so this early return leaves only the database and
			// helper to the finally block.
			if (RowCount >= 1)
				return false;
			
			// The keys come from TableColumn so they match the columns created in the constructor.
			ContentValues values = new ContentValues();
			values.put(TableColumn[0], devInfo.getDevid());
			values.put(TableColumn[1], devInfo.getPassword());
			values.put(TableColumn[2], devInfo.getName());
			values.put(TableColumn[3], devInfo.getWanPassword());
		
			dbHelper = new DatabaseHelper(context, null);
			db.insert(TableName, null, values);
			
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}

		return true;
	}

	
	/**
	 * Counts the rows first, so an empty table returns false without calling delete. True only
	 * when delete reports at least one removed row; for example, three stored devices give
	 * delete() 3 and the method returns true.
	 */
	public boolean delAllDevice() {
		if(context == null)
			return false;
		
		boolean flag = false;
		DatabaseHelper dbHelper = null;
		SQLiteDatabase db = null;
		try {
			dbHelper = new DatabaseHelper(context, null);
			db = dbHelper.getWritableDatabase();
			Cursor cursor = null;

			cursor = db.query(TableName, TableColumn, null, null, null, null,
					null);
			Integer RowCount = cursor.getCount();
			System.out.println("delete All RowCount="+RowCount);
			if (RowCount != 0) {
				cursor.moveToFirst();
				if (db.delete(TableName,null, null) > 0)
					flag = true;
			}
			cursor.close();

		} catch (SQLException e) {
			e.printStackTrace();
			flag = false;
		} finally {
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return flag;
	}
	
	public boolean del(String DevId) {
		if(context == null)
			return false;
		if (DevId == null)
			return false;

		// The trimmed id is used for both the query and the delete, so " abc " matches a stored
		// "abc". An id that is blank after trimming returns false.
		String devId = DevId.trim();
		if (devId.length() <= 0)
			return false;

		boolean flag = false;
		DatabaseHelper dbHelper = null;
		SQLiteDatabase db = null;
		try {
			dbHelper = new DatabaseHelper(context, null);
			db = dbHelper.getWritableDatabase();
			Cursor cursor = null;

			cursor = db.query(TableName, TableColumn, TableColumn[0] + "=?",
					new String[] { devId }, null, null, null);
			Integer RowCount = cursor.getCount();
			System.out.println("delete RowCount="+RowCount);
			if (RowCount >= 1) {
				cursor.moveToFirst();
				if (db.delete(TableName, TableColumn[0] + "=?",
						new String[] { devId }) > 0)
					flag = true;
			}
			cursor.close();

		} catch (SQLException e) {
			e.printStackTrace();
			flag = false;
		} finally {
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return flag;
	}
	
	
	/**
	 * Writes only the Password column inside a transaction. The transaction is marked successful
	 * only when at least one row matched the id, so endTransaction commits in that case and
	 * otherwise ends with nothing changed. Exceptions are printed and not reported to the caller.
	 */
	public void updatePwd(String Did,String pwd)
	{
		DatabaseHelper dbHelper = null;
		SQLiteDatabase db = null;
		try
		{
			dbHelper = new DatabaseHelper(context, null);
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put(TableColumn[1], pwd);

			if (db.update(TableName, values, TableColumn[0] + "=?", new String[] { String.valueOf(Did) }) > 0)
				db.setTransactionSuccessful();
			db.endTransaction();									
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
	}
	
	/**
	 * Same pattern as updatePwd but targets the WanPassword column (index 3).
	 */
	public void updateWanPwd(String Did,String pwd)
	{
		DatabaseHelper dbHelper = null;
		SQLiteDatabase db = null;
		try
		{
			dbHelper = new DatabaseHelper(context, null);
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put(TableColumn[3], pwd);

			if (db.update(TableName, values, TableColumn[0] + "=?", new String[] { String.valueOf(Did) }) > 0)
				db.setTransactionSuccessful();
			db.endTransaction();									
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
	}
	
	public void updateName(String Did,String name,String userName)
	{
		DatabaseHelper dbHelper = null;
		SQLiteDatabase db = null;
		try
		{
			dbHelper = new DatabaseHelper(context, null);
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			ContentValues values = new ContentValues();
			// SQLite matches column names case-insensitively, so "name" writes the Name column.
			values.put("name", name);

			if (db.update(TableName, values, TableColumn[0] + "=?", new String[] { String.valueOf(Did) }) > 0)
				db.setTransactionSuccessful();
			db.endTransaction();									
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
	}
	
	/**
	 * String.valueOf turns a null devid into the text "null", which is queried literally. Returns
	 * true only if at least one row matches. An SQLException returns false.
	 */
	public boolean isExist(String devid) {
		if(context == null)
			return false;
		
		DatabaseHelper dbHelper = null;
		SQLiteDatabase db = null;
		
		try {
			dbHelper = new DatabaseHelper(context, null);
			db = dbHelper.getWritableDatabase();
			Cursor cursor = null;

			cursor = db.query(TableName, TableColumn, TableColumn[0] + "=?",
					new String[] { String.valueOf(devid) }, null, null, null);
			int RowCount = cursor.getCount();
			cursor.close();
			if (RowCount <= 0)
				return false;
		} catch (SQLException e) {
			return false;
		} finally {
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}

		return true;
	}
	
	/**
	 * Returns null without a context, an empty list when the table has no rows, and otherwise one
	 * DevInfo per row in the cursor's order.
	 */
	public ArrayList<DevInfo> GetDevList() {
		if(context == null)
			return null;
		
		System.out.println("GetDevList:"+UserName);
		
		DatabaseHelper dbHelper = null;
		SQLiteDatabase db = null;
		ArrayList<DevInfo> devList = new ArrayList<DevInfo>();
		try {
			dbHelper = new DatabaseHelper(context, null);
			db = dbHelper.getWritableDatabase();
			Cursor cursor = null;

			cursor = db.query(TableName, TableColumn, null, null, null, null,
					null);
			int RowCount = cursor.getCount();
			if (RowCount <= 0) {
				cursor.close();
				return devList;
			}
			while (cursor.moveToNext()) {
				DevInfo devInfo = new DevInfo();
				devInfo.setDevid(cursor.getString(0));
				devInfo.setPassword(cursor.getString(1));
				devInfo.setName(cursor.getString(2));
				devInfo.setWanPassword(cursor.getString(3));
				// Status is not stored in the table, so every loaded device starts at 0.
				devInfo.setStatus(0);
System.out.println(devInfo.getUserName()+"..."+devInfo.getDevid());				
				devList.add(devInfo);
			}
			cursor.close();
		} catch (SQLException e) {
			// On an SQLException, any rows already read are discarded and the caller receives an
			// empty list rather than a partial one.
			devList.clear();
		} finally {
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return devList;
	}
	
	
	/**
	 * Returns "" for a missing context, a null or blank id, no match, or an SQLException. A
	 * password is returned only when exactly one row matches; an id stored twice gives a count of
	 * 2, so the result is "".
	 */
	public String GetPassword(String devid) {
		if(context == null)
			return "";
		
		if (devid == null)
			return "";

		String mDevid = devid.trim();
		if (mDevid.length() <= 0)
			return "";

		String password = "";
		DatabaseHelper dbHelper = null;
		SQLiteDatabase db = null;
		try {
			dbHelper = new DatabaseHelper(context, null);
			db = dbHelper.getWritableDatabase();
			Cursor cursor = null;

			cursor = db.query(TableName, TableColumn, TableColumn[0] + "=?",
					new String[] { mDevid }, null, null, null);
			Integer RowCount = cursor.getCount();
			if (RowCount == 1) {
				cursor.moveToFirst();
				password = cursor.getString(1);
			}
			cursor.close();

		} catch (SQLException e) {
			password = "";
		} finally {
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return password;
	}
	
	
	/**
	 * Same lookup as GetPassword but reads column index 3 (WanPassword), again only when exactly
	 * one row matches.
	 */
	public String GetWanPassword(String devid) {
		if(context == null)
			return "";
		
		if (devid == null)
			return "";

		String mDevid = devid.trim();
		if (mDevid.length() <= 0)
			return "";

		String password = "";
		DatabaseHelper dbHelper = null;
		SQLiteDatabase db = null;
		try {
			dbHelper = new DatabaseHelper(context, null);
			db = dbHelper.getWritableDatabase();
			Cursor cursor = null;

			cursor = db.query(TableName, TableColumn, TableColumn[0] + "=?",
					new String[] { mDevid }, null, null, null);
			Integer RowCount = cursor.getCount();
			if (RowCount == 1) {
				cursor.moveToFirst();
				password = cursor.getString(3);
			}
			cursor.close();

		} catch (SQLException e) {
			password = "";
		} finally {
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return password;
	}
}
