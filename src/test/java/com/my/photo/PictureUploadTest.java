/*
 * Uploads a 20000-byte file and follows the result through the file_upload_oss broadcasts. The
 * first upload must succeed and name the local path as originalUrl. Its imageurl must serve the
 * same bytes and match what getUrl returns for that path. After the server stops, an upload under
 * another path must fail, still name its path, and leave no url stored.
 */
package com.my.photo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zw.zuji.AppTest;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A picture goes up as multipart through FileUploadOssLoader and DownloadCenter; the backend keeps
 * it and its URL comes back on the broadcast, next to the local path.
 */
public class PictureUploadTest extends AppTest {

    @Test
    public void uploadHandsBackTheUrlOfTheSameBytes() throws Exception {
        byte[] bytes = new byte[20000];
        // A repeating pattern rather than zeros, so the byte comparison would catch data that was
        // shifted or cut short.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 31);
        File file = new File(app.getCacheDir(), "photo.jpg");
        Files.write(file.toPath(), bytes);

        // With a null upload url, the loader picks the endpoint itself.
        FileUploadOssLoader.getInstance().uploadImage(file.getPath(), null);
        Intent done = await(1);
        assertTrue(done.getBooleanExtra("baseloader_status", false));
        assertEquals(file.getPath(), done.getStringExtra("originalUrl"));
        String url = done.getStringExtra("imageurl");
        assertEquals(url, FileUploadOssLoader.getInstance().getUrl(file.getPath()));
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }

        server.stop();
        FileUploadOssLoader.getInstance().uploadImage(file.getPath() + "2", null);
        Intent fail = await(2);
        assertFalse(fail.getBooleanExtra("baseloader_status", true));
        assertEquals(file.getPath() + "2", fail.getStringExtra("originalUrl"));
        assertNull(FileUploadOssLoader.getInstance().getUrl(file.getPath() + "2"));
    }

    /**
     * n counts broadcasts of this action since the test began; once at least n were sent, the nth
     * is returned.
     */
    private Intent await(int n) {
        waitFor(() -> sent().size() >= n);
        return sent().get(n - 1);
    }

    private List<Intent> sent() {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> "file_upload_oss".equals(i.getAction())).collect(Collectors.toList());
    }
}
