/*
 * Creates two profiles for one account and one for another through the app's ProfileManager, then
 * reads, updates and deletes them, checking the result of each call.
 */
package com.weldeno.flygonetwork.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weldeno.flygonetwork.ShadowsocksApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

// The profile store keeps each account's profiles in creation order, updates by id, deletes by account.
@RunWith(RobolectricTestRunner.class)
public class ProfileManagerTest {

    private static Profile profile(String account, String host) {
        Profile profile = new Profile();
        profile.setUser_name(account);
        profile.setHost(host);
        return profile;
    }

    @Test
    public void profilesAreKeptPerAccountUpdatedByIdAndDeletedByAccount() {
        ProfileManager store = ShadowsocksApplication.app.getProfileManager();
        Profile first = store.createNewProfile(profile("13800000001", "127.0.1.1"));
        store.createNewProfile(profile("13800000001", "127.0.1.2"));
        // The second account's name holds a quote character, and its profile must still be found
        // after the other account is deleted.
        store.createNewProfile(profile("o'neil", "127.0.1.3"));
        List<Profile> mine = store.getProfilesByUserName("13800000001");
        assertEquals(2, mine.size());
        assertEquals("127.0.1.1", mine.get(0).getHost());
        // profile() never sets a method, so this value is the store's default.
        assertEquals("aes-256-cfb", mine.get(0).getMethod());

        first.setHost("127.0.1.9");
        assertTrue(store.updateProfile(first));
        assertEquals("127.0.1.9", store.getProfile(first.getId()).getHost());
        Profile unknown = profile("13800000001", "127.0.1.4");
        unknown.setId(999);
        // No profile was created with id 999, so updating it reports false and adds nothing, as
        // the delete count below shows.
        assertFalse(store.updateProfile(unknown));

        // The count returned is the number of profiles removed: the two of this account.
        assertEquals(2, store.deleteProfileByUser("13800000001"));
        assertTrue(store.getProfilesByUserName("13800000001").isEmpty());
        assertEquals("127.0.1.3", store.getProfilesByUserName("o'neil").get(0).getHost());
    }
}
