/*
 * Part of the stand-in for the app's backend and the outside servers it calls: the proxy-side
 * listener. Every request of the app arrives here through the JVM's proxy settings; it is routed
 * by host name to the backend or to the shop (goods, coupons, short links, guide site, images).
 * It also carries out the hooks of StandIn.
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

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

final class Server extends Thread {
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
        super("standin-server");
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
                Thread t = new Thread(() -> serve(client), "standin-connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!listener.isClosed()) {
                    System.err.println("[standin] accept failed: " + e);
                }
            }
        }
    }

    void stopListening() {
        try {
            listener.close();
            join(2000);
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    void reset() {
        try {
            load();
        } catch (IOException e) {
            throw new IllegalStateException("stand-in data cannot be read: " + e, e);
        }
    }

    String smsCode(String phone) {
        synchronized (lock) {
            return backend.smsCode(phone);
        }
    }

    void activate(String username, String tgwid) {
        synchronized (lock) {
            backend.activate(username, tgwid);
        }
    }

    void setBusy(boolean busy) {
        synchronized (lock) {
            this.busy = busy;
        }
    }

    void setConf(String field, String value) {
        synchronized (lock) {
            backend.setConf(field, value);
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
