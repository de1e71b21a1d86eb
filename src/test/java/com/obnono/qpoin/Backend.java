package com.obnono.qpoin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Seeds and reads the local parse-server (server/start.sh) over REST with the master key, as an
 * operator would; the app itself talks to it only through the Parse SDK.
 */
public final class Backend {
  static final String URL = "http://localhost:1337/parse/";
  static final String[] CLASSES = {"_Session", "_User", "_Installation", "BusinessType", "MerchantCustomer",
          "Beacon", "MerchantGallery", "Beacons", "Maps", "Storylines"};

  private Backend() {
  }

  /** Empties every class the app reads, so a test sees only what it creates. */
  public static void reset() throws Exception {
    for (String name : CLASSES) {
      call("DELETE", "purge/" + name, null);
    }
  }

  public static JSONObject call(String method, String path, JSONObject body) throws Exception {
    return send(method, path, "application/json", body == null ? null : body.toString().getBytes(StandardCharsets.UTF_8));
  }

  /** Uploads a PNG through parse-server's files endpoint; the answer holds the file's name and url. */
  public static JSONObject upload(String fileName, byte[] png) throws Exception {
    return send("POST", "files/" + fileName, "image/png", png);
  }

  private static JSONObject send(String method, String path, String contentType, byte[] body) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(URL + path).openConnection();
    c.setRequestMethod(method);
    c.setRequestProperty("X-Parse-Application-Id", "qpoinAppId");
    c.setRequestProperty("X-Parse-Master-Key", "qpoinMasterKey");
    c.setRequestProperty("Content-Type", contentType);
    if (body != null) {
      c.setDoOutput(true);
      try (OutputStream out = c.getOutputStream()) {
        out.write(body);
      }
    }
    int code = c.getResponseCode();
    ByteArrayOutputStream text = new ByteArrayOutputStream();
    try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
      byte[] buffer = new byte[4096];
      for (int n; in != null && (n = in.read(buffer)) > 0; ) {
        text.write(buffer, 0, n);
      }
    }
    String answer = text.toString("UTF-8");
    if (code >= 400) {
      throw new IllegalStateException(method + " " + path + " -> " + code + " " + answer);
    }
    return answer.isEmpty() ? new JSONObject() : new JSONObject(answer);
  }

  /** Creates a row and returns its objectId. */
  public static String create(String className, JSONObject fields) throws Exception {
    String path = className.equals("_User") ? "users" : "classes/" + className;
    return call("POST", path, fields).getString("objectId");
  }

  public static JSONObject get(String className, String objectId) throws Exception {
    String path = className.equals("_User") ? "users/" : "classes/" + className + "/";
    return call("GET", path + objectId, null);
  }

  /** The rows of a class matching a where clause given as JSON text. */
  public static JSONArray find(String className, String where) throws Exception {
    String path = className.equals("_User") ? "users" : "classes/" + className;
    return call("GET", path + "?where=" + java.net.URLEncoder.encode(where, "UTF-8"), null).getJSONArray("results");
  }

  public static JSONObject pointer(String className, String objectId) throws Exception {
    return new JSONObject().put("__type", "Pointer").put("className", className).put("objectId", objectId);
  }

  public static JSONObject geoPoint(double latitude, double longitude) throws Exception {
    return new JSONObject().put("__type", "GeoPoint").put("latitude", latitude).put("longitude", longitude);
  }
}
