/*
 * Drives the VPN service through its binder as a client would: two callbacks register, then use()
 * gets a profile without a password, an id no stored() call returned, a whole profile, and -1,
 * after which the tunnel and each callback's recorded states are checked.
 */
package com.weldeno.flygonetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.bige0.shadowsocksr.aidl.IShadowsocksService;
import com.bige0.shadowsocksr.aidl.IShadowsocksServiceCallback;
import com.weldeno.flygonetwork.database.Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ssr.Tunnel;

// The VPN service's states (1 connecting, 2 connected, 3 stopping, 4 stopped) reach every registered callback.
@RunWith(RobolectricTestRunner.class)
public class ShadowsocksVpnServiceTest {
    private final ShadowsocksVpnService vpn = Robolectric.setupService(ShadowsocksVpnService.class);
    private final IShadowsocksService service = IShadowsocksService.Stub.asInterface(vpn.onBind(new Intent()));

    /**
     * Records every state in arrival order but keeps only the latest message.
     */
    static class States extends IShadowsocksServiceCallback.Stub {
        final List<Integer> states = new ArrayList<>();
        String message;

        public void stateChanged(int state, String profileName, String message) {
            states.add(state);
            this.message = message;
        }

        public void trafficUpdated(long txRate, long rxRate, long txTotal, long rxTotal) {
        }
    }

    /**
     * Stores a profile with fixed host, port and obfs, and returns the id the store assigned,
     * which is the value use() takes.
     */
    private static int stored(String password) {
        Profile profile = new Profile();
        profile.setHost("127.0.1.1");
        profile.setRemotePort(20001);
        profile.setPassword(password);
        profile.setObfs("http_simple");
        return ShadowsocksApplication.app.getProfileManager().createNewProfile(profile).getId();
    }

    @Test
    public void useConnectsOnlyAWholeProfileAndMinusOneStopsEachCallbackHearingEveryState() throws Exception {
        States one = new States(), two = new States();
        service.registerCallback(one);
        service.registerCallback(two);
        service.use(stored(""));
        assertNotNull("no password: stopped with a message", one.message);
        // An id with no stored profile also gives 1, 4 and leaves no tunnel.
        service.use(12345);
        assertNull(vpn.getTunnel());
        service.use(stored("secret"));
        assertEquals(2, service.getState());
        Tunnel tunnel = vpn.getTunnel();
        assertEquals(Arrays.asList("127.0.1.1", 20001, "secret", "http_simple"),
                Arrays.asList(tunnel.host, tunnel.remotePort, tunnel.password, tunnel.obfs));
        // From here only one hears the stop, so two's list ends at 2.
        service.unregisterCallback(two);
        service.use(-1);
        assertFalse(tunnel.isRunning());
        // Worked through: 1, 4 for the empty password, 1, 4 for the unknown id, 1, 2 for the whole
        // profile, then 3, 4 for -1.
        assertEquals(Arrays.asList(1, 4, 1, 4, 1, 2, 3, 4), one.states);
        assertEquals(Arrays.asList(1, 4, 1, 4, 1, 2), two.states);
    }
}
