/*
 * Keeps login accounts and per-channel configuration values in a local SQLite database with four
 * tables. One table holds plain accounts keyed by type, two tables with the same columns hold
 * accounts with nick, uuid and user_id, and one holds union configuration rows keyed by channel.
 * SQLiteOpenHelper creates all four tables through onCreate when a database file is first opened,
 * and tableIsExist can create one known table later if it is absent. Instance methods run on
 * whichever helper they are called on, while the static map lookups reach the database through
 * TalsaRen.db. Query methods either return an open Cursor or flatten rows into a HashMap, and
 * update methods report success only when exactly one row changed.
 */
package com.galdeno;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;

import java.util.HashMap;

public class TalsaRenDBHelper extends SQLiteOpenHelper
{
	/**
	 * Name of the database file opened by the one-argument constructor, and therefore by
	 * getInsatnce.
	 */
	public static final String DATABASE_NAME = "account_db";

	/**
	 * Passed to SQLiteOpenHelper; raising it makes onUpgrade run on existing installs, which drops
	 * tables and loses their rows.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Shared across all instances: select_account_Cursor and select_lemonaccount_Cursor both store
	 * their cursor here, so the later call replaces the reference left by the earlier one.
	 */
	public static Cursor account_cursor;
	private static final String TAG = "TalsaRenDBHelper";
	
	public TalsaRenDBHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	// Checks whether the table exists and creates it if it is one of the known tables
	public boolean tableIsExist(String tablename)
	{
		// Reports whether the table existed before the call: when it is missing and gets created
		// below, the result is still false, so a caller sees true only on a later call.
		boolean have_Table = false;
		if (tablename == null)
		{
			return false;
		}
		try
		{
			SQLiteDatabase db = this.getReadableDatabase();
			// sqlite_master lists every schema object; filtering on type='table' with the name
			// bound as a parameter gives a count of 0 or 1 for the given name.
			String sql = "SELECT COUNT(*) FROM sqlite_master where type='table' and name =?";
			Cursor cursor = db.rawQuery(sql, new String[]{tablename});
			if (cursor.moveToNext())
			{
				int count = cursor.getInt(0);
				if (count > 0)
				{
					have_Table = true;
				}
			}
			if (!have_Table)
			{
				// Each statement here matches the one in onCreate for the same table, so a table
				// created late has the same columns as one created on first open; change both
				// together.
				String TABLE_NAME_CREATE = null;
				if (tablename.equals("TABLE_NAME_ACCOUNT"))
				{
					TABLE_NAME_CREATE = "Create table if not exists " + "TABLE_NAME_ACCOUNT" + "("
							+ "_id integer primary key autoincrement,"
							+ "type text not null," + "account text not null,pwd text not null)";
				} 
				else if (tablename.equals("TABLE_NAME_LEMON_ACCOUNT"))
				{
					TABLE_NAME_CREATE = "Create table if not exists " + "TABLE_NAME_LEMON_ACCOUNT"
							+ "(" + "_id integer primary key autoincrement,"
							+ "type text not null," + "nick text not null,"
							+ "account text not null," + "pwd text not null,"
							+ "uuid text not null,"
							+ "user_id text not null" + ")";//uid
				}
				else if (tablename.equals("TABLE_NAME_LEMON_ACCOUNTTWICE"))
				{
					TABLE_NAME_CREATE = "Create table if not exists " + "TABLE_NAME_LEMON_ACCOUNTTWICE"
							+ "(" + "_id integer primary key autoincrement,"
							+ "type text not null," + "nick text not null,"
							+ "account text not null," + "pwd text not null,"
							+ "uuid text not null,"
							+ "user_id text not null" + ")";//uid
				}
				else if(tablename.equals("TABLE_NAME_UNIONCONFIG"))
				{
					TABLE_NAME_CREATE = "Create table if not exists " + "TABLE_NAME_UNIONCONFIG"
							+ "(" + "_id integer primary key autoincrement,"
							+ "segment text not null,"
							+ "channel text not null,"
							+ "number1 text ,"
							+ "number2 text ,"
							+ "number3 text "
							+ ")";//默认帐号
				}
				// For a name other than the four listed, the statement is still null when it
				// reaches execSQL, any exception goes to the catch, and the result stays false.
				db.execSQL(TABLE_NAME_CREATE);
			}
		} 
		catch (Exception e)
		{
			// Errors go to TalsaRenExceptionUtil instead of being thrown, so to the caller a
			// failed query looks the same as a missing table.
			TalsaRenExceptionUtil.handle(e);
		}
		return have_Table;
	}
	
