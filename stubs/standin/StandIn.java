/*
 * The stand-in for the app's backend (api.sample-host.example) and the outside servers it calls
 * (commission links, coupon check, short links, the goods API, the guide site, goods images,
 * getinfo.php). It listens on 127.0.0.1 as the JVM's HTTP and HTTPS proxy and answers from its
 * own data in stubs/data. This class is the entry point and the hooks for tests.
 */
package standin;

import java.io.File;
import java.io.IOException;

public final class StandIn {
    private static Server server;

    private StandIn() {
    }

    /**
     * Starts the stand-in on 127.0.0.1, port -Dstandin.port (18080), with the data of
     * -Dstandin.data (stubs/data) and the TLS key of -Dstandin.keystore (target/standin.jks).
     * Does nothing when one is already running.
     */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        int port = Integer.getInteger("standin.port", 18080);
        File data = new File(System.getProperty("standin.data", "stubs/data"));
        File keyStore = new File(System.getProperty("standin.keystore", "target/standin.jks"));
        try {
            server = new Server(port, data, keyStore);
            server.start();
        } catch (IOException e) {
            throw new IllegalStateException("stand-in cannot start on port " + port + " with data "
                    + data.getAbsolutePath() + ": " + e, e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stopListening();
        }
        server = null;
    }

    /** Reloads the data and forgets codes, activations, busy state and conf changes. */
    public static synchronized void reset() {
        running().reset();
    }

    /** The last SMS code issued to that phone, or null. */
    public static String smsCode(String phone) {
        return running().smsCode(phone);
    }

    /** Marks that account activated by setting its tgwid: the only way anything gets activated. */
    public static void activate(String username, String tgwid) {
        running().activate(username, tgwid);
    }

    /** While busy, the goods API answers an er_code other than 10000. */
    public static void setBusy(boolean busy) {
        running().setBusy(busy);
    }

    /** Overrides one field of the served conf.txt, e.g. "version". */
    public static void setConf(String field, String value) {
        running().setConf(field, value);
    }

    private static synchronized Server running() {
        start();
        return server;
    }
}
