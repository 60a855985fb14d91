/*
 * Reads and writes subscription rows through the helper's database. getAllSSRSubs loads every row
 * in ascending id order, and getFirstSSRSub takes the head of that list. An insert takes its id
 * from the row the database creates, and an update matches on that id, so a subscription must be
 * stored before updateSSRSub can change it.
 */
package com.weldeno.flygonetwork.database

import android.content.ContentValues

/**
 * Subscriptions kept in the ssrsub table, in the order they were created.
 */
class SSRSubManager(private val dbHelper: DBHelper) {

    /**
     * Null when the table is empty; otherwise the row with the lowest id.
     */
    fun getFirstSSRSub(): SSRSub? = getAllSSRSubs().firstOrNull()

    /**
     * Stores an empty subscription, the one the account's own servers belong to.
     */
    fun createDefault(): SSRSub = createSSRSub(SSRSub())

    private fun createSSRSub(sub: SSRSub): SSRSub {
        // insertOrThrow throws on a failed insert instead of returning -1, so the id set here is a
        // real row id.
        sub.id = dbHelper.writableDatabase.insertOrThrow(DBHelper.SSR_SUB, null, values(sub)).toInt()
        return sub
    }

    /**
     * True only when a row with sub.id exists.
     */
    fun updateSSRSub(sub: SSRSub): Boolean =
        dbHelper.writableDatabase.update(DBHelper.SSR_SUB, values(sub), "id = ?", arrayOf(sub.id.toString())) > 0

    fun getAllSSRSubs(): List<SSRSub> {
        val subs = ArrayList<SSRSub>()
        dbHelper.readableDatabase.query(DBHelper.SSR_SUB, null, null, null, null, null, "id ASC").use {
            while (it.moveToNext()) {
                subs.add(SSRSub().apply {
                    id = it.getInt(it.getColumnIndexOrThrow("id"))
                    url = it.getString(it.getColumnIndexOrThrow("url"))
                    url_group = it.getString(it.getColumnIndexOrThrow("url_group"))
                    lastUpdate = it.getLong(it.getColumnIndexOrThrow("lastUpdate"))
                })
            }
        }
        return subs
    }

    /**
     * Leaves out id, so an insert lets the database assign it and an update never rewrites it.
     */
    private fun values(sub: SSRSub) = ContentValues().apply {
        put("url", sub.url)
        put("url_group", sub.url_group)
        put("lastUpdate", sub.lastUpdate)
    }
}
