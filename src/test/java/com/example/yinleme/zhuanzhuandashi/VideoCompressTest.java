/*
 * Tests the video compression screen: the ratio seek bar, the size estimate, the file name check
 * and the ffmpeg output. One test reaches the screen from the home page through the video scan,
 * and the others start it directly with a "path" extra. The estimate changes only when the seek
 * bar is released, which release imitates by calling the listener's onStopTrackingTouch. bytes
 * turns the shown estimate back into a byte count, so outputs can be compared with it. Sources are
 * real files made by TestSupport.makeMedia, except one of zeros used only for its size.
 */
package com.example.yinleme.zhuanzhuandashi;

import static com.example.yinleme.zhuanzhuandashi.TestSupport.click;
import static com.example.yinleme.zhuanzhuandashi.TestSupport.follow;
import static com.example.yinleme.zhuanzhuandashi.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.SeekBar;

import com.blankj.utilcode.util.SPUtils;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FindVideoActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.VideoCompressActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VideoCompressTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.fresh();
    }

    /**
     * setProgress alone fires only onProgressChanged; the listener's stop call is what a finger
     * lift would add.
     */
    private static void release(SeekBar seekBar, int progress) {
        seekBar.setProgress(progress);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    }

    /** The estimate's text as ffmpeg reads it, in bytes. */
    private static double bytes(String size) {
        // Units are decimal: "2.00M" reads as 2.00 × 1e6 = 2,000,000, and any text not ending in G
        // or M is taken as K.
        double unit = size.endsWith("G") ? 1e9 : size.endsWith("M") ? 1e6 : 1e3;
        return Double.parseDouble(size.substring(0, size.length() - 1)) * unit;
    }

    @Test
    public void aVideoIsCompressedWithinTheEstimateAndListed() throws Exception {
        // a camera-like source: high bitrate, which the compression re-encodes
        File source = TestSupport.makeMedia(new File(Environment.getExternalStorageDirectory(), "DCIM/camera.mp4"),
                "-f", "lavfi", "-i", "testsrc2=size=320x240:rate=25:duration=2", "-c:v", "libx264", "-qp", "0");
        MainActivity main = TestSupport.startApp();
        click(main, R.id.fragment_home_videocompress_layout);
        FindVideoActivity find = follow(FindVideoActivity.class);
        // The progress view hides when the scan is done.
        TestSupport.waitFor(() -> !find.findViewById(R.id.activity_find_video_progress).isShown());
        // Outer rows are day groups, each with its own list of videos; this is the first video of
        // the first day.
        click(((RecyclerView) ((RecyclerView) find.findViewById(R.id.activity_find_video_rv)).getChildAt(0)
                .findViewById(R.id.item_video_title_rv)).getChildAt(0));
        VideoCompressActivity compress = follow(VideoCompressActivity.class);

        release(compress.findViewById(R.id.activity_video_compress_seekbar), 50);
        String estimate = text(compress, R.id.activity_video_compress_size2);
        // Example: half of 1,234,567 bytes is 617,283.5, and a text of "617.28K" reads as 617,280,
        // which is 3.5 bytes off.
        assertEquals(source.length() * 0.5, bytes(estimate), 10);
        ((EditText) compress.findViewById(R.id.activity_video_compress_name)).setText("small.mp4");
        click(compress, R.id.activity_video_compress_ok);
        // Compression runs off the main thread, and the screen finishes when it ends.
        TestSupport.waitFor(compress::isFinishing);

        File output = new File(App.APP_DOWN_PATH + "small.mp4");
        assertEquals("压缩完成!", TestSupport.toast());
        // The finished file must not be larger than the estimate shown before the start.
        assertTrue(output.length() > 0 && output.length() <= bytes(estimate));
        // The output is listed in the "saveVideoList" preference by its full path.
        assertTrue(SPUtils.getInstance().getString("saveVideoList").contains(output.getPath()));
    }

    @Test
    public void aLeanVideoIsReEncodedWholeAndSmallerNotCut() throws Exception {
        // already lean: ffmpeg's default re-encode of it is larger than half of it
        File source = TestSupport.makeMedia(new File(Environment.getExternalStorageDirectory(), "lean.mp4"),
                "-f", "lavfi", "-i", "testsrc2=size=320x240:rate=25:duration=4", "-c:v", "libx264", "-crf", "35");
        // The shadow retriever returns only metadata registered for a path, so the 4-second
        // duration is supplied here.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(source.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        Intent intent = new Intent().setClassName("com.example.yinleme.zhuanzhuandashi", VideoCompressActivity.class.getName())
                .putExtra("path", source.getPath());
        VideoCompressActivity compress = Robolectric.buildActivity(VideoCompressActivity.class, intent).setup().get();
        release(compress.findViewById(R.id.activity_video_compress_seekbar), 50);
        ((EditText) compress.findViewById(R.id.activity_video_compress_name)).setText("half");
        click(compress, R.id.activity_video_compress_ok);
        TestSupport.waitFor(compress::isFinishing);

        File output = new File(App.APP_DOWN_PATH + "half.mp4");
        // Smaller than the source, yet about 4 seconds long: the whole video was re-encoded rather
        // than shortened.
        assertTrue(output.length() > 0 && output.length() < source.length());
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0",
                output.getPath()).start();
        assertEquals(4.0, Double.parseDouble(new String(probe.getInputStream().readAllBytes()).trim()), 0.1);
    }

    @Test
    public void theRatioStopsAtFivePercentAndTheEstimateFollowsOnRelease() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "big.mp4");
        // Zero bytes, not a real video; only the file's size matters for the texts checked here.
        Files.write(file.toPath(), new byte[2_000_000]);
        Intent intent = new Intent().setClassName("com.example.yinleme.zhuanzhuandashi", VideoCompressActivity.class.getName())
                .putExtra("path", file.getPath());
        VideoCompressActivity compress = Robolectric.buildActivity(VideoCompressActivity.class, intent).setup().get();
        // The source size of 2,000,000 bytes is shown as "2.00M", and the starting estimate
        // "1.40M" is 70% of it.
        assertEquals("2.00M", text(compress, R.id.activity_video_compress_size));
        assertEquals("1.40M", text(compress, R.id.activity_video_compress_size2));

        SeekBar seekBar = compress.findViewById(R.id.activity_video_compress_seekbar);
        seekBar.setProgress(2);
        // Values under 5 are raised to 5 while dragging, and the percent label follows at once.
        assertEquals(5, seekBar.getProgress());
        assertEquals("5%", text(compress, R.id.activity_video_compress_number));
        // The estimate keeps its old value until the bar is released.
        assertEquals("1.40M", text(compress, R.id.activity_video_compress_size2));
        release(seekBar, 2);
        // 5% of 2,000,000 bytes is 100,000, shown as "100.00K".
        assertEquals("100.00K", text(compress, R.id.activity_video_compress_size2));

        ((EditText) compress.findViewById(R.id.activity_video_compress_name)).setText("");
        click(compress, R.id.activity_video_compress_ok);
        // An empty name is refused with a toast before any conversion starts.
        assertEquals("请输入文件名!", TestSupport.toast());
    }
}
