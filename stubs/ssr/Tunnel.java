// Stand-in for the native shadowsocksr tunnel: it keeps the config and a running flag, and opens no connection.
package ssr;

import java.util.ArrayList;
import java.util.List;

public class Tunnel {

    private static final List<Tunnel> RUNNING = new ArrayList<>();

    public final String host;
    public final int remotePort;
    public final String password;
    public final String method;
    public final String obfs;
    public final String obfsParam;
    public final String protocol;
    public final String protocolParam;
    /** The VPN interface's file descriptor, or -1 when there is none. */
    public final int tunFd;

    private boolean running;

    public Tunnel(String host, int remotePort, String password, String method, String obfs, String obfsParam,
                  String protocol, String protocolParam, int tunFd) {
        this.host = host;
        this.remotePort = remotePort;
        this.password = password;
        this.method = method;
        this.obfs = obfs;
        this.obfsParam = obfsParam;
        this.protocol = protocol;
        this.protocolParam = protocolParam;
        this.tunFd = tunFd;
    }

    public void start() {
        synchronized (RUNNING) {
            running = true;
            RUNNING.add(this);
        }
    }

    public void stop() {
        synchronized (RUNNING) {
            running = false;
            RUNNING.remove(this);
        }
    }

    public boolean isRunning() {
        synchronized (RUNNING) {
            return running;
        }
    }

    /** Stops every tunnel still running, as after a crash of the service that started it. */
    public static void stopAll() {
        synchronized (RUNNING) {
            for (Tunnel tunnel : RUNNING) {
                tunnel.running = false;
            }
            RUNNING.clear();
        }
    }
}
