/*
 * Creates both tables the first time the database is opened through this helper, each with an
 * autoincrement integer id. The column names match the keys that ProfileManager puts and reads, so
 * renaming one needs both sides changed.
 */
package com.weldeno.flygonetwork.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The local store of the VPN core: one table of profiles and one of subscriptions.
 */
class DBHelper(context: Context) : SQLiteOpenHelper(context, NAME, null, VERSION) {

    companion object {
        const val NAME = "profile.db"
        const val VERSION = 1
        const val PROFILE = "profile"
        const val SSR_SUB = "ssrsub"
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE $PROFILE (id INTEGER PRIMARY KEY AUTOINCREMENT, user_name TEXT, host TEXT, " +
                    "remotePort INTEGER, password TEXT, method TEXT, obfs TEXT, obfs_param TEXT, " +
                    "protocol TEXT, protocol_param TEXT, url_group TEXT)"
        )
        db.execSQL(
            "CREATE TABLE $SSR_SUB (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, url_group TEXT, " +
                    "lastUpdate INTEGER)"
        )
    }

    /**
     * Does nothing, so raising VERSION alone leaves the existing tables as they are, with no
     * column added or dropped.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
}
