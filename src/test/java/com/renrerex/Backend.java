package com.renrerex;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.json.JSONObject;

/**
 * Runs the backend stand-in (stubs/backend) on the port the build points the app at, and talks
 * to its admin calls. Started once per JVM, stopped when the JVM ends.
 */
public final class Backend {
    public static final int PORT = 8799;
    public static final String URL = "http://127.0.0.1:" + PORT;
    private static Process process;
    private static final OkHttpClient client = new OkHttpClient();

    public static synchronized void start() throws Exception {
        if (process != null || isUp()) {
            return;
        }
        File dir = new File("stubs/backend");
        if (!new File(dir, "node_modules").isDirectory()) {
            new ProcessBuilder("npm", "ci", "--no-audit", "--no-fund").directory(dir).inheritIO().start().waitFor();
        }
        process = new ProcessBuilder("node", "server.js", "--port", "" + PORT).directory(dir).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(Backend::stop));
        for (int i = 0; i < 100 && !isUp(); i++) {
            Thread.sleep(100);
        }
    }

    public static synchronized void stop() {
        if (process != null) {
            process.destroy();
            process = null;
        }
    }

    private static boolean isUp() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", PORT), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static JSONObject post(String path, JSONObject body) throws Exception {
        RequestBody json = RequestBody.create(MediaType.parse("application/json"), body.toString());
        return new JSONObject(client.newCall(new Request.Builder().url(URL + path).post(json).build()).execute().body().string());
    }

    public static JSONObject state() throws Exception {
        return new JSONObject(client.newCall(new Request.Builder().url(URL + "/admin/state").build()).execute().body().string());
    }
}
