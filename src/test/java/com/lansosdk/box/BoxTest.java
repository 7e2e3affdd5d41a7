/*
 * Checks the box classes against real media made with ffmpeg in a temporary folder and against
 * Robolectric's Android environment. Each test covers one rule: a video body's probed values and
 * which files it refuses, the zero-byte rule of the file check, the AE text pad's answer without a
 * surface, the camera check, and how an alpha animation sets a layer over time. The alpha test
 * records values through a small layer subclass instead of drawing.
 */
package com.lansosdk.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.galtevex.cn.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/** The first commit's box rules: the video body, file checks, the alpha animation, the AE text pad and the camera check. */
@RunWith(RobolectricTestRunner.class)
public class BoxTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Creates the named file under the temporary folder by appending its path as the last ffmpeg
     * argument, since ffmpeg takes its output last; for example, four inputs become five arguments
     * with the path at index 4.
     */
    private File make(String name, String... input) throws Exception {
        File file = new File(tmp.getRoot(), name);
        String[] args = Arrays.copyOf(input, input.length + 1);
        args[input.length] = file.getPath();
        TestSupport.ffmpeg(args);
        return file;
    }

    @Test
    public void videoBodyReadsAClipAndRefusesShortOrSoundOnlyFiles() throws Exception {
        // A 320x240 clip at 30000/1001 frames per second (about 29.97) with a sine audio track,
        // cut to 2 s by -shortest.
        File clip = make("ntsc.mp4", "-f", "lavfi", "-i", "testsrc=s=320x240:r=30000/1001:d=2",
                "-f", "lavfi", "-i", "sine=duration=2", "-pix_fmt", "yuv420p", "-shortest");
        LSOVideoBody body = new LSOVideoBody(clip.getPath());
        assertEquals(320, body.width);
        assertEquals(240, body.height);
        assertEquals(2f, body.getDurationS(), 0.05f);
        // The integer field is expected to hold the rounded rate 30, while getFrameRate gives the
        // exact 29.97.
        assertEquals(30, body.frameRate);
        assertEquals(29.97f, body.getFrameRate(), 0.01f);
        assertTrue(body.hasAudio);
        assertEquals(2f, body.aDurationS, 0.1f);

        // A 0.4 s clip, a file with sound but no video, and a missing file must each throw
        // IOException; fail names the file that was accepted.
        File tooShort = make("short.mp4", "-f", "lavfi", "-i", "testsrc=s=320x240:r=25:d=0.4", "-pix_fmt", "yuv420p");
        File soundOnly = make("sound.m4a", "-f", "lavfi", "-i", "sine=duration=2");
        for (File refused : new File[]{tooShort, soundOnly, new File(tmp.getRoot(), "missing.mp4")}) {
            try {
                new LSOVideoBody(refused.getPath());
                fail(refused.getName());
            } catch (IOException expected) {
                // refused
            }
        }
    }

    @Test
    public void emptyFilesCountAsMissing() throws Exception {
        // newFile leaves a zero-byte file, which must count as missing until one byte is written.
        File empty = tmp.newFile("empty.mp4");
        assertFalse(LanSoEditorBox.fileExist(empty.getPath()));
        Files.write(empty.toPath(), new byte[]{1});
        assertTrue(LanSoEditorBox.fileExist(empty.getPath()));
        assertFalse(LanSoEditorBox.fileExist(null));
    }

    @Test
    public void aeTextPadAnswersWithoutASurfaceAndResumesItsPreview() throws Exception {
        LSOAeTextRunnable text = new LSOAeTextRunnable(RuntimeEnvironment.getApplication());
        boolean[] started = {true};
        // Runs on its own daemon thread, joined for at most 5 s, so a hang fails the test instead
        // of blocking it; started begins true so that only a returned false passes.
        Thread caller = new Thread(() -> started[0] = text.startDrawPad());
        caller.setDaemon(true);
        caller.start();
        caller.join(5000);
        assertFalse(caller.isAlive());
        assertFalse(started[0]);

        text.setPreviewPaused(true);
        text.setPreviewPaused(false);
        assertTrue(text.isPreviewing());
    }

    @Test
    public void aCameraThatDoesNotOpenIsNotUsable() {
        assertFalse(LanSoEditorBox.cameraIsCanUse());
    }

    /** A layer that keeps the alpha it is given. */
    private static class AlphaLayer extends VideoLayer {
        /**
         * -1 shows that setAlphaPercent has not been called since the last reset.
         */
        float alpha = -1;

        AlphaLayer() {
            super(100, 100, null, DrawPadUpdateMode.AUTO_FLUSH);
        }

        @Override
        public void setAlphaPercent(float alpha) {
            this.alpha = alpha;
        }
    }

    @Test
    public void alphaAnimationFadesAndStopsAtItsEndValue() {
        AlphaLayer layer = new AlphaLayer();
        AlphaAnimation fadeIn = new AlphaAnimation(1_000_000, 2_000_000, 0f, 1f);
        // With a start of 1 s and a 2 s length, 2 s is halfway, so alpha should be 0 + 0.5 × (1 −
        // 0) = 0.5.
        fadeIn.run(layer, 2_000_000);
        assertEquals(0.5f, layer.alpha, 1e-6f);
        // Just past the end at 3 s the end value is set exactly; by 3.1 s the layer must no longer
        // be touched, which the reset to -1 detects.
        fadeIn.run(layer, 3_030_000);
        assertEquals(1f, layer.alpha, 0f);
        layer.alpha = -1;
        fadeIn.run(layer, 3_100_000);
        assertEquals(-1f, layer.alpha, 0f);

        // A fade from 1 to 0.2 over the first second, run 20 ms after it ends, must land exactly
        // on 0.2.
        new AlphaAnimation(0, 1_000_000, 1f, 0.2f).run(layer, 1_020_000);
        assertEquals(0.2f, layer.alpha, 0f);
    }
}
