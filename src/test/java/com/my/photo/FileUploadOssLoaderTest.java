/*
 * Checks that FileUploadOssLoader accepts an upload answer that puts the url at the top level. A
 * separate HttpServer on a free port returns the same fixed JSON for every request. The loader
 * uploads an empty cache file to it. The test then reads the first broadcast and the url the
 * loader stored for the local path.
 */
package com.my.photo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.zw.zuji.AppTest;

import org.junit.Test;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The upload answer's second shape: the url beside "data" as "imageUrl" instead of inside it. */
public class FileUploadOssLoaderTest extends AppTest {

    @Test
    public void topLevelImageUrlIsHandedOnAsTheUploadedUrl() throws Exception {
        byte[] answer = "{\"status\":\"ok\",\"imageUrl\":\"http://127.0.0.1/b.jpg\"}".getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port; getAddress reads it back to build the upload
        // url.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", ex -> {
            ex.sendResponseHeaders(200, answer.length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(answer);
            }
        });
        other.start();
        File f = new File(app.getCacheDir(), "b.jpg");
        f.createNewFile();
        try {
            FileUploadOssLoader.getInstance().uploadImage(f.getPath(), "http://127.0.0.1:" + other.getAddress().getPort() + "/");
            waitFor(() -> !shadowOf(app).getBroadcastIntents().isEmpty());
        } finally {
            // Stopped in finally, so the port is freed even when waitFor fails.
            other.stop(0);
        }
        Intent done = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(f.getPath(), done.getStringExtra("originalUrl"));
        assertEquals("http://127.0.0.1/b.jpg", done.getStringExtra("imageurl"));
        assertEquals("http://127.0.0.1/b.jpg", FileUploadOssLoader.getInstance().getUrl(f.getPath()));
    }
}
