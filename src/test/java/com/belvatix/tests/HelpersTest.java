/*
 * Checks the byte, file, download and bitmap helpers in Util, and WeChat's JPEG compression,
 * against data made in the JVM: seeded random bytes, files in a TemporaryFolder, a local
 * ConfigServer and generated bitmaps. Fixed seeds give each run the same content and sizes. The
 * bitmap tests also check which calls recycle the bitmap they are given.
 */
package com.belvatix.tests;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belvatix.starskiller.wxapi.Util;
import com.sun.net.httpserver.HttpServer;
import com.utils.WeChat;

import configserver.ConfigServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The image and file helpers behind WeChat sharing. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readFromFileSlicesAndRejectsBadRanges() throws Exception {
        byte[] data = new byte[100];
        new Random(1).nextBytes(data);
        File file = folder.newFile("data.bin");
        Files.write(file.toPath(), data);
        String path = file.getPath();

        // A length of -1 means the whole file, but only from offset 0. A negative offset, a zero
        // length or a missing file gives null, as does a null stream; offset 10 with length 5
        // gives bytes 10 to 14.
        assertArrayEquals(data, Util.readFromFile(path, 0, -1));
        assertArrayEquals(Arrays.copyOfRange(data, 10, 15), Util.readFromFile(path, 10, 5));
        assertNull(Util.readFromFile(path, -1, 5));
        assertNull(Util.readFromFile(path, 10, -1));
        assertNull(Util.readFromFile(path, 0, 0));
        assertNull(Util.readFromFile(new File(folder.getRoot(), "missing").getPath(), 0, -1));
        assertNull(Util.inputStreamToByte(null));
    }

    @Test
    public void getHtmlByteArrayDownloads() throws Exception {
        File config = folder.newFile("config.json");
        Files.write(config.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the system pick a free port, which is then read back from the server's
        // address.
        HttpServer server = ConfigServer.start(0, config.toPath());
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/get_config";
            // The server wraps the file's text as the config field, and once the file is deleted
            // the download yields null.
            assertEquals("{\"config\":\"{}\"}", new String(Util.getHtmlByteArray(url), StandardCharsets.UTF_8));
            config.delete();
            assertNull(Util.getHtmlByteArray(url));
        } finally {
            server.stop(0);
        }
    }

    private static Bitmap noise(int width, int height) {
        Random random = new Random(7);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Alpha is forced to 0xff so every pixel is opaque; only the RGB part is random.
                bitmap.setPixel(x, y, 0xff000000 | random.nextInt(0xffffff));
            }
        }
        return bitmap;
    }

    @Test
    public void thumbnailsCropOrFit() throws Exception {
        File image = folder.newFile("big.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Crop fills the 100 by 100 box exactly, while fit keeps the 4:3 shape, so 400 by 300
        // becomes 100 by 75.
        Bitmap crop = Util.extractThumbNail(image.getPath(), 100, 100, true);
        assertEquals(100, crop.getWidth());
        assertEquals(100, crop.getHeight());
        Bitmap fit = Util.extractThumbNail(image.getPath(), 100, 100, false);
        assertEquals(100, fit.getWidth());
        assertEquals(75, fit.getHeight());
        // A box taller than the 300-pixel image still returns a live bitmap.
        assertFalse(Util.extractThumbNail(image.getPath(), 300, 400, true).isRecycled());
    }

    @Test
    public void bitmapBytesAndCompression() {
        Bitmap bitmap = noise(120, 80);
        byte[] png = Util.bmpToByteArray(bitmap, true);
        // Passing true recycles the source after encoding; the PNG still decodes to the original
        // 120-pixel width.
        assertTrue(bitmap.isRecycled());
        assertEquals(120, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());

        Bitmap photo = noise(200, 200);
        // For each quality 3, 6 and so on up to 99, a limit one byte under that quality's JPEG
        // size must be met with fewer bytes; false keeps photo usable across the calls.
        for (int quality = 3; quality < 100; quality += 3) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, quality, out);
            assertTrue(WeChat.compressByQuality(photo, out.size() - 1, false).length < out.size());
        }
        ByteArrayOutputStream best = new ByteArrayOutputStream();
        ByteArrayOutputStream worst = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 100, best);
        photo.compress(Bitmap.CompressFormat.JPEG, 0, worst);
        // A limit equal to the quality-100 size is met at full quality. A limit of half the
        // quality-0 size cannot be met, and the quality-0 bytes come back anyway. Only this last
        // call passes true, which recycles photo.
        assertEquals(best.size(), WeChat.compressByQuality(photo, best.size(), false).length);
        assertEquals(worst.size(), WeChat.compressByQuality(photo, worst.size() / 2, true).length);
        assertTrue(photo.isRecycled());
    }
}
