package com.weldeno.flygonetwork.database

import android.content.ContentValues
import android.database.Cursor

/**
 * Profiles kept in the profile table. Lists come back in the order they were created, so the
 * first entry of an account is its oldest profile.
 */
class ProfileManager(private val dbHelper: DBHelper) {

    /**
     * Stores the profile as a new row and gives it the row's id.
     */
    fun createNewProfile(profile: Profile): Profile {
        profile.id = dbHelper.writableDatabase.insertOrThrow(DBHelper.PROFILE, null, values(profile)).toInt()
        return profile
    }

    /**
     * Writes every field of the profile over the row with its id. Returns false when no row has it.
     */
    fun updateProfile(profile: Profile): Boolean =
        dbHelper.writableDatabase.update(DBHelper.PROFILE, values(profile), "id = ?", arrayOf(profile.id.toString())) > 0

    fun getProfile(id: Int): Profile? = query("id = ?", arrayOf(id.toString())).firstOrNull()

    fun getProfilesByUserName(userName: String): List<Profile> = query("user_name = ?", arrayOf(userName))

    /**
     * Deletes all profiles of the account and returns how many there were.
     */
    fun deleteProfileByUser(userName: String): Int =
        dbHelper.writableDatabase.delete(DBHelper.PROFILE, "user_name = ?", arrayOf(userName))

    private fun query(selection: String, args: Array<String>): List<Profile> {
        val profiles = ArrayList<Profile>()
        dbHelper.readableDatabase.query(DBHelper.PROFILE, null, selection, args, null, null, "id ASC").use {
            while (it.moveToNext()) {
                profiles.add(read(it))
            }
        }
        return profiles
    }

    private fun values(profile: Profile) = ContentValues().apply {
        put("user_name", profile.user_name)
        put("host", profile.host)
        put("remotePort", profile.remotePort)
        put("password", profile.password)
        put("method", profile.method)
        put("obfs", profile.obfs)
        put("obfs_param", profile.obfs_param)
        put("protocol", profile.protocol)
        put("protocol_param", profile.protocol_param)
        put("url_group", profile.url_group)
    }

    private fun read(cursor: Cursor) = Profile().apply {
        id = cursor.getInt(cursor.getColumnIndexOrThrow("id"))
        user_name = cursor.getString(cursor.getColumnIndexOrThrow("user_name"))
        host = cursor.getString(cursor.getColumnIndexOrThrow("host"))
        remotePort = cursor.getInt(cursor.getColumnIndexOrThrow("remotePort"))
        password = cursor.getString(cursor.getColumnIndexOrThrow("password"))
        method = cursor.getString(cursor.getColumnIndexOrThrow("method"))
        obfs = cursor.getString(cursor.getColumnIndexOrThrow("obfs"))
        obfs_param = cursor.getString(cursor.getColumnIndexOrThrow("obfs_param"))
        protocol = cursor.getString(cursor.getColumnIndexOrThrow("protocol"))
        protocol_param = cursor.getString(cursor.getColumnIndexOrThrow("protocol_param"))
        url_group = cursor.getString(cursor.getColumnIndexOrThrow("url_group"))
    }
}
