/*
 * Reads and writes rows of table_records through the shared DbProvider, mapping them to and from
 * Record objects. insertRecord upserts by url, and updateRecord and the two small update methods
 * change chosen columns by _id. The query methods return records filtered by rpt and deltimes, by
 * today's dayOfYear, by url, by _id or by pkgName. Every method is static synchronized, so calls
 * from any thread run one at a time on the class lock. Queries read columns by position, so each
 * columns array and its getter indexes must change together.
 */
package com.prilador.sdk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.prilador.sdk.DeviceInfo;

import java.util.ArrayList;

public class DatabaseUtils {

	/**
	 * Returns -1 for a null record, the existing _id after an update, or whatever
	 * dbProvider.insert returns.
	 */
	public static synchronized long insertRecord(Context context,
			Record record) {

		if (record == null)
			return -1;

		long retId  = -1;
		
		DbProvider dbProvider = DbProvider.getDBProvider(context);
		
		String selection = "url=?";
		String[] selectionArgs = {record.getUrl()};
		String[] columns = new String[1];
		columns[0] = "_id";
		Cursor c = dbProvider.query("table_records", columns, selection, selectionArgs, null);

		// If several rows share the url, the loop leaves id at the last one read, and only that
		// row is updated.
		int id = -1;
		if(c != null){
			while(c.moveToNext()){
				id = c.getInt(0);
			}
		}
		// The cursor is closed before writing so no read stays open during the update or insert.
		if(c != null){
			c.close();
		}

		if (id != -1) {
			ContentValues updatevalues = new ContentValues();
			updatevalues.put("url", record.getUrl());
			// An empty package name is left out, so an update keeps the stored value and an insert
			// leaves the column unset.
			if(!TextUtils.isEmpty(record.getPkgName())){
				updatevalues.put("pkgName", record.getPkgName());
			}
			updatevalues.put("cname", record.getCname());
			updatevalues.put("iaction", record.getIaction());
			updatevalues.put("md5", record.getApkmd5());
			updatevalues.put("downsucc", record.getDownsucc());
			updatevalues.put("installsucc", record.getInstallsucc());
			updatevalues.put("appactive", record.getAppactive());
			updatevalues.put("sin", record.getSin());
			updatevalues.put("rpt", record.getRpt());
			updatevalues.put("appname", record.getAppname());
			updatevalues.put("appicon", record.getAppicon());
			// The update path writes the same fields as the insert except dayOfYear, so an
			// existing row keeps its stored day.
			int num = dbProvider.update("table_records", updatevalues , "_id=" + id, null);
			// Returns the existing _id rather than the update count, even when the update changes
			// no row.
			SDKLog.e("DatabaseUtils:insertRecord --> update ", "id " + id + " count " + num);
			return id;
		}else{

			ContentValues contentValues = new ContentValues();
			contentValues.put("url", record.getUrl());
			if(!TextUtils.isEmpty(record.getPkgName())){
				contentValues.put("pkgName", record.getPkgName());
			}
			contentValues.put("cname", record.getCname());
			contentValues.put("iaction", record.getIaction());
			contentValues.put("md5", record.getApkmd5());
			contentValues.put("downsucc", record.getDownsucc());
			contentValues.put("installsucc", record.getInstallsucc());
			contentValues.put("appactive", record.getAppactive());
			contentValues.put("sin", record.getSin());
			contentValues.put("rpt", record.getRpt());
			contentValues.put("appname", record.getAppname());
			contentValues.put("appicon", record.getAppicon());
			contentValues.put("dayOfYear", record.getDayofyear());
			retId = dbProvider.insert("table_records", contentValues);
			// Only the log text depends on whether the query returned a cursor.
			SDKLog.e(c != null ? "DatabaseUtils:insertRecord --> insert " : "DatabaseUtils:insertRecord --> else insert ", "retId " + retId);
			return retId;
		}
	}
	
