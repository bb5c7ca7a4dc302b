package com.evrinex.stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the cloud service stand-in (stubs/server) that the app's network client relies on,
 * over plain HTTP.
 */
public class CloudServerTest {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private final CloudServer server = new CloudServer();
    private String userToken;
    private JsonNode account;

    @Before
    public void signIn() throws Exception {
        server.start(0);
        account = call("POST", server.baseUrl() + "api/login", "{\"userId\":\"ann@example.com\",\"password\":\"x\"}", "AppToken h");
        userToken = "UserToken " + account.get("user_token").asText();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void expiredTokenAnswers105UntilRefreshedAndAnExpiredRefreshAnswers191() throws Exception {
        server.store().expireUserTokens();
        assertEquals(105, call("GET", rel(account, "getHubs"), null, userToken).path("error").path("code").asInt());

        JsonNode refreshed = call("GET", rel(account, "refresh"), null, userToken);
        assertTrue(refreshed.get("expires_in").asLong() > 0);
        String newToken = "UserToken " + refreshed.get("user_token").asText();
        assertTrue(call("GET", rel(account, "getHubs"), null, newToken).has("hubs"));
        assertEquals(105, call("GET", rel(account, "getHubs"), null, userToken).path("error").path("code").asInt());

        server.store().expireRefreshTokens();
        assertEquals(191, call("GET", rel(account, "refresh"), null, newToken).path("error").path("code").asInt());
    }

    @Test
    public void signUpRefusesAnEmailAlreadyKnown() throws Exception {
        String body = "{\"email\":\"%s\",\"firstName\":\"Bo\",\"lastName\":\"Li\",\"password\":\"x\"}";
        JsonNode created = call("POST", server.baseUrl() + "api/register", String.format(body, "bo@example.com"), "AppToken h");
        assertFalse(created.has("error"));
        JsonNode again = call("POST", server.baseUrl() + "api/register", String.format(body, "BO@example.com"), "AppToken h");
        assertEquals(126, again.path("error").path("code").asInt());
    }

    @Test
    public void listsComePageByPageAndTheLastPageHasNoActions() throws Exception {
        server.store().pageSize = 2;
        JsonNode hub = call("GET", rel(call("GET", rel(account, "getHubs"), null, userToken), "createHub"), null, userToken).get("hub_info");
        for (String name : new String[]{"A", "B", "C"}) {
            call("POST", rel(hub, "createProject"), "{\"name\":\"" + name + "\"}", userToken);
        }
        JsonNode first = call("GET", rel(hub, "getProjects"), null, userToken);
        assertEquals(2, first.get("entries").size());
        JsonNode last = call("GET", rel(first, "nextPage"), null, userToken);
        assertEquals("C", last.get("entries").get(0).get("name").asText());
        assertFalse(last.has("actions"));
    }

    @Test
    public void uploadedBytesComeBackFromTheFilesDownloadUrl() throws Exception {
        JsonNode hub = call("GET", rel(call("GET", rel(account, "getHubs"), null, userToken), "createHub"), null, userToken).get("hub_info");
        JsonNode project = call("POST", rel(hub, "createProject"), "{\"name\":\"P\"}", userToken).get("project_info");
        JsonNode target = call("POST", rel(project, "uploadFile"), "{\"file_name\":\"a.txt\"}", userToken);
        byte[] bytes = "kept bytes".getBytes(StandardCharsets.UTF_8);
        HttpURLConnection put = open(target.get("method").asText(), target.get("url").asText(), null);
        put.setRequestProperty("X-Upload-Token", target.get("headers").get(0).get("value").asText());
        send(put, bytes);
        assertEquals(200, put.getResponseCode());
        JsonNode file = call("POST", rel(target, "uploadedFileInfo"), "{\"response\":\"\"}", userToken).get("file_info");

        JsonNode listed = call("GET", rel(project, "folderList"), null, userToken).get("entries").get(0);
        assertEquals(file.get("id"), listed.get("id"));
        assertArrayEquals(bytes, read(open("GET", listed.get("download_file_data").get("url").asText(), null)));
    }

    private static String rel(JsonNode holder, String action) {
        for (JsonNode a : holder.get("actions")) {
            if (a.get("name").asText().equals(action)) {
                return a.get("rel").asText();
            }
        }
        throw new AssertionError("no action " + action + " in " + holder);
    }

    private static JsonNode call(String method, String url, String json, String auth) throws Exception {
        HttpURLConnection c = open(method, url, auth);
        if (json != null) {
            c.setRequestProperty("Content-Type", "application/json");
            send(c, json.getBytes(StandardCharsets.UTF_8));
        }
        return MAPPER.readTree(read(c));
    }

    private static HttpURLConnection open(String method, String url, String auth) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (auth != null) {
            c.setRequestProperty("Authorization", auth);
            c.setRequestProperty("X-Timestamp", "1");
        }
        return c;
    }

    private static void send(HttpURLConnection c, byte[] body) throws Exception {
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
    }

    private static byte[] read(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
