/*
 * Generic SQLite store for a single table whose schema and row mapping come from subclasses. The
 * constructor opens a writable connection right away, which runs onCreate on first use and
 * onUpgrade or onDowngrade on a version change. All create, read, update and delete methods reuse
 * that one connection and convert items through the two abstract mapping methods. Every operation
 * checks that the connection is open and returns a sentinel value once it has been closed.
 */
package com.ixneno.nfmovies.Helper

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

abstract class DatabaseHelper<T>(context: Context, name: String, version: Int, mainTable: String, tableKeys: String)
    : SQLiteOpenHelper(context, name, null, version) {
    private val mSQLMainTable = mainTable
    private val mSQLTableKeys = tableKeys
    private val mSQLCreateTable = "CREATE TABLE $mSQLMainTable ($mSQLTableKeys)"
    private val mSQLDeleteTable = "DROP TABLE IF EXISTS $mSQLMainTable"
    /**
     * Opened during construction, so the schema is created before any method can be called.
     */
    private var mDatabase: SQLiteDatabase? = writableDatabase

    abstract fun itemToContentValues(item: T): ContentValues
    abstract fun cursorToItem(cursor: Cursor): T
    override fun onCreate(db: SQLiteDatabase?) {
        db!!.execSQL(mSQLCreateTable)
    }

    /**
     * A version change in either direction drops the table and recreates it empty, so every stored
     * row is lost.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        db!!.execSQL(mSQLDeleteTable)
        onCreate(db)
    }

    override fun onDowngrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        db!!.execSQL(mSQLDeleteTable)
        onCreate(db)
    }

    /**
     * After this, isOpen is false: add, set, update and delete return -1, queryAll returns an
     * empty list and query returns defaultValue.
     */
    override fun close() {
        if (mDatabase != null)
            mDatabase!!.close()
        super.close()
    }

    fun add(item: T): Long {
        if (!mDatabase!!.isOpen)
            return -1
        return mDatabase!!.insert(mSQLMainTable, null, itemToContentValues(item))
    }

    fun set(item: T): Long {
        if (!mDatabase!!.isOpen)
            return -1
        // replace deletes any row that conflicts on a unique or primary key and then inserts the
        // new values. It returns the new row id, or -1.
        return mDatabase!!.replace(mSQLMainTable, null, itemToContentValues(item))
    }

    fun update(item: T, where: String?, whereArgs: Array<out String>): Int {
        if (!mDatabase!!.isOpen)
            return -1
        return mDatabase!!.update(mSQLMainTable, itemToContentValues(item), where, whereArgs)
    }

    fun delete(selection: String, selectionArgs: Array<out String?>): Long {
        if (!mDatabase!!.isOpen)
            return -1
        return mDatabase!!.delete(mSQLMainTable, selection, selectionArgs).toLong()
    }

    fun queryAll(projection: Array<out String>): List<T> {
        if (!mDatabase!!.isOpen)
            return listOf()
        val c = mDatabase!!.query(mSQLMainTable, projection, null, null, null, null, null)
        val list = ArrayList<T>()
        while (c.moveToNext()) {
            list += cursorToItem(c)
        }
        c.close()
        return list
    }

    fun query(projection: Array<out String>, selection: String, selectionArgs: Array<out String?>, defaultValue: T?, sortOrder: String = ""): T? {
        if (!mDatabase!!.isOpen)
            return defaultValue
        val c = mDatabase!!.query(mSQLMainTable, projection, selection, selectionArgs, null, null, sortOrder)
        // Only the first row of the sorted result is mapped; any further matches are ignored.
        if (c.count == 0) {
            c.close()
            return null
        }
        c.moveToFirst()
        val item = cursorToItem(c)
        c.close()
        return item
    }

    fun clearMainTable() {
        if (!mDatabase!!.isOpen)
            return
        // Dropping and recreating empties the table and resets it to the current schema.
        mDatabase!!.execSQL(mSQLDeleteTable)
        mDatabase!!.execSQL(mSQLCreateTable)
    }
}