	//updateRecord已下载的文件的路径
	public static synchronized long updateRecord(Context context,
			Record record,long id) {

		if (record == null)
			return -1;

		DbProvider dbProvider = DbProvider.getDBProvider(context);

		String selection = "_id=?";
		String[] selectionArgs = {String.valueOf(id)};
		String[] columns = new String[1];
		columns[0] = "_id";
		Cursor c = dbProvider.query("table_records", columns, selection, selectionArgs, null);
	
		// The cursor is only checked for null and closed. A query that matches no row still goes
		// on to the update, which then changes 0 rows and returns -1.
		if (c!= null) {
			c.close();
			//修改记录
			ContentValues updatevalues = new ContentValues();
			if(!TextUtils.isEmpty(record.getPkgName())){
				updatevalues.put("pkgName", record.getPkgName());
			}
			// Only pkgName (when non-empty), filePath and dayOfYear change; the other columns keep
			// their values.
			updatevalues.put("filePath", record.getFilePath());
			updatevalues.put("dayOfYear", record.getDayofyear());
			
			int num = dbProvider.update("table_records", updatevalues , "_id=" + id, null);
			SDKLog.e("DatabaseUtils:insertRecord --> updateRecord ", record.getFilePath() +  " id " + id + " count " +num  + record.getPkgName());
			return num > 0 ? id : -1;
		}
		return -1;
	}
	
	//获取rpt为1且deltimes不大于2的记录
	public static synchronized ArrayList<Record> getRptRecord(Context context) {
		DbProvider dbProvider = DbProvider.getDBProvider(context);
		String selection = "rpt = ? and deltimes <= 2 ";
		String[] selectionArgs = {String.valueOf(1)};
		// Sixteen columns, the only query that reads deltimes; appname and appicon sit at 14 and
		// 15 here but at 13 and 14 in the other queries.
		String[] columns = new String[16];
		columns[0] = "_id";
		columns[1] = "url";
		columns[2] = "pkgName";
		columns[3] = "filePath";
		columns[4] = "cname";
		columns[5] = "iaction";
		columns[6] = "md5";
		columns[7] = "downsucc";
		columns[8] = "installsucc";
		columns[9] = "appactive";
		columns[10] = "sin";
		columns[11] = "rpt";
		columns[12] = "dayOfYear";
		columns[13] = "deltimes";
		columns[14] = "appname";
		columns[15] = "appicon";
		Cursor c = dbProvider.query("table_records", columns, selection, selectionArgs, null);
		ArrayList<Record> records = new ArrayList<Record>();
		// A null cursor yields an empty list rather than null.
		while (c != null && c.moveToNext()) {
			int id =c.getInt(0);
			if (id!= -1) {
				Record record = new Record();
				// Unlike getRecord, getRecordById and getRecordByPkg, the list queries copy _id
				// into the Record, so a caller can pass it to updateTaskid or updateDayOfYear.
				record.setId(c.getLong(0));
				record.setUrl(c.getString(1));
				record.setPkgName(c.getString(2));
				record.setFilePath(c.getString(3));
				record.setCname(c.getString(4));
				record.setIaction(c.getString(5));
				record.setApkmd5(c.getString(6));
				record.setDownsucc(c.getString(7));
				record.setInstallsucc(c.getString(8));
				record.setAppactive(c.getString(9));
				record.setSin(c.getInt(10));
				record.setRpt(c.getInt(11));
				record.setDayofyear(c.getInt(12));
				record.setDelTimes(c.getInt(13));
				record.setAppname(c.getString(14));
				record.setAppicon(c.getString(15));
				
				records.add(record);
			}
		}
		if (c != null){
			c.close();
		}
		return records;
	}
	
