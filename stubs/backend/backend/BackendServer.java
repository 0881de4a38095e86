// Stand-in for the operator's backend (api.example, parking.example): a small local server that holds
// advert positions, adverts, car parks and parking spaces as data and computes each answer from them,
// and serves the files it holds (advert images, logo, share thumbnails, PDFs) on GET.
// The app's fixed https hosts reach it through JVM settings only (https proxy + a trust store holding
// this server's test CA), so no app code changes.
package backend;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackendServer extends Dispatcher {
    private final MockWebServer server = new MockWebServer();
    public final Map<String, JSONObject> positions = new LinkedHashMap<>();
    public final List<JSONObject> adverts = new CopyOnWriteArrayList<>();
    /** car park id -> outline ({group 2000}); spaces by car park id -> space number -> space */
    public final Map<String, JSONObject> parks = new LinkedHashMap<>();
    public final Map<String, Map<String, JSONObject>> spaces = new LinkedHashMap<>();
    public final Map<String, Integer> intervals = new LinkedHashMap<>();
    public final List<JSONObject> statistics = new CopyOnWriteArrayList<>();
    public final List<JSONObject> deviceReports = new CopyOnWriteArrayList<>();
    public final List<String> paths = new CopyOnWriteArrayList<>();
    /** request path -> file answered on GET */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    /** while set, each answer waits until it is counted down (at most 10 s) */
    public volatile CountDownLatch hold;

    /** Starts the server and points the JVM's https proxy and trust store at it. */
    public BackendServer start() throws Exception {
        HeldCertificate ca = new HeldCertificate.Builder().certificateAuthority(0).commonName("backend-ca").build();
        HeldCertificate cert = new HeldCertificate.Builder().commonName("api.example")
                .addSubjectAlternativeName("api.example").addSubjectAlternativeName("parking.example")
                .signedBy(ca).build();
        HandshakeCertificates tls = new HandshakeCertificates.Builder().heldCertificate(cert, ca.certificate()).build();
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("backend-ca", ca.certificate());
        File trust = File.createTempFile("backend-trust", ".p12");
        trust.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(trust)) {
            store.store(out, "changeit".toCharArray());
        }
        server.useHttps(tls.sslSocketFactory(), true);
        server.setDispatcher(this);
        server.start();
        System.setProperty("https.proxyHost", server.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
        System.setProperty("javax.net.ssl.trustStore", trust.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return this;
    }

    public void stop() throws Exception {
        server.shutdown();
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    public void addPosition(String code, String name, String logoUrl, int countDown) throws Exception {
        positions.put(code, new JSONObject().put("advert_position_name", name)
                .put("absolute_logo_url", logoUrl).put("count_down", countDown));
    }

    /** An advert of a position; appRedirect is the item's app_redirect string as the backend sends it. */
    public JSONObject addAdvert(String code, int id, String name, String files, String start, String end,
                                String appRedirect) throws Exception {
        JSONObject ad = new JSONObject().put("advert_position_code", code).put("advert_id", id)
                .put("advert_name", name).put("absolute_files", files).put("put_start_time", start)
                .put("put_end_time", end).put("app_redirect", appRedirect).put("status", 1);
        adverts.add(ad);
        return ad;
    }

    /** A car park outline: corners as {lat, lng} pairs. */
    public void addPark(String parkId, String tilePic, double[]... corners) throws Exception {
        parks.put(parkId, new JSONObject().put("group", 2000).put("parkTilePic", tilePic).put("lngLat", points(corners)));
        spaces.put(parkId, new LinkedHashMap<>());
    }

    /** A parking space (state 0 free, 1 taken) with its corners as {lat, lng} pairs. */
    public void addSpace(String parkId, String no, int state, double[]... corners) throws Exception {
        spaces.get(parkId).put(no, new JSONObject().put("group", 2001).put("parkSpaceNo", no)
                .put("parkSpaceNoShort", no.substring(Math.max(0, no.length() - 3)))
                .put("lngLat", points(corners).toString()).put("state", state));
    }

    public void setSpaceState(String parkId, String no, int state) throws Exception {
        spaces.get(parkId).get(no).put("state", state);
    }

    private static JSONArray points(double[]... corners) throws Exception {
        JSONArray array = new JSONArray();
        for (double[] c : corners) {
            array.put(new JSONObject().put("lat", c[0]).put("lng", c[1]));
        }
        return array;
    }

    // MockWebServer asks peek() whether a CONNECT opens the TLS tunnel
    @Override
    public MockResponse peek() {
        return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if ("CONNECT".equals(request.getMethod())) {
            return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END).clearHeaders();
        }
        String path = request.getPath();
        if ("GET".equals(request.getMethod())) {
            byte[] file = files.get(path);
            await(hold);
            return file == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(new Buffer().write(file));
        }
        paths.add(path);
        try {
            await(hold);
            JSONObject body = new JSONObject(request.getBody().readUtf8());
            return new MockResponse().setBody(answer(path, body).toString());
        } catch (Exception e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    private static void await(CountDownLatch latch) {
        try {
            if (latch != null) latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private JSONObject answer(String path, JSONObject body) throws Exception {
        JSONObject ok = new JSONObject().put("code", 200);
        if (path.endsWith("/advertPosition/queryAdvertPositionById.do")) {
            JSONObject position = positions.get(body.optString("advert_position_code"));
            return position == null ? new JSONObject().put("code", 404) : ok.put("data", position);
        } else if (path.endsWith("/advert/queryAdvertByPosition.do")) {
            String time = body.optString("put_time");
            JSONArray list = new JSONArray();
            for (JSONObject ad : adverts) {
                boolean running = ad.getString("put_start_time").compareTo(time) <= 0
                        && ad.getString("put_end_time").compareTo(time) >= 0;
                boolean later = body.optBoolean("is_later") && ad.getString("put_start_time").compareTo(time) > 0;
                if (ad.getString("advert_position_code").equals(body.optString("advert_position_code")) && (running || later)) {
                    list.put(ad);
                }
            }
            return ok.put("data", list);
        } else if (path.endsWith("/statistics/send.do")) {
            statistics.add(body);
            return ok;
        } else if (path.endsWith("/device/report.do")) {
            deviceReports.add(body);
            return ok;
        } else if (path.endsWith("/platform/query")) {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, Integer> e : intervals.entrySet()) {
                list.put(new JSONObject().put("key", e.getKey()).put("value", e.getValue()));
            }
            return ok.put("data", list);
        } else if (path.endsWith("/parkingInfo/query")) {
            String parkId = body.optString("carParKId");
            JSONArray list = new JSONArray();
            if (parks.containsKey(parkId)) {
                list.put(parks.get(parkId));
                for (JSONObject space : spaces.get(parkId).values()) list.put(space);
            }
            return ok.put("data", list);
        } else if (path.endsWith("/getDetailByCarParkId.do")) {
            JSONArray list = new JSONArray();
            Map<String, JSONObject> park = spaces.get(body.getJSONObject("data").optString("car_park_id"));
            if (park != null) {
                for (JSONObject s : park.values()) list.put(new JSONObject().put("no", s.getString("parkSpaceNo")).put("state", s.getInt("state")));
            }
            return new JSONObject().put("result_code", 200).put("data", list);
        } else if (path.endsWith("/parkingInfo/queryParkPlaceInfo")) {
            return ok.put("data", placeInfo(body.optString("carParkId"), body.optString("parkSpaceNo")));
        }
        return new JSONObject().put("code", 404);
    }

    /** 0 free; 1 taken with a free space recommended (this park first, then the others); 2 none free. */
    private JSONObject placeInfo(String parkId, String no) throws Exception {
        Map<String, JSONObject> park = spaces.get(parkId);
        if (park == null || park.get(no) == null) return new JSONObject().put("state", 2);
        if (park.get(no).getInt("state") == 0) return new JSONObject().put("state", 0);
        List<String> order = new ArrayList<>(spaces.keySet());
        order.remove(parkId);
        order.add(0, parkId);
        for (String id : order) {
            for (JSONObject s : spaces.get(id).values()) {
                if (s.getInt("state") == 0) {
                    JSONArray pts = new JSONArray(s.getString("lngLat"));
                    double lat = 0, lng = 0;
                    for (int i = 0; i < pts.length(); i++) {
                        lat += pts.getJSONObject(i).getDouble("lat") / pts.length();
                        lng += pts.getJSONObject(i).getDouble("lng") / pts.length();
                    }
                    return new JSONObject().put("state", 1).put("newParkSpaceNo", s.getString("parkSpaceNo"))
                            .put("newLat", lat).put("newLng", lng).put("carParkId", id);
                }
            }
        }
        return new JSONObject().put("state", 2);
    }
}
