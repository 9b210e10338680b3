/*
 * Keeps three SQLite tables in topnews.db: collected items, a snapshot of chat groups, and upload
 * records. Every method is synchronized on the helper, opens the database and runs its statements,
 * and most of them close it again; showCollector hands its cursor to the caller instead. Raising
 * the version passed to the constructor drops and recreates every table, so stored rows do not
 * survive an upgrade.
 */
package com.bradetro.zunyi.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bradetro.zunyi.bean.TopItem;
import com.easemob.chat.EMGroup;

import java.util.ArrayList;
import java.util.List;

public class DBUtils extends SQLiteOpenHelper {

	public DBUtils(Context context) {
		// Version 3; onUpgrade runs when an installed database has a lower version.
		super(context, "topnews.db", null, 3);
	}

	@Override
	public synchronized void onCreate(SQLiteDatabase db) {
		db.execSQL("create table t_collector(_id integer primary key,"
				+ "title varchar(20),time varchar(100),id varchar(100),"
				+ "basepath varchar(100),image varchar(100),type varchar(100))");
		db.execSQL("create table t_group(_id integer primary key,"
				+ "id varchar(100),name varchar(20),count integer)");
		db.execSQL("create table t_upload(_id integer primary key,"
				+ "title varchar(100),username varchar(100),"
				+ "nickname varchar(100)," + "time varchar(100),"
				+ "content varchar(100),distance varchar(100)," + "location varchar(100),"
				+ "usersrc varchar(100),upload_manypic varchar(100))");
	}

	@Override
	public synchronized void onUpgrade(SQLiteDatabase db, int lastVer, int nowVer) {
		// Each upgrade discards all three tables and their rows before onCreate rebuilds them; no
		// data is migrated.
		if (nowVer > lastVer) {
			db.execSQL("drop table if exists t_collector");
			db.execSQL("drop table if exists t_group");
			db.execSQL("drop table if exists t_upload");
			this.onCreate(db);
		}
	}

	public synchronized void collect(String title, String time, String id,
			String basepath, String image, String type) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Nothing stops the same id being inserted twice. delCollect then removes every row with
		// that id, and isCollected still reports it while any one remains.
		db.execSQL("insert into t_collector(title,time,id,basepath,image,type) values(?,?,?,?,?,?)",
				new Object[] { title, time, id, basepath, image, type });
		db.close();
	}

	public synchronized void delCollect(String id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from t_collector where id=?", new Object[] { id });
		db.close();
	}

	public synchronized void cleanCollect() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from t_collector");
		db.close();
	}

	/**
	 * True when at least one row has this id.
	 */
	public synchronized boolean isCollected(String id) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from t_collector where id=?",
				new String[] { id });
		if (cursor != null && cursor.moveToNext()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The caller owns the returned cursor and must close it; the database is left open for it.
	 */
	public synchronized Cursor showCollector() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from t_collector", null);
		return cursor;
	}

	/**
	 * Replaces the whole group snapshot by emptying the table and then inserting each group once.
	 * Returns 1 on success, or -1 if any step inside the transaction throws, in which case the
	 * inserts are rolled back.
	 */
	public synchronized int save(List<EMGroup> entities) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("delete from t_group");
		String sql = "insert into t_group(id,name,count) values(?,?,?)";
		String querySQL = "select id from t_group where id=?";
		try {
			db.beginTransaction();
			for (EMGroup e : entities) {
				Cursor cursor = db.rawQuery(querySQL,
						new String[] { e.getGroupId()+"" });
				// The lookup runs inside the same transaction, so it sees rows inserted earlier in
				// this loop; this is what skips a later entry whose id was already inserted.
				if (!cursor.moveToNext()) {
					db.execSQL(sql, new String[] {e.getGroupId()+"",e.getGroupName()+"",e.getAffiliationsCount()+"" });
				}
				cursor.close();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			db.endTransaction();
		}
		return 1;
	}

	public synchronized List<EMGroup> queryAll() {
		List<EMGroup> groupList = new ArrayList<EMGroup>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from t_group", null);
		while (cursor.moveToNext()) {
			// Groups are rebuilt from the stored id, name and count only; count is read back as
			// text and parsed to an int.
			EMGroup group = new EMGroup("");
			group.setGroupId(cursor.getString(cursor.getColumnIndex("id")));
			group.setGroupName(cursor.getString(cursor.getColumnIndex("name")));
			group.setAffiliationsCount(Integer.parseInt(cursor
					.getString(cursor.getColumnIndex("count"))));
			groupList.add(group);
		}
		cursor.close();
		db.close();
		return groupList;
	}

	public synchronized void clean() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from t_group");
		db.close();
	}
	
	/**
	 * Appends a row; queryUpload reads only the first row, so a second save made before
	 * cleanUpload is not returned.
	 */
	public synchronized void saveUpload(String title, String username, String nickname, String time, String content,
			String distance, String location, String usersrc, String upload_manypic){
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("insert into t_upload(title,username,"
				+ "nickname,time,"
				+ "content,distance," 
				+ "location,usersrc," 
				+ "upload_manypic) values(?,?,?,?,?,?,?,?,?)",
				new Object[] { title, username, nickname, time, content, distance, location, usersrc, upload_manypic  });
		db.close();
	}
	
	public synchronized TopItem queryUpload(){
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from t_upload", null);
		TopItem topItem = null;
		// Only the first row is read; when the table is empty the result is null.
		if (cursor.moveToFirst()) {
			topItem = new TopItem();
			topItem.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			topItem.setUsername(cursor.getString(cursor.getColumnIndex("username")));
			topItem.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
			topItem.setTime(cursor.getString(cursor.getColumnIndex("time")));
			topItem.setContent(cursor.getString(cursor.getColumnIndex("content")));
			// distance is stored as text and must parse as an int here.
			topItem.setDistance(Integer.parseInt(cursor.getString(cursor.getColumnIndex("distance"))));
			topItem.setLocation(cursor.getString(cursor.getColumnIndex("location")));
			topItem.setUsersrc(cursor.getString(cursor.getColumnIndex("usersrc")));
			List<String> imageList = new ArrayList<String>();
			// Image paths are stored joined by ";": "a.jpg;b.jpg" becomes two entries, and an
			// empty string becomes one empty entry.
			String[] imgsrc = cursor.getString(cursor.getColumnIndex("upload_manypic")).split(";");
			for (int i = 0; i < imgsrc.length; i++) {
				imageList.add(imgsrc[i]);
			}
			topItem.setManypic(imageList);
		}
		cursor.close();
		db.close();
		return topItem;
	}
	
	public synchronized void cleanUpload() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from t_upload");
		db.close();
	}
}