	//获取今天的记录
	public static synchronized ArrayList<Record> getRecentRecords(Context context) {
		DbProvider dbProvider = DbProvider.getDBProvider(context);
		String selection = "dayOfYear = ? ";
		// Matches only rows stamped with the value DeviceInfo.getToday() returns now, the same
		// value insertRecord, updateRecord and updateDayOfYear write.
		String[] selectionArgs = {String.valueOf(DeviceInfo.getToday())};
		String[] columns = new String[15];
		columns[0] = "_id";
		columns[1] = "url";
		columns[2] = "pkgName";
		columns[3] = "filePath";
		columns[4] = "cname";
		columns[5] = "iaction";
		columns[6] = "md5";
		columns[7] = "downsucc";
		columns[8] = "installsucc";
		columns[9] = "appactive";
		columns[10] = "sin";
		columns[11] = "rpt";
		columns[12] = "dayOfYear";
		columns[13] = "appname";
		columns[14] = "appicon";
		Cursor c = dbProvider.query("table_records", columns, selection, selectionArgs, null);
		ArrayList<Record> records = new ArrayList<Record>();

		while (c != null && c.moveToNext()) {
			int id =c.getInt(0);
			if (id!= -1) {
				Record record = new Record();
				record.setId(c.getLong(0));
				record.setUrl(c.getString(1));
				record.setPkgName(c.getString(2));
				record.setFilePath(c.getString(3));
				record.setCname(c.getString(4));
				record.setIaction(c.getString(5));
				record.setApkmd5(c.getString(6));
				record.setDownsucc(c.getString(7));
				record.setInstallsucc(c.getString(8));
				record.setAppactive(c.getString(9));
				record.setSin(c.getInt(10));
				record.setRpt(c.getInt(11));
				record.setDayofyear(c.getInt(12));
				record.setAppname(c.getString(13));
				record.setAppicon(c.getString(14));
				
				records.add(record);
			}
		}
		if (c != null){
			c.close();
		}
		return records;
	}
	
	//根据url查找记录
	public static synchronized Record getRecord(Context context,String url) {
		
		// A null or empty url returns null without touching the database.
		if (TextUtils.isEmpty(url)){
			return null;
		}
		
		DbProvider dbProvider = DbProvider.getDBProvider(context);
		
		Record record = null;

		String selection = "url=?";
		String[] selectionArgs = {String.valueOf(url)};
		// Reads 13 columns, so the returned Record carries no id, appname or appicon.
		String[] columns = new String[13];
		columns[0] = "_id";
		columns[1] = "url";
		columns[2] = "pkgName";
		columns[3] = "filePath";
		columns[4] = "cname";
		columns[5] = "iaction";
		columns[6] = "md5";
		columns[7] = "downsucc";
		columns[8] = "installsucc";
		columns[9] = "appactive";
		columns[10] = "sin";
		columns[11] = "rpt";
		columns[12] = "dayOfYear";
		Cursor c = dbProvider.query("table_records", columns, selection, selectionArgs, null);

		// With several matching rows the last one read wins; with none the result stays null.
		while (c != null && c.moveToNext()){
			int id = c.getInt(0);
			if (id != -1) {
				record = new Record();
				record.setUrl(c.getString(1));
				record.setPkgName(c.getString(2));
				record.setFilePath(c.getString(3));
				record.setCname(c.getString(4));
				record.setIaction(c.getString(5));
				record.setApkmd5(c.getString(6));
				record.setDownsucc(c.getString(7));
				record.setInstallsucc(c.getString(8));
				record.setAppactive(c.getString(9));
				record.setSin(c.getInt(10));
				record.setRpt(c.getInt(11));
				record.setDayofyear(c.getInt(12));
			}
		}
		if (c != null) {
			c.close();
		}
		return record;

	}
	
	//更新记录的删除次数
	public static synchronized void updateTaskid(Context context,long taskid,int deltimes){
		DbProvider dbProvider = DbProvider.getDBProvider(context);
		ContentValues updatevalues = new ContentValues();
		updatevalues.put("deltimes", deltimes);
		// Sets deltimes outright rather than adding to it; because getRptRecord filters on
		// deltimes <= 2, a value of 3 or more keeps the row out of that list.
		int n = dbProvider.update("table_records", updatevalues, "_id=" + taskid, null);
		SDKLog.e(" doll","updateTaskid " + n);
	}

