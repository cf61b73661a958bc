/*
 * Part of the stand-in for the app's backend and the outside servers it calls: the proxy-side
 * listener. Every request of the app arrives here through the JVM's proxy settings; it is routed
 * by host name to the backend or to the shop (goods, coupons, short links, guide site, images).
 * It is also the control of the hooks in StandIn, reached through java.util.function.Function so
 * that a copy of these classes in another class loader (e.g. Robolectric's) finds the same one.
 */
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

final class Server extends Thread implements Function<String[], String> {
    static final String NAME = "standin-server";
    private static final String TLS_HOST = "uland.taobao.com";

    private final ServerSocket listener;
    private final File dataDir;
    private final File keyStore;
    private SSLSocketFactory tls;
    private Backend backend;
    private Shop shop;
    private boolean busy;
    /** Guards the data: one request or hook at a time (not the thread's own monitor, used by join). */
    private final Object lock = new Object();

    Server(int port, File dataDir, File keyStore) throws IOException {
        super(NAME);
        setDaemon(true);
        this.dataDir = dataDir;
        this.keyStore = keyStore;
        load();
        listener = new ServerSocket();
        listener.setReuseAddress(true);
        listener.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
    }

    private void load() throws IOException {
        synchronized (lock) {
            shop = new Shop(dataDir);
            backend = new Backend(dataDir, shop);
            busy = false;
        }
    }

    @Override
    public void run() {
        while (!listener.isClosed()) {
            try {
                final Socket client = listener.accept();
                Thread t = new Thread(() -> serve(client), NAME + "-connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!listener.isClosed()) {
                    System.err.println("[standin] accept failed: " + e);
                }
            }
        }
    }

    /** The hooks: stop, reset, smsCode phone, activate user tgwid, busy flag, conf field value. */
    @Override
    public String apply(String[] command) {
        if (command[0].equals("stop")) {
            try {
                listener.close();
                join(2000);
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return null;
        }
        synchronized (lock) {
            return command(command);
        }
    }

    private String command(String[] command) {
        switch (command[0]) {
            case "reset":
                try {
                    load();
                } catch (IOException e) {
                    throw new IllegalStateException("stand-in data cannot be read: " + e, e);
                }
                return null;
            case "smsCode":
                return backend.smsCode(command[1]);
            case "activate":
                backend.activate(command[1], command[2]);
                return null;
            case "busy":
                busy = Boolean.parseBoolean(command[1]);
                return null;
            case "conf":
                backend.setConf(command[1], command[2]);
                return null;
            default:
                throw new IllegalArgumentException("unknown command " + command[0]);
        }
    }

    private void serve(Socket client) {
        try (Socket socket = client) {
            socket.setSoTimeout(20000);
            Http.Request request = Http.read(socket.getInputStream(), null, 0);
            if (request == null) {
                return;
            }
            if (!request.method.equals("CONNECT")) {
                Http.write(socket.getOutputStream(), handle(request));
                return;
            }
            OutputStream out = socket.getOutputStream();
            SSLSocketFactory factory = request.host.equals(TLS_HOST) ? tls() : null;
            if (factory == null) {
                Http.write(out, Http.Response.notFound());
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.UTF_8));
            out.flush();
            // Layered over the proxy socket, then switched to the server side of the handshake.
            try (SSLSocket tunnel = (SSLSocket) factory.createSocket(socket, request.host, request.port, true)) {
                tunnel.setUseClientMode(false);
                Http.Request inner = Http.read(tunnel.getInputStream(), request.host, request.port);
                if (inner != null) {
                    Http.write(tunnel.getOutputStream(), handle(inner));
                }
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("[standin] connection failed: " + e);
        }
    }

    private SSLSocketFactory tls() {
        synchronized (lock) {
            if (tls == null) {
                tls = loadKeyStore();
            }
            return tls;
        }
    }

    private SSLSocketFactory loadKeyStore() {
        try (InputStream in = new FileInputStream(keyStore)) {
            char[] password = "changeit".toCharArray();
            KeyStore store = KeyStore.getInstance("JKS");
            store.load(in, password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, password);
            // The JVM's first provider: under Robolectric that is Conscrypt, as for the app's client.
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context.getSocketFactory();
        } catch (Exception e) {
            System.err.println("[standin] no TLS key store at " + keyStore.getAbsolutePath() + ": " + e);
            return null;
        }
    }

    private Http.Response handle(Http.Request r) {
        synchronized (lock) {
            try {
                return route(r);
            } catch (RuntimeException e) {
                e.printStackTrace();
                byte[] text = e.toString().getBytes(StandardCharsets.UTF_8);
                return new Http.Response(500, "text/plain; charset=utf-8", text);
            }
        }
    }

    private Http.Response route(Http.Request r) {
        String host = r.host;
        if (host.equals("api.sample-host.example")) {
            return backend.handle(r);
        } else if (host.equals("info.example")) {
            return backend.siteName(r);
        } else if (host.equals(backend.conf("ip"))) {
            return r.path.equals("/get") ? shop.commissionLink(r) : Http.Response.notFound();
        } else if (host.equals(TLS_HOST)) {
            return shop.couponCheck(r);
        } else if (host.equals("yqt.so")) {
            return shop.shortLink(r);
        } else if (host.equals("openapi.qingtaoke.com")) {
            return shop.goodsApi(r, busy);
        } else if (host.equals("img.sample-cdn.example")) {
            return shop.image(r);
        } else if (host.equals("m.coupon-site.example") || host.endsWith(".shop.example")) {
            return shop.site(r);
        }
        return Http.Response.notFound();
    }
}
