/*
 * Base for read callbacks that a database helper runs, with public fields that carry a cursor and
 * a result back to the caller.
 */
package com.obsavo.android.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

public abstract class TableReadOperator {

	/**
	 * Set inside doWork and read by the caller after the helper has run it.
	 */
	public Object return_value = null;
	public Cursor cursor = null;
	public Map<Integer , String> result = null;
	
	/**
	 * 在给定数据库上执行读操作
	 * 
	 * @param db
	 */
	abstract public void doWork(SQLiteDatabase db);
}