	//将记录的dayOfYear更新为今天
	public static synchronized void updateDayOfYear(Context context,ArrayList<Long> ids){
		DbProvider dbProvider = DbProvider.getDBProvider(context);
		// Issues one update per id and logs its count; an empty list does nothing and a null list
		// throws.
		for(int i=0;i<ids.size();i++){
			long id = ids.get(i);
			ContentValues updatevalues = new ContentValues();
			updatevalues.put("dayOfYear", DeviceInfo.getToday());
			int n = dbProvider.update("table_records", updatevalues, "_id=" + String.valueOf(id), null);
			SDKLog.e(" doll","updateDayOfYear " + n);
		}
	}
	//get Record by id, 根据ID查找记录
	public static synchronized Record getRecordById(Context context, long id) {
		
		// Only -1 returns early; any other id, including 0, is queried and yields null if no row
		// matches.
		if(id == -1) return null;
		
		DbProvider dbProvider = DbProvider.getDBProvider(context);
				
		String selection = "_id=?";
		String[] selectionArgs = {String.valueOf(id)};
		String[] columns = new String[15];
		columns[0] = "_id";
		columns[1] = "url";
		columns[2] = "pkgName";
		columns[3] = "filePath";
		columns[4] = "cname";
		columns[5] = "iaction";
		columns[6] = "md5";
		columns[7] = "downsucc";
		columns[8] = "installsucc";
		columns[9] = "appactive";
		columns[10] = "sin";
		columns[11] = "rpt";
		columns[12] = "dayOfYear";
		columns[13] = "appname";
		columns[14] = "appicon";
		Cursor c = dbProvider.query("table_records", columns, selection, selectionArgs, null);
		Record record = null;
		while (c != null && c.moveToNext()) {
			int _id = c.getInt(0);
			if (_id != -1) {
				record = new Record();
				// The Record gets no id; column 0 is read only to test against -1.
				record.setUrl(c.getString(1));
				record.setPkgName(c.getString(2));
				record.setFilePath(c.getString(3));
				record.setCname(c.getString(4));
				record.setIaction(c.getString(5));
				record.setApkmd5(c.getString(6));
				record.setDownsucc(c.getString(7));
				record.setInstallsucc(c.getString(8));
				record.setAppactive(c.getString(9));
				record.setSin(c.getInt(10));
				record.setRpt(c.getInt(11));
				record.setDayofyear(c.getInt(12));
				record.setAppname(c.getString(13));
				record.setAppicon(c.getString(14));
			}
		}
		if (c != null) {
			c.close();
		}
		return record;
	}
	
	public static synchronized Record getRecordByPkg(Context context, String pkgName){
		// A null or empty pkgName returns null; otherwise the last row read with that package name
		// is returned.
		if(TextUtils.isEmpty(pkgName)) return null;
		
		DbProvider dbProvider = DbProvider.getDBProvider(context);
				
		String selection = "pkgName=?";
		String[] selectionArgs = {String.valueOf(pkgName)};
		String[] columns = new String[15];
		columns[0] = "_id";
		columns[1] = "url";
		columns[2] = "pkgName";
		columns[3] = "filePath";
		columns[4] = "cname";
		columns[5] = "iaction";
		columns[6] = "md5";
		columns[7] = "downsucc";
		columns[8] = "installsucc";
		columns[9] = "appactive";
		columns[10] = "sin";
		columns[11] = "rpt";
		columns[12] = "dayOfYear";
		columns[13] = "appname";
		columns[14] = "appicon";
		Cursor c = dbProvider.query("table_records", columns, selection, selectionArgs, null);
		Record record = null;
		while (c != null && c.moveToNext()) {
			int _id = c.getInt(0);
			if (_id != -1) {
				record = new Record();
				record.setUrl(c.getString(1));
				record.setPkgName(c.getString(2));
				record.setFilePath(c.getString(3));
				record.setCname(c.getString(4));
				record.setIaction(c.getString(5));
				record.setApkmd5(c.getString(6));
				record.setDownsucc(c.getString(7));
				record.setInstallsucc(c.getString(8));
				record.setAppactive(c.getString(9));
				record.setSin(c.getInt(10));
				record.setRpt(c.getInt(11));
				record.setDayofyear(c.getInt(12));
				record.setAppname(c.getString(13));
				record.setAppicon(c.getString(14));
			}
		}
		if (c != null) {
			c.close();
		}
		return record;
	}
	
}
