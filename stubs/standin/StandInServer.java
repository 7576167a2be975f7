/*
 * Stand-in for the bundle's outside servers (ad servers, config and tracker hosts, the pay sign
 * server). Not the real services: one local MockWebServer that the JVM reaches as its proxy, so the
 * hosts the code names stay as written. Each part registers a Route for its host; every request is
 * recorded in HITS so a run can show the trackers that reached it.
 */
package standin;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import mockwebserver3.Dispatcher;
import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;

public final class StandInServer {
    /** Answers the requests made to one host. */
    public interface Route {
        MockResponse answer(RecordedRequest request) throws Exception;
    }

    /** Every request that reached a stand-in, as its full URL. */
    public static final List<String> HITS = new CopyOnWriteArrayList<>();
    private static final Map<String, Route> ROUTES = new ConcurrentHashMap<>();
    private static MockWebServer server;

    private StandInServer() {
    }

    /** Starts the server once and routes the JVM's http and https traffic through it. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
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
        });
        server.start();
        String port = String.valueOf(server.getPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("http.nonProxyHosts", "");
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
