/*
 * Stand-in for the pay sign server zf.pay-service.example:8998 (not the real service; it signs
 * nothing). GET /alisign?value=<URL-encoded Base64 of the order's "key=value&..." fields> is answered
 * with an Alipay order string made from those fields; anything else gets 400 or 404.
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import mockwebserver3.MockResponse;
import mockwebserver3.RecordedRequest;

public final class PaySignServer {
    public static final String HOST = "zf.pay-service.example";

    private PaySignServer() {
    }

    /** Starts StandInServer and routes the sign server's host to it. */
    public static void start() throws IOException {
        StandInServer.start();
        StandInServer.route(HOST, PaySignServer::answer);
    }

    private static MockResponse answer(RecordedRequest request) {
        String value = request.getUrl().queryParameter("value");
        if (!"/alisign".equals(request.getUrl().encodedPath())) {
            return new MockResponse.Builder().code(404).build();
        }
        if (value == null) {
            return new MockResponse.Builder().code(400).build();
        }
        Map<String, String> fields = new HashMap<>();
        for (String pair : new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            fields.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        String order = "app_id=" + fields.get("appid")
                + "&out_trade_no=" + fields.get("package") + "." + fields.get("payGoodsId") + "." + System.currentTimeMillis()
                + "&total_amount=" + String.format(Locale.ROOT, "%.2f", Integer.parseInt(fields.get("payPrice")) / 100.0)
                + "&subject=" + fields.get("paySubject")
                + "&body=" + fields.get("payBody")
                + "&passback_params=" + fields.get("userdata");
        return new MockResponse.Builder().body(order).build();
    }
}
