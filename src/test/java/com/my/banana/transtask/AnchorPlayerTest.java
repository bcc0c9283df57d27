/*
 * Runs AnchorPlayer's audio extraction under Robolectric against generated WAV files and checks
 * the single code-and-text result its callback reports. Each test builds a fresh player whose
 * callback pushes "code text" strings into one shared queue, and extract alternates TestApp.idle
 * with short queue polls until a result shows up. Remote config is cleared before each test, and
 * one test installs a config that allows a single status poll to force a timeout.
 */
package com.my.banana.transtask;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.my.banana.TestApp;
import com.my.banana.core.config.RemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AnchorPlayerTest {
    private Activity activity;
    /**
     * Collects callback results as "code text" strings; both extract and the finished-activity
     * check read from this queue.
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        TestApp.setUp();
        TestApp.setStatic(RemoteConfig.class, "instance", null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private String extract(File file, boolean isAudio) throws Exception {
        new AnchorPlayer(activity, (code, text) -> results.add(code + " " + text)).extractAudio(file.getPath(), isAudio);
        String result = null;
        // Waits at most 300 rounds of idle plus a 100 ms poll, about 30 s in all, and returns null
        // if no result arrived.
        for (int i = 0; i < 300 && result == null; i++) {
            TestApp.idle();
            result = results.poll(100, TimeUnit.MILLISECONDS);
        }
        return result;
    }

    private static File media(String name, int samples) throws Exception {
        // Builds a minimal 16-bit mono PCM WAV: 44 header bytes plus two bytes per sample, so 800
        // samples make 44 + 1600 = 1644 bytes, the size the video test expects.
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file length minus 8 (36 + data bytes); 8000 Hz mono at 16 bits
        // gives a byte rate of 16000 and a block align of 2.
        wav.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            // A sine with amplitude 6000 stays inside the short range and gives an audible tone
            // rather than silence.
            wav.putShort((short) (Math.sin(i / 4.0) * 6000));
        }
        // Each call gets its own temp directory, so the same name can be reused across calls
        // without clashing.
        File file = new File(Files.createTempDirectory("media").toFile(), name);
        Files.write(file.toPath(), wav.array());
        return file;
    }

    @Test
    public void videoIsSubmittedAndPolledUntilDone() throws Exception {
        File video = media("clip.mp4", 800);
        assertEquals("2 识别文本: clip.mp4 (1644 字节)", extract(video, false));
    }

    @Test
    public void failedStatusRefusedSubmitAndFinishingActivity() throws Exception {
        File empty = new File(Files.createTempDirectory("media").toFile(), "empty.mp4");
        empty.createNewFile();
        // An empty file and a missing path give different failure texts, both under code 3.
        assertEquals("3 提取失败!", extract(empty, false));
        assertEquals("3 文件不存在", extract(new File("/nonexistent/clip.mp4"), false));

        // Once the activity is finished, the player must report nothing; the 8 s poll leaves
        // margin over the 5 s wait noted below.
        activity.finish();
        new AnchorPlayer(activity, (code, text) -> results.add(code + " " + text)).extractAudio(media("a.mp4", 10).getPath(), false);
        // A live activity gets this result after the 5 s poll wait.
        assertNull(results.poll(8, TimeUnit.SECONDS));
    }

    @Test
    public void pendingTaskTimesOutAfterConfiguredPolls() throws Exception {
        Constructor<RemoteConfig> config = RemoteConfig.class.getDeclaredConstructor(JSONObject.class);
        config.setAccessible(true);
        // Allowing only one status request makes a task that is still pending end with the timeout
        // result.
        TestApp.setStatic(RemoteConfig.class, "instance", config.newInstance(JSONObject.parseObject("{\"maxExtractCopyRequestNum\":1}")));
        assertEquals("3 提取超时!", extract(media("long.mp4", 100), false));
    }

    @Test
    public void wavIsUploadedAndOtherFormatsConvertedToMp3First() throws Exception {
        String wav = extract(media("voice.wav", 800), true);
        assertTrue(wav, wav.matches("2 识别文本: extract_\\d+\\.wav \\(1644 字节\\)"));
        // The uppercase extension is not treated as WAV, so 8000 samples are converted and
        // uploaded as mp3 with a size not known in advance.
        String converted = extract(media("voice.WAV", 8000), true);
        assertTrue(converted, converted.matches("2 识别文本: extract_\\d+\\.mp3 \\(\\d+ 字节\\)"));
        byte[] mp3 = Files.readAllBytes(new File(activity.getExternalFilesDir(null), "cache/extract.mp3").toPath());
        // An MP3 file starts either with an ID3 tag, whose first byte is 'I', or with a frame sync
        // byte of 0xFF.
        assertTrue(mp3[0] == 'I' || (mp3[0] & 0xff) == 0xff);
    }
}
