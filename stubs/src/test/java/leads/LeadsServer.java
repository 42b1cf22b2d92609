/*
 * Stand-in for the leads server behind a scan's submit URL, which is not part of this project.
 * It listens on 127.0.0.1, reads {"lead":{oid, scanned_at, raw_data}}, looks raw_data up in the
 * registrants it was started with (code,first_name,last_name,organization_name per line) and
 * answers the lead with its reconciled_data; an unknown code gets no reconciled_data, and a body
 * without a lead gets 400.
 */
package leads;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LeadsServer {
    public static final String REGISTRANTS_FILE = "stubs/src/test/java/leads/registrants.csv";

    /** Every lead received, as the app sent it. */
    public final List<JSONObject> receivedLeads = Collections.synchronizedList(new ArrayList<>());

    private final Map<String, String[]> registrants = new HashMap<>();
    private final HttpServer server;

    public LeadsServer(String registrantsFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(registrantsFile))) {
            String[] fields = line.split(",", -1);
            registrants.put(fields[0], fields);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/leads", this::handle);
        server.start();
    }

    public String getSubmitUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/leads";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            JSONObject lead = new JSONObject(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8)).getJSONObject("lead");
            receivedLeads.add(new JSONObject(lead.toString()));
            String[] registrant = registrants.get(lead.optString("raw_data"));
            if (registrant != null) {
                JSONObject reconciled = new JSONObject();
                reconciled.put("first_name", field(registrant, 1));
                reconciled.put("last_name", field(registrant, 2));
                reconciled.put("organization_name", field(registrant, 3));
                lead.put("reconciled_data", reconciled);
            }
            answer = new JSONObject().put("lead", lead).toString();
        } catch (JSONException noLead) {
            status = 400;
            answer = "{\"error\":\"a lead is required\"}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Object field(String[] registrant, int index) {
        return registrant.length > index && !registrant[index].isEmpty() ? registrant[index] : JSONObject.NULL;
    }
}