	/**
	 * Runs the same count query as tableIsExist without the create step, so it only reports and
	 * never changes the schema; a null name or a failed query gives false.
	 */
	public boolean tableIsExistNotCreateTable(String tablename)
	{
		boolean have_Table = false;
		if (tablename == null)
		{
			return false;
		}
		try
		{
			SQLiteDatabase db = this.getReadableDatabase();
			String sql = "SELECT COUNT(*) FROM sqlite_master where type='table' and name =?";
			Cursor cursor = db.rawQuery(sql, new String[]{tablename});
			if (cursor.moveToNext())
			{
				int count = cursor.getInt(0);
				if (count > 0)
				{
					have_Table = true;
				}
			}
		} 
		catch (Exception e)
		{
			TalsaRenExceptionUtil.handle(e);
		}
		return have_Table;
	}		

	/**
	 * Runs when SQLiteOpenHelper opens a database file that has no schema yet; the "if not exists"
	 * clauses let onUpgrade call it again over tables that are still present.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		String TABLE_NAME_CREATE_ACCOUNT = "Create table if not exists " + "TABLE_NAME_ACCOUNT" + "("
		+ "_id integer primary key autoincrement,"
		+ "type text not null," + "account text not null,pwd text not null)";
		
	    db.execSQL(TABLE_NAME_CREATE_ACCOUNT);
		
		// All six data columns are not null, so an insert with a null in any of them fails on the
		// constraint.
		String TABLE_NAME_LEMON_ACCOUNT_CREATE = "Create table if not exists " + "TABLE_NAME_LEMON_ACCOUNT" + "("
				+ "_id integer primary key autoincrement,"
				+ "type text not null,"
				+ "nick text not null,"
				+ "account text not null,"
				+ "pwd text not null,"
				+ "uuid text not null,"
				+ "user_id text not null" + ")";//uid
		
		db.execSQL(TABLE_NAME_LEMON_ACCOUNT_CREATE);
		
		String TABLE_NAME_LEMON_ACCOUNTTWICE_CREATE = "Create table if not exists " + "TABLE_NAME_LEMON_ACCOUNTTWICE" + "("
				+ "_id integer primary key autoincrement,"
				+ "type text not null,"
				+ "nick text not null,"
				+ "account text not null,"
				+ "pwd text not null,"
				+ "uuid text not null,"
				+ "user_id text not null" + ")";//uid
		
		db.execSQL(TABLE_NAME_LEMON_ACCOUNTTWICE_CREATE);
		
		// Only number1 to number3 may be null; segment and channel are required on every row.
		String TABLE_NAME_UNION_CONFIG_CREATE = "Create table if not exists " + "TABLE_NAME_UNIONCONFIG" + "("
				+ "_id integer primary key autoincrement,"
				+ "segment text not null,"
				+ "channel text not null,"
				+ "number1 text ,"
				+ "number2 text ,"
				+ "number3 text "
				+ ")";//默认帐号
		
		db.execSQL(TABLE_NAME_UNION_CONFIG_CREATE);
		
	}
	/**
	 * Lazily builds one helper under the class lock, so concurrent first calls share one instance;
	 * the context from the first call is kept and the contexts of later calls are ignored.
	 */
	public static synchronized TalsaRenDBHelper getInsatnce(Context context)
	{
		if(null==Insatance)
		{
			Insatance = new TalsaRenDBHelper(context);
		}
		return Insatance;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{	
		// Drops three of the four tables and rebuilds through onCreate;
		// TABLE_NAME_LEMON_ACCOUNTTWICE is not dropped, and its "if not exists" statement leaves
		// it and its rows in place.
		db.execSQL(" DROP TABLE IF EXISTS TABLE_NAME_ACCOUNT");	
		db.execSQL(" DROP TABLE IF EXISTS TABLE_NAME_LEMON_ACCOUNT");	
		db.execSQL(" DROP TABLE IF EXISTS TABLE_NAME_UNIONCONFIG");	
		onCreate(db);
	}
	
	/**
	 * Holds the getInsatnce instance; it is public, so other code can also read or replace it.
	 */
	public static TalsaRenDBHelper Insatance;

	/**
	 * Opens a database file under another name at the current version; these constructors do not
	 * go through the getInsatnce instance.
	 */
	public TalsaRenDBHelper(Context context, String name)
	{
		super(context, name, null, TalsaRenDBHelper.DATABASE_VERSION);
	}

	public TalsaRenDBHelper(Context context, String name, int version)
	{
		super(context, name, null, version);
	}

	/**
	 * Returns every row and column of TABLE_NAME_ACCOUNT as an open cursor, which the caller has
	 * to close.
	 */
	public  Cursor select_account_pwd()
	{
		
		Cursor cursor = this.getReadableDatabase().query("TABLE_NAME_ACCOUNT",
				null, null, null, null, null, null);

		return cursor;
	}
	/**
	 * Same query as select_account_pwd, with the cursor also kept in account_cursor.
	 */
	public  Cursor select_account_Cursor()
	{
		account_cursor = this.getReadableDatabase().query("TABLE_NAME_ACCOUNT",
				null, null, null, null, null, null);

		return account_cursor;
	}
	/**
	 * Deletes every account row whose account column equals the argument, whatever its type.
	 */
	public void delete_account_name(String account)
	{
		this.getWritableDatabase().delete("TABLE_NAME_ACCOUNT", "account=?", new String [] {account});		
	}
	/**
	 * Returns true when no row has the given type and false when one or more do, so a true result
	 * means the type is absent.
	 */
	public boolean isHaveColumnFromAccount(String type)
	{
		Cursor cursor = this.getReadableDatabase().query("TABLE_NAME_ACCOUNT",
				new String[] { "account", "pwd",}, "type=?", new String[]
				{ type }, null, null, null);

		int count = cursor.getCount();
		TalsaRenLogUtil.i(TAG, "cursor数据：" + count);
		if (count == 0)
		{
			TalsaRenLogUtil.i(TAG, "查询不到" + type+"对应的数据");
			return true;
		}
		else
		{
			TalsaRenLogUtil.i(TAG, "查询到" + type+"对应的数据");
			return false;
		}
	}
 
	/**
	 * update returns the number of rows changed: with two rows of this type both are rewritten but
	 * the method returns false, and with no such row it also returns false.
	 */
	public boolean updateDataFromAccount(String type, String account, String pwd)
	{
	
		SQLiteDatabase db = this.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("account", account);
		values.put("pwd", pwd);
		int flag = db.update("TABLE_NAME_ACCOUNT", values, "type=?", new String[]
				{ type });
		if (flag == 1)
		{
			TalsaRenLogUtil.i(TAG, "修改" + type + "成功");
			return true;
		}
		else
		{
			TalsaRenLogUtil.i(TAG, "修改" + type + "失败");
			return false;
		}
	}
	
	// 查询
	public Cursor select_account_type(String type)
	{

		// Projects only account and pwd, so a caller reading type from this cursor finds no such
		// column.
		Cursor cursor = this.getReadableDatabase().query("TABLE_NAME_ACCOUNT",
				new String[]
				{ "account", "pwd" }, "type=?", new String[]
				{ type }, null, null, null);

		return cursor;
	}
	
	/**
	 * Rows map to key number1 (account) and key number2 (pwd), and each later row overwrites the
	 * earlier one, so the map holds the last match or is empty when nothing matches.
	 */
	public static HashMap select_account_valueBaseType(String type)
	{
		HashMap map = new HashMap();
		Cursor cursor = null;
		try
		{
				cursor = TalsaRen.db.select_account_type(type);
				// The inner while reads the cursor to its end on the first pass, so later passes
				// of the outer loop read nothing more.
				for (int i = 0; i < cursor.getCount(); i++)
				{
					if (cursor != null)
					{
						while (cursor.moveToNext())
						{
							int account_Index = cursor.getColumnIndex("account");
							int pwd_Index = cursor.getColumnIndex("pwd");
							String account = cursor.getString(account_Index);
							String pwd = cursor.getString(pwd_Index);
							TalsaRenLogUtil.i(TAG, "db:" + account);
							map.put("number1", account);
							map.put("number2", pwd);
						}
					}
				}
				
		} 
		catch (Exception e)
		{
			TalsaRenExceptionUtil.handle(e);
		}
		finally
		{
			// Closing in finally releases the cursor even when reading it threw.
			if(cursor!=null)
			{
				cursor.close();
			}
		}
		return map;
	}

	/**
	 * Appends a row without checking for an existing one of the same type; to keep one row per
	 * type, check isHaveColumnFromAccount first and update instead when it returns false.
	 */
	public void insert_account_pwd(String type, String account, String pwd)
	{
		this.getWritableDatabase().execSQL("insert into TABLE_NAME_ACCOUNT(type,account,pwd) values(?,?,?)",
				new String []{type, account, pwd});
	}
	
	// 数据库删除
		public void delete_account()
		{
			// A null where clause deletes every row of the table.
			this.getWritableDatabase().delete("TABLE_NAME_ACCOUNT", null, null);
		}
		
//官方账户密码
		public HashMap select_lemonaccountpwd()
		{
			
			// Reads TABLE_NAME_ACCOUNT and stores type, account and pwd under the keys type, name
			// and pwd; the last row read fills the map, and an empty table gives an empty map.
			HashMap map = new HashMap();
			Cursor cursor = this.getReadableDatabase().query("TABLE_NAME_ACCOUNT",
					null, null, null, null, null, null);
			
			for (int i = 0; i < cursor.getCount(); i++)
			{

				if (cursor != null)
				{
					while (cursor.moveToNext())
					{
						int type_Index = cursor.getColumnIndex("type");
						int account_Index = cursor.getColumnIndex("account");
						int pwd_Index = cursor.getColumnIndex("pwd");
						String type = cursor.getString(type_Index);
						String account = cursor.getString(account_Index);
						String pwd = cursor.getString(pwd_Index);
						Log.d(TAG, type);
						Log.d(TAG, account);
						map.put("type", type);
						map.put("name", account);
						map.put("pwd", pwd);
					}
				}
			}
			return map;
		}
		/**
		 * Inserts with no duplicate check on user_id; isHaveLemonColumn tells whether a row for
		 * that id already exists.
		 */
		public void insert_lemonaccount_pwd(String type, String nick,String account, String pwd,String uuid,String user_id)
		{
			TalsaRenLogUtil.i(TAG, "进入db进行insert");
			this.getWritableDatabase().execSQL("insert into TABLE_NAME_LEMON_ACCOUNT(type,nick,account,pwd,uuid,user_id) values(?,?,?,?,?,?)",
					new String []{type, nick,account, pwd,uuid,user_id});
			TalsaRenLogUtil.i(TAG, "进入db进行insert完成");
		}
		/**
		 * Same delete as delete_lemonaccount(String), without returning the count.
		 */
		public void delete_lemonaccount_name(String user_id)
		{
				this.getWritableDatabase().delete("TABLE_NAME_LEMON_ACCOUNT", "user_id=?", new String[]{user_id});
		}
		
		public Cursor select_lemonaccount()
		{
			Cursor cursor = this.getReadableDatabase().query("TABLE_NAME_LEMON_ACCOUNT",
					null, null, null, null, null, null);

			return cursor;
		}
		public  void delete_lemonaccount()
		{
			this.getWritableDatabase().delete("TABLE_NAME_LEMON_ACCOUNT", null, null);
		}
		public Cursor select_lemonaccount_Cursor()
		{
			// Same rows as select_lemonaccount, also kept in account_cursor, replacing any cursor
			// that select_account_Cursor stored there.
			account_cursor = this.getReadableDatabase().query("TABLE_NAME_LEMON_ACCOUNT",
					null, null, null, null, null, null);

			return account_cursor;
		}
		
		/**
		 * Logs type, nick, account and user_id for each row with the given user_id, then returns
		 * true when there are none and false otherwise.
		 */
		public boolean isHaveLemonColumn(String user_id)
		{
			Cursor cursor = this.getReadableDatabase().query("TABLE_NAME_LEMON_ACCOUNT",
					null, "user_id=?", new String[]{user_id}, null, null, null);
			TalsaRenLogUtil.i(TAG, "cursor数据：" + cursor.getCount());
			for (int i = 0; i < cursor.getCount(); i++)
			{
				if (cursor != null)
				{

					while (cursor.moveToNext())
					{
						int type_Index = cursor.getColumnIndex("type");
						int nick_Index = cursor.getColumnIndex("nick");
						int account_Index = cursor.getColumnIndex("account");
						int pwd_Index = cursor.getColumnIndex("pwd");
						int uuid_Index = cursor.getColumnIndex("uuid");
						int userid_Index = cursor.getColumnIndex("user_id");
						String type = cursor.getString(type_Index);
						String nick = cursor.getString(nick_Index);
						String account = cursor.getString(account_Index);
						cursor.getString(pwd_Index);
						cursor.getString(uuid_Index);
						String userid = cursor.getString(userid_Index);
						Log.d(TAG, type);
						Log.d(TAG, nick);
						Log.d(TAG, account);
						Log.d(TAG, userid);
					}
				}
			}

			// getCount does not depend on the cursor position, so the count after the read loop
			// equals the count logged before it.
			int count = cursor.getCount();
			TalsaRenLogUtil.i(TAG, "cursor数据：" + count);
			if (count == 0)
			{
				TalsaRenLogUtil.i(TAG, "查询lemonaccount不到对应的数据");
				return true;
			}
			else
			{
				TalsaRenLogUtil.i(TAG, "查询lemonaccount到对应的数据");
				return false;
			}
		}
		
		/**
		 * Same check as isHaveLemonColumn, but rows are matched on the account column.
		 */
		public boolean isHaveLemonColumnName(String user_name)
		{
			Cursor cursor = this.getReadableDatabase().query("TABLE_NAME_LEMON_ACCOUNT",
					null, "account=?", new String[]{user_name}, null, null, null);
			TalsaRenLogUtil.i(TAG, "cursor数据：" + cursor.getCount());
			for (int i = 0; i < cursor.getCount(); i++)
			{
				if (cursor != null)
				{

					while (cursor.moveToNext())
					{
						int type_Index = cursor.getColumnIndex("type");
						int nick_Index = cursor.getColumnIndex("nick");
						int account_Index = cursor.getColumnIndex("account");
						int pwd_Index = cursor.getColumnIndex("pwd");
						int uuid_Index = cursor.getColumnIndex("uuid");
						int userid_Index = cursor.getColumnIndex("user_id");
						String type = cursor.getString(type_Index);
						String nick = cursor.getString(nick_Index);
						String account = cursor.getString(account_Index);
						cursor.getString(pwd_Index);
						String uuid = cursor.getString(uuid_Index);
						String userid = cursor.getString(userid_Index);
						Log.d(TAG, type);
						Log.d(TAG, nick);
						Log.d(TAG, account);
						Log.d(TAG, uuid);
						Log.d(TAG, userid);
					}
				}
			}
			int count = cursor.getCount();
			TalsaRenLogUtil.i(TAG, "cursor数据：" + count);
			if (count == 0)
			{
				TalsaRenLogUtil.i(TAG, "查询lemonaccountname不到对应的数据");
				return true;
			}
			else
			{
				TalsaRenLogUtil.i(TAG, "查询lemonaccountname到对应的数据");
				return false;
			}
		}
		
		public boolean isHaveLemonColumnTypeGuest(String guest)
		{
			// Queries TABLE_NAME_ACCOUNT for rows whose type equals the argument, logs them, and
			// returns true only when none match.
			Cursor cursor = this.getReadableDatabase().query("TABLE_NAME_ACCOUNT",
					null, "type=?", new String[]{guest}, null, null, null);
			TalsaRenLogUtil.i(TAG, "guest_cursor数据：" + cursor.getCount());
			for (int i = 0; i < cursor.getCount(); i++)
			{
				if (cursor != null)
				{
					while (cursor.moveToNext())
					{
						int type_Index = cursor.getColumnIndex("type");
						int account_Index = cursor.getColumnIndex("account");
						int pwd_Index = cursor.getColumnIndex("pwd");
						String type = cursor.getString(type_Index);
						String account = cursor.getString(account_Index);
						cursor.getString(pwd_Index);
						Log.d(TAG, type);
						Log.d(TAG, account);
					}
				}
			}
			int count = cursor.getCount();
			TalsaRenLogUtil.i(TAG, "cursor数据：" + count);
			if (count == 0)
			{
				TalsaRenLogUtil.i(TAG, "查询lemonaccountguest不到对应的数据");
				return true;
			}
			else
			{
				TalsaRenLogUtil.i(TAG, "查询lemonaccountguest到对应的数据");
				return false;
			}
		}
		
	//删除方法
		public int delete_lemonaccount(String user_id)
		{
			// delete returns the number of removed rows, so 0 means no row had that user_id.
			int count = this.getWritableDatabase().delete("TABLE_NAME_LEMON_ACCOUNT", "user_id=?", new String [] {user_id});
			TalsaRenLogUtil.i(TAG, "删除对应数据："+count);
			return count;		
		}
		
	//修改方法
		public boolean updateLemonData(String type, String nick,String account,String pwd,String uuid,String user_id)
		{
			TalsaRenLogUtil.i(TAG, "进入db进行update");
			SQLiteDatabase db = this.getReadableDatabase();
			ContentValues values = new ContentValues();
			values.put("type", type);
			values.put("nick", nick);
			values.put("account", account);
			values.put("pwd", pwd);
			values.put("uuid", uuid);
			values.put("user_id", user_id);
			// Rows are found by user_id and every column, user_id included, is rewritten; true
			// only when exactly one row matched, so two rows sharing a user_id are both changed
			// but the result is false.
			int flag = db.update("TABLE_NAME_LEMON_ACCOUNT", values, "user_id=?", new String[]{user_id});
			if (flag == 1)
			{
				TalsaRenLogUtil.i(TAG, "修改" + nick + "成功");
				return true;
			}
			else
			{
				TalsaRenLogUtil.i(TAG, "修改" + nick + "失败");
				return false;
			}
		}
		
		public boolean updateLemonDataGuest(String type, String nick,String account,String pwd,String uuid,String user_id)
		{
			TalsaRenLogUtil.i(TAG, "进入db进行update");
			SQLiteDatabase db = this.getReadableDatabase();
			ContentValues values = new ContentValues();
			values.put("type", type);
			values.put("nick", nick);
			values.put("account", account);
			values.put("pwd", pwd);
			values.put("uuid", uuid);
			values.put("user_id", user_id);
			// The type argument is written but does not choose the row: the match is on type
			// 'guest', so after a call with another type the row no longer matches later calls.
			int flag = db.update("TABLE_NAME_LEMON_ACCOUNT", values, "type=?", new String[]{"guest"});
			if (flag == 1)
			{
				TalsaRenLogUtil.i(TAG, "修改" + nick + "成功");
				return true;
			}
			else
			{
				TalsaRenLogUtil.i(TAG, "修改" + nick + "失败");
				return false;
			}
		}
		
		//数据库second
		public void insert_lemonaccount_pwdTwice(String type, String nick,String account, String pwd,String uuid,String user_id)
		{
			// Writes to TABLE_NAME_LEMON_ACCOUNTTWICE, which has the same columns as
			// TABLE_NAME_LEMON_ACCOUNT but is a separate table.
			this.getWritableDatabase().execSQL("insert into TABLE_NAME_LEMON_ACCOUNTTWICE(type,nick,account,pwd,uuid,user_id) values(?,?,?,?,?,?)",
					new String []{type, nick,account, pwd,uuid,user_id});
		}
		
		public Cursor select_lemonaccountTwice()
		{
			Cursor cursor = this.getReadableDatabase().query("TABLE_NAME_LEMON_ACCOUNTTWICE",
					null, null, null, null, null, null);

			return cursor;
		}
		
	
		public boolean updateLemonDataTwice(String type, String nick,String account,String pwd,String uuid,String user_id)
		{
			TalsaRenLogUtil.i(TAG, "进入editText修改"+nick);
			SQLiteDatabase db = this.getReadableDatabase();
			ContentValues values = new ContentValues();
			values.put("type", type);
			values.put("nick", nick);
			values.put("account", account);
			values.put("pwd", pwd);
			values.put("uuid", uuid);
			values.put("user_id", user_id);
			// With a null where clause every row is rewritten, so the result is true only when the
			// table holds exactly one row; an empty table gives false and nothing is stored.
			int flag = db.update("TABLE_NAME_LEMON_ACCOUNTTWICE", values, null, null);
			if (flag == 1)
			{
				TalsaRenLogUtil.i(TAG, "修改editText" + nick + "成功");
				return true;
			}
			else
			{
				TalsaRenLogUtil.i(TAG, "修改editText" + nick + "失败");
				return false;
			}
		}
		
		public Cursor select_lemonaccountTwice_Cursor()
		{
			// Same query as select_lemonaccountTwice; unlike the other _Cursor methods it does not
			// set account_cursor.
			Cursor cursor = this.getReadableDatabase().query("TABLE_NAME_LEMON_ACCOUNTTWICE",
					null, null, null, null, null, null);
			return cursor;
		}
		
		//取值
		public HashMap select_lemonaccountTwiceNick()
		{
			// Flattens TABLE_NAME_LEMON_ACCOUNTTWICE into the keys type, nick, name (from the
			// account column), pwd, uuid and userid; with several rows the last one read fills the
			// map.
			HashMap map = new HashMap();
			Cursor cursor = this.getReadableDatabase().query("TABLE_NAME_LEMON_ACCOUNTTWICE",
					null, null, null, null, null, null);
			
			for (int i = 0; i < cursor.getCount(); i++)
			{

				if (cursor != null)
				{
					while (cursor.moveToNext())
					{
						int type_Index = cursor.getColumnIndex("type");
						int nick_Index = cursor.getColumnIndex("nick");
						int account_Index = cursor.getColumnIndex("account");
						int pwd_Index = cursor.getColumnIndex("pwd");
						int uuid_Index = cursor.getColumnIndex("uuid");
						int userid_Index = cursor.getColumnIndex("user_id");
						String type = cursor.getString(type_Index);
						String nick = cursor.getString(nick_Index);
						String account = cursor.getString(account_Index);
						String pwd = cursor.getString(pwd_Index);
						String uuid = cursor.getString(uuid_Index);
						String userid = cursor.getString(userid_Index);
						Log.d(TAG, type);
						Log.d(TAG, nick);
						Log.d(TAG, account);
						Log.d(TAG, userid);
						map.put("type", type);
						map.put("nick", nick);
						map.put("name", account);
						map.put("pwd", pwd);
						map.put("uuid", uuid);
						map.put("userid", userid);
					}
				}
			}
			return map;
		}
		
		public void delete_lemonaccountTwice()
		{
			this.getWritableDatabase().delete("TABLE_NAME_LEMON_ACCOUNTTWICE", null, null);
		}
		
		public int delete_lemonaccountTwice(String user_id)
		{
			// Returns how many rows were removed for this user_id, while the no-argument overload
			// empties the table.
			int count = this.getWritableDatabase().delete("TABLE_NAME_LEMON_ACCOUNTTWICE", "user_id=?", new String [] {user_id});
			TalsaRenLogUtil.i(TAG, "删除对应数据："+count);
			return count;		
		}
		
		
		//默认帐号
		public Cursor select_account_unionConfig()
		{

			Cursor cursor = this.getReadableDatabase().query("TABLE_NAME_UNIONCONFIG",
					null, null, null, null, null, null);
			return cursor;		
		}
		public Cursor select_defaultaccount_unionConfig(String segment,String channel)
		{

			// Rows are filtered on channel alone, and the cursor holds number1, number2 and
			// number3 in that order.
			Cursor cursor = this.getReadableDatabase().query("TABLE_NAME_UNIONCONFIG",
					new String[]{"number1", "number2","number3"}, "channel=?", new String[]{channel}, null, null, null);
			return cursor;		
		}
		public static HashMap select_defaultunionConfig_allvalue(String segment,String channel)
		{
			HashMap map = new HashMap();
			Cursor cursor = null;
			try
			{
					// The values of the last matching row end up in the map; exceptions go to
					// TalsaRenExceptionUtil, so a failure returns an empty or partly filled map.
					cursor = TalsaRen.db.select_defaultaccount_unionConfig(segment, channel);
					for (int i = 0; i < cursor.getCount(); i++)
					{
						if (cursor != null)
						{
							while (cursor.moveToNext())
							{
								// The projection fixes three columns, so indexes 0 to 2 of the
								// name array exist.
								String[] columnName = cursor.getColumnNames();
								TalsaRenLogUtil.i(TAG, columnName[0]);
								TalsaRenLogUtil.i(TAG, columnName[1]);
								TalsaRenLogUtil.i(TAG, columnName[2]);
								int number1_Index = cursor.getColumnIndex("number1");
								int number2_Index = cursor.getColumnIndex("number2");
								int number3_Index = cursor.getColumnIndex("number3");
								String Value1 = cursor.getString(number1_Index);
								String Value2 = cursor.getString(number2_Index);
								String Value3 = cursor.getString(number3_Index);
								TalsaRenLogUtil.i(TAG, "db:" + Value1);
								TalsaRenLogUtil.i(TAG, "db:" + Value2);
								TalsaRenLogUtil.i(TAG, "db:" + Value3);
								map.put("number1", Value1);
								map.put("number2", Value2);
								map.put("number3", Value3);
							}
						}
					}
					
			} 
			catch (Exception e)
			{
				TalsaRenExceptionUtil.handle(e);
			}
			finally
			{
				if(cursor!=null)
				{
					cursor.close();
				}
			}
			return map;
		}
		
		public static void getStringFromMap(String segment, String channel,String str1,String str2,String str3)
		{
			String value1;
			String value2;
			String value3;
			// The casts hold because the map only holds getString results; for an unknown channel
			// all three values are null and are logged as null.
			HashMap map = TalsaRenDBHelper.select_defaultunionConfig_allvalue(segment, channel);
			value1 = (String)map.get("number1");
			value2 = (String)map.get("number2");
			value3 = (String)map.get("number3");
			TalsaRenLogUtil.i(TAG, "从数据库取"+channel+"数据str1："+value1);
			TalsaRenLogUtil.i(TAG, "从数据库取"+channel+"数据str2："+value2);
			TalsaRenLogUtil.i(TAG, "从数据库取"+channel+"数据str3："+value3);
		}

		/**
		 * Returns true when no configuration row has this channel and false when at least one
		 * does.
		 */
		public boolean isHaveColumn(String segment,String channel)
		{
			Cursor cursor = this.getReadableDatabase().query("TABLE_NAME_UNIONCONFIG",
					new String[]{"number1", "number2","number3"}, "channel=?", new String[]{channel}, null, null, null);

			int count = cursor.getCount();
			TalsaRenLogUtil.i(TAG, "cursor数据：" + count);
			if (count == 0)
			{
				TalsaRenLogUtil.i(TAG, "查询不到对应的数据");
				return true;
			}
			else
			{
				TalsaRenLogUtil.i(TAG, "查询到对应的数据");
				return false;
			}
		}
		
		public boolean updateData(String segment, String channel,
				String number1,String number2,String number3)
		{
		
			SQLiteDatabase db = this.getReadableDatabase();
			ContentValues values = new ContentValues();
			values.put("number1", number1);
			values.put("number2", number2);
			values.put("number3", number3);
			// Changes only the three number columns of rows with this channel; true needs exactly
			// one matching row.
			int flag = db.update("TABLE_NAME_UNIONCONFIG", values, "channel=?", new String[]
					{channel });
			if (flag == 1)
			{
				TalsaRenLogUtil.i(TAG, "修改" + channel + "成功");
				return true;
			}
			else
			{
				TalsaRenLogUtil.i(TAG, "修改" + channel + "失败");
				return false;
			}
		}
		
		public void insert_account_unionConfig(String segment,String channel,String number1,String number2,String number3)
		{
			// No check for an existing row with this channel; if two rows share a channel, a later
			// updateData rewrites both and returns false.
			this.getWritableDatabase().execSQL("insert into TABLE_NAME_UNIONCONFIG(segment,channel,number1,number2,number3) values(?,?,?,?,?)",
					new String []{segment, channel,number1, number2,number3});
			TalsaRenLogUtil.i(TAG, "unionconfig_insert");
		}
		
}
