/*
 * Content provider for the friendPosition table in an SQLite database under one authority. A
 * UriMatcher sorts each URI into either a single row, addressed by a numeric id after
 * position/id/, or the whole table. query, insert, update and delete then run against the database
 * from the helper created in onCreate, and for single rows they fold the id into the where clause.
 * Unmatched URIs are logged and yield null, zero or the unchanged URI, while getType throws.
 */
package com.selratix.weijian.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.selratix.weijian.sqlite.XCloudSQLiteOpenHelper;
import com.selratix.weijian.util.LogUtil;

import java.util.Arrays;

public class XCloudProvider extends ContentProvider {
	/**
	 * STR_URI_POSITION : "content://com.selratix.weijian.provider.selratix/position"
	 */
	public static final String STR_URI_POSITION = "content://"
			+ "com.selratix.weijian.provider.selratix" + "/" + "position";

	private static final String LTAG = "XCloudProvider";

	/**
	 * com.selratix.weijian.provider.selratix
	 */
	private static final String AUTHORITY = "com.selratix.weijian.provider.selratix";
	/**
	 * 请求位置路径
	 */
	private static final String PATH_POSITION_S = "position/";
	/**
	 * 请求位置编码
	 */
	private static final int CODE_POSITIONS = 0x02;

	/**
	 * 请求位置路径,前缀:content://com.selratix.weijian.provider.selratix/
	 */
	private static final String PATH_POSITION = "position/id/#";
	/**
	 * 请求位置编码
	 */
	private static final int CODE_POSITION = 0x01;

	/**
	 * 位置Uri,"content://"+"com.selratix.weijian.provider.selratix" +"/position"
	 */
	public static final Uri URI_POSITION = Uri.parse(STR_URI_POSITION);

	/**
	 * uri匹配器
	 */
	private static final UriMatcher URIMATCHER;

	static {
		LogUtil.i(LTAG, "init uriMatcher");
		// NO_MATCH is what match returns for any URI that fits neither pattern, which sends it to
		// the default branches.
		URIMATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URIMATCHER.addURI(AUTHORITY, PATH_POSITION, CODE_POSITION);
		URIMATCHER.addURI(AUTHORITY, PATH_POSITION_S, CODE_POSITIONS);
		LogUtil.i(LTAG, "init uriMatcher ok");
	}

	/**
	 * Created in onCreate and shared by every operation; it is null until the platform calls
	 * onCreate.
	 */
	private XCloudSQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		LogUtil.i(LTAG, "onCreate start");
		helper = new XCloudSQLiteOpenHelper(getContext());
		LogUtil.i(LTAG, "onCreate ok");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		LogUtil.i(LTAG,
				String.format(
						"query from[uri=%1$s,projection=%2$s,selection=%3$s,selectionArgs=%4$s,sortOrder=%5$s]",
						uri.toString(), Arrays.toString(projection), selection,
						Arrays.toString(selectionArgs), sortOrder));
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = null;
		switch (URIMATCHER.match(uri)) {
			case CODE_POSITION :
				// parseId reads the last path segment, e.g. 12 from .../position/id/12. The where
				// clause then becomes _id=12 on its own, or _id=12 and the caller's selection.
				long id = ContentUris.parseId(uri);
				c = db.query("friendPosition", projection,
						"_id=" + id
								+ (selection == null ? "" : (" and " + selection)),
						selectionArgs, null, null, sortOrder);
				LogUtil.i(LTAG, String.format("query in courier, id=%1$d", id));
				break;

			case CODE_POSITIONS :
				c = db.query("friendPosition", projection,
						selection, selectionArgs, null, null, sortOrder);
				LogUtil.i(LTAG, "query in couriers");
				break;

			// An unmatched URI leaves c null, so callers get a null cursor rather than an
			// exception.
			default :
				LogUtil.e(LTAG, "query un switch");
				break;
		}
		LogUtil.i(LTAG, "query ok");
		return c;
	}

	@Override
	public String getType(Uri uri) {
		String s;
		switch (URIMATCHER.match(uri)) {
			case CODE_POSITION :
				s = "vnd.android.cursor.item/position";
				break;
			case CODE_POSITIONS :
				s = "vnd.android.cursor.dir/position";
				break;
			default :
				// Unlike the data methods, this one throws IllegalArgumentException for an unknown
				// URI.
				throw new IllegalArgumentException("异常参数");
		}
		return s;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		LogUtil.i(
				LTAG,
				String.format("insert start,uri=%1$s, values=%2$s",
						uri.toString(), values.toString()));
		SQLiteDatabase db = helper.getReadableDatabase();
		switch (URIMATCHER.match(uri)) {
			case CODE_POSITION :
				long id = ContentUris.parseId(uri);
				// The id from the URI overrides any _id the caller put in values, and the caller's
				// values object is modified.
				values.put("_id", id);
				db.insert("friendPosition", null, values);
				break;
			case CODE_POSITIONS :
				db.insert("friendPosition", null, values);
				break;
			default :
				LogUtil.e(LTAG, "insert error un switch");
				break;

		}
		LogUtil.i(LTAG, "insert end");
		// Returns the request URI as given, not a URI built from the row id db.insert produces;
		// unmatched URIs also come back unchanged.
		return uri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		LogUtil.i(
				LTAG,
				String.format(
						"delete from[uri=%1$s,selection=%2$s,selectionArgs=%3$s]",
						uri.toString(), selection,
						Arrays.toString(selectionArgs)));
		SQLiteDatabase db = helper.getReadableDatabase();
		// Stays 0 when the URI is unmatched, so an unknown URI looks like a delete that found no
		// rows.
		int count = 0;
		switch (URIMATCHER.match(uri)) {
			case CODE_POSITION :
				long id = ContentUris.parseId(uri);
				count = db.delete("friendPosition", "_id=" + id
						+ (selection == null ? "" : (" and " + selection)),
						selectionArgs);
				break;
			case CODE_POSITIONS :
				// A null selection here deletes every row of the table, as SQLiteDatabase.delete
				// does.
				count = db.delete("friendPosition", selection,
						selectionArgs);
				break;
			default :
				LogUtil.e(LTAG, "delete error, un switch");
				break;
		}
		LogUtil.i(LTAG, "delete end");
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		LogUtil.i(
				LTAG,
				String.format(
						"update start, form[uri=%1$s,values=%2$s,selection=%3$s,selectionArgs=%4$s]",
						uri.toString(), values.toString(), selection,
						Arrays.toString(selectionArgs)));
		SQLiteDatabase db = helper.getReadableDatabase();
		// Uses the same id handling as delete: _id=id plus an optional selection joined with and.
		// count is the number of rows changed, or 0 when the URI is unmatched.
		int count = 0;
		switch (URIMATCHER.match(uri)) {
			case CODE_POSITION :
				long id = ContentUris.parseId(uri);
				count = db.update("friendPosition", values,
						"_id=" + id
								+ (selection == null ? "" : (" and " + selection)),
						selectionArgs);

				break;

			case CODE_POSITIONS :
				// A null selection updates every row.
				count = db.update("friendPosition", values,
						selection, selectionArgs);

				break;

			default :
				LogUtil.e(LTAG, "update error, un switch");
				break;
		}
		LogUtil.i(LTAG, "update end");
		return count;
	}

}
