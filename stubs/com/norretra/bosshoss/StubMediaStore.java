/*
 * Stand-in for the device's media store, not app code. Robolectric's own follows scoped storage and
 * refuses the _data column that saveringtone writes, as the older media store took it. This one
 * keeps its rows in memory; the tests that save register it for the authority "media".
 */
package com.norretra.bosshoss;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.LinkedHashMap;
import java.util.Map;

public class StubMediaStore extends ContentProvider{

	final Map<Long,ContentValues> rows=new LinkedHashMap<Long,ContentValues>();
	long lastid=0;

	@Override
	public boolean onCreate(){
		return true;
	}

	@Override
	public Uri insert(Uri uri,ContentValues values){
		rows.put(++lastid,new ContentValues(values));
		return ContentUris.withAppendedId(uri,lastid);
	}

	/** Takes the code's one selection, MediaStore.MediaColumns.DATA + "=?". */
	@Override
	public int delete(Uri uri,String selection,String[] selectionArgs){
		int before=rows.size();
		rows.values().removeIf(row -> selectionArgs[0].equals(row.getAsString(MediaStore.MediaColumns.DATA)));
		return before-rows.size();
	}

	@Override
	public String getType(Uri uri){
		ContentValues row=rows.get(ContentUris.parseId(uri));
		return row==null?null:row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
	}

	@Override
	public Cursor query(Uri uri,String[] projection,String selection,String[] selectionArgs,String sortOrder){
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri,ContentValues values,String selection,String[] selectionArgs){
		throw new UnsupportedOperationException();
	}
}
