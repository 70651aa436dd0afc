// Stand-in for the rewards server that SupersonicManager polls (not rebuilt): a small HTTP server
// on this machine (127.0.0.1) keeping a ledger of coins per user and application. check.php
// answers "<coins>@<timestamp>" for what is unclaimed, claim.php with that timestamp takes those
// coins off and answers "ok". A run points the JVM's standard proxy settings (http.proxyHost,
// http.proxyPort) at it, so the code keeps its own address.
package example.rewards;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class RewardsServer {

    // per "user/app": unclaimed credits as { timestamp, coins }
    private final HashMap<String, ArrayList<long[]>> mLedger = new HashMap<String, ArrayList<long[]>>();
    private final HttpServer mServer;
    private long mLastTimestamp;

    /** Listens on 127.0.0.1 on a free port. */
    public RewardsServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/check.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                HashMap<String, String> query = parseQuery(exchange);
                reply(exchange, check(query.get("user"), query.get("app")));
            }
        });
        mServer.createContext("/claim.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                HashMap<String, String> query = parseQuery(exchange);
                reply(exchange, claim(query.get("user"), query.get("app"), query.get("issued")));
            }
        });
        mServer.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The run credits coins to a user of an application. */
    public synchronized void credit(String user, String app, int coins) {
        mLastTimestamp = Math.max(mLastTimestamp + 1, System.currentTimeMillis());
        String key = user + "/" + app;
        if (!mLedger.containsKey(key)) {
            mLedger.put(key, new ArrayList<long[]>());
        }
        mLedger.get(key).add(new long[] { mLastTimestamp, coins });
    }

    private synchronized String check(String user, String app) {
        long coins = 0;
        long issued = 0;
        ArrayList<long[]> credits = mLedger.get(user + "/" + app);
        if (credits != null) {
            for (long[] credit : credits) {
                issued = Math.max(issued, credit[0]);
                coins += credit[1];
            }
        }
        return coins + "@" + issued;
    }

    private synchronized String claim(String user, String app, String issued) {
        ArrayList<long[]> credits = mLedger.get(user + "/" + app);
        long until;
        try {
            until = Long.parseLong(issued);
        } catch (NumberFormatException e) {
            return "invalid timestamp";
        }
        boolean claimed = false;
        if (credits != null) {
            for (Iterator<long[]> it = credits.iterator(); it.hasNext();) {
                if (it.next()[0] <= until) {
                    it.remove();
                    claimed = true;
                }
            }
        }
        return claimed ? "ok" : "nothing to claim";
    }

    private static HashMap<String, String> parseQuery(HttpExchange exchange) {
        HashMap<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int split = pair.indexOf('=');
                if (split > 0) {
                    query.put(pair.substring(0, split),
                            URLDecoder.decode(pair.substring(split + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
