/*
 * Stand-in for the bundle's outside servers (ad servers, config and tracker hosts, the pay sign
 * server). Not the real services: one local MockWebServer that the JVM reaches as its proxy, so the
 * hosts the code names stay as written. Each part registers a Route for its host; every request is
 * recorded in HITS so a run can show the trackers that reached it. The https hosts' traffic goes
 * through a second server, the https proxy: it answers the client's CONNECT, ends TLS with a
 * certificate generated here for the video host and the ad hosts (which the JVM trusts through its
 * trust-store setting) and hands the requests inside to the same routes.
 */
package standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import mockwebserver3.Dispatcher;
import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public final class StandInServer {
    /** Answers the requests made to one host. */
    public interface Route {
        MockResponse answer(RecordedRequest request) throws Exception;
    }

    /** Every request that reached a stand-in, as its full URL. */
    public static final List<String> HITS = new CopyOnWriteArrayList<>();
    private static final Map<String, Route> ROUTES = new ConcurrentHashMap<>();
    /** The video host; the ad hosts are reached with https too. */
    public static final String HTTPS_HOST = "v.videoad.example";
    private static MockWebServer server;

    private StandInServer() {
    }

    /** Starts the server once and routes the JVM's http and https traffic through it. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = new MockWebServer();
        Dispatcher routes = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String url = request.getUrl().toString();
                HITS.add(url);
                Route route = ROUTES.get(request.getUrl().host());
                try {
                    return route != null ? route.answer(request) : new MockResponse.Builder().code(404).build();
                } catch (Exception e) {
                    return new MockResponse.Builder().code(500).body(String.valueOf(e)).build();
                }
            }
        };
        server.setDispatcher(routes);
        server.start();
        String port = String.valueOf(server.getPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("http.nonProxyHosts", "");

        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName(HTTPS_HOST)
                .addSubjectAlternativeName(StandInAdServer.HOST).addSubjectAlternativeName(StandInSplashFeed.SPLASH_HOST)
                .addSubjectAlternativeName(StandInSplashFeed.FEED_HOST).build();
        File trustStore = File.createTempFile("standin-trust", ".p12");
        trustStore.deleteOnExit();
        try (OutputStream out = new FileOutputStream(trustStore)) {
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            trusted.load(null, null);
            trusted.setCertificateEntry(HTTPS_HOST, certificate.certificate());
            trusted.store(out, "standin".toCharArray());
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        MockWebServer tunnel = new MockWebServer();
        tunnel.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory());
        tunnel.setDispatcher(new TunnelDispatcher(routes));
        tunnel.start();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getPort()));
    }

    /**
     * The https proxy's dispatcher. MockWebServer opens a tunnel while peek() says inTunnel, then
     * starts TLS; each connection runs on one thread, which after its CONNECT peeks the plain
     * answer, so TLS starts, and after each request inside peeks inTunnel again, ready for its
     * next connection.
     */
    private static final class TunnelDispatcher extends Dispatcher {
        private final ThreadLocal<Boolean> connected = new ThreadLocal<>();
        private final Dispatcher routes;

        TunnelDispatcher(Dispatcher routes) {
            this.routes = routes;
        }

        @Override
        public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
            boolean connect = request.getMethod().equals("CONNECT");
            connected.set(connect);
            return connect ? new MockResponse.Builder().inTunnel().build() : routes.dispatch(request);
        }

        @Override
        public MockResponse peek() {
            return Boolean.TRUE.equals(connected.get()) ? super.peek() : new MockResponse.Builder().inTunnel().build();
        }
    }

    /** Makes {@code route} answer every request to {@code host}. */
    public static void route(String host, Route route) {
        ROUTES.put(host, route);
    }

    /** The recorded hits whose URL contains {@code part}. */
    public static List<String> hits(String part) {
        List<String> found = new CopyOnWriteArrayList<>();
        for (String hit : HITS) {
            if (hit.contains(part)) {
                found.add(hit);
            }
        }
        return found;
    }
}
