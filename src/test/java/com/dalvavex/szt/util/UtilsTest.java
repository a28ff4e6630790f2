/*
 * Tests static helpers with real files in a TemporaryFolder that is emptied after each test.
 * FileUtil is checked for copy, directory copy, GBK to UTF-8 copy, move, delete and the SD card
 * path. SharedPreferencesUtil is checked for stored values and dp/px conversion, and VibratorUtil
 * is checked through the vibrator shadow. Base64ImgUtil is checked for encoding from bytes or a
 * path and for decoding, including empty, missing and invalid input.
 */
package com.dalvavex.szt.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Vibrator;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * Creates any missing parent folders so tests can write into nested paths.
     */
    private File write(String path, byte[] data) throws Exception {
        File file = new File(mFolder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file;
    }

    @Test
    public void fileUtilCopiesMovesAndDeletes() throws Exception {
        File src = write("src/a.bin", new byte[] { 1, 2, 3 });
        // The text is written as GBK so the later charset copy has real bytes to convert.
        write("src/sub/b.txt", "信用".getBytes("GBK"));
        String root = mFolder.getRoot().getPath();

        FileUtil.copyFile(src.getPath(), root + "/copy.bin");
        assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(root, "copy.bin").toPath()));
        assertTrue(FileUtil.copyDirectiory(root + "/src", root + "/dst"));
        // A source folder that does not exist makes the copy return false.
        assertFalse(FileUtil.copyDirectiory(root + "/none", root + "/dst2"));
        // A directory already sits where b.txt must be written, so copying into dst3 fails and
        // returns false.
        new File(root, "dst3/sub/b.txt").mkdirs();
        assertFalse(FileUtil.copyDirectiory(root + "/src", root + "/dst3"));
        assertArrayEquals("信用".getBytes("GBK"), Files.readAllBytes(new File(root, "dst/sub/b.txt").toPath()));
        // The copy reads GBK and writes UTF-8, so decoding the result as UTF-8 gives the same two
        // characters.
        assertTrue(FileUtil.copyFile(new File(root, "dst/sub/b.txt"), new File(root, "utf8.txt"), "GBK", "UTF-8"));
        assertEquals("信用", new String(Files.readAllBytes(new File(root, "utf8.txt").toPath()), Charset.forName("UTF-8")));
        assertFalse(FileUtil.copyFile(new File(root, "none"), new File(root, "x"), "GBK", "UTF-8"));

        assertTrue(FileUtil.Move(root + "/copy.bin", root + "/moved.bin"));
        assertFalse(new File(root, "copy.bin").exists());
        FileUtil.del(root + "/dst");
        assertFalse(new File(root, "dst").exists());
        // Before the storage state is set to mounted the path is null; afterwards it is the
        // external storage directory.
        assertNull(FileUtil.getSDCardRootPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(Environment.getExternalStorageDirectory().getPath(), FileUtil.getSDCardRootPath());
    }

    @Test
    public void preferencesVibratorAndBase64() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("def", SharedPreferencesUtil.GetSpValueByKey(context, "sp", "k", "def"));
        SharedPreferencesUtil.ModifySpFile(context, "sp", "k", "v");
        assertEquals("v", SharedPreferencesUtil.GetSpValueByKey(context, "sp", "k", "def"));
        // Arguments are context, scale, value: at scale 1.5, 20 dp gives 30 px and 30 px gives
        // back 20.
        assertEquals(30, SharedPreferencesUtil.Dp2Px(context, 1.5f, 20));
        assertEquals(20, SharedPreferencesUtil.Px2Dp(context, 1.5f, 30));

        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        VibratorUtil.Vibrate(context, 300);
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        // Passing true gives repeat index 1, so the pattern loops from its 100 ms entry.
        VibratorUtil.Vibrate(context, new long[] { 0, 100, 50 }, true);
        assertArrayEquals(new long[] { 0, 100, 50 }, shadowOf(vibrator).getPattern());
        assertEquals(1, shadowOf(vibrator).getRepeat());

        byte[] data = { (byte) 0xFF, (byte) 0xD8, 0, 127, -128 };
        // Five bytes encode to eight characters with one padding '=', and decoding gives back the
        // same bytes.
        assertEquals("/9gAf4A=", Base64ImgUtil.GetImageStr(data));
        assertArrayEquals(data, Base64ImgUtil.GenerateImageByte(Base64ImgUtil.GetImageStr(data)));
        assertEquals("/9gAf4A=", Base64ImgUtil.GetImageStr(write("img.jpg", data).getPath()));
        final String empty = write("empty.jpg", new byte[0]).getPath();
        // The empty-file read runs on another thread with a 5 s limit, so a read that never
        // returns fails the test instead of hanging it. An empty file encodes to "".
        assertEquals("", Executors.newSingleThreadExecutor().submit(() -> Base64ImgUtil.GetImageStr(empty))
                .get(5, TimeUnit.SECONDS));
        // A missing file, null input or text that is not Base64 all give null.
        assertNull(Base64ImgUtil.GetImageStr(new File(mFolder.getRoot(), "none.jpg").getPath()));
        assertNull(Base64ImgUtil.GenerateImageByte(null));
        assertNull(Base64ImgUtil.GenerateImageByte("not base64!"));
    }
}
