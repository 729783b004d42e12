/*
 * Callback through which a database helper runs a write step.
 */
package com.obsavo.android.db;

import android.database.sqlite.SQLiteDatabase;

public interface TableWriteOperator {
	/**
	 * 在给定数据库上执行写操作
	 * 
	 * @param db
	 */
	public void doWork(SQLiteDatabase db);
}
