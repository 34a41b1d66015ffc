/*
 * Tests the scan and convert screens with small real media files made by ffmpeg. scanned clicks a
 * home entry, follows the FindVideoActivity it starts and waits for the scan to end. convert picks
 * the first video of the first day group, names the output and waits for VideoDetailsActivity to
 * finish once the background conversion is done. Results are checked in the saved file, in the
 * toast, in the "saveVideoList" preference and with ffprobe. One test starts the details screen
 * directly with extras to cover an unchosen format and a failed conversion.
 */
package com.example.yinleme.zhuanzhuandashi;

import static com.example.yinleme.zhuanzhuandashi.TestSupport.click;
import static com.example.yinleme.zhuanzhuandashi.TestSupport.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.blankj.utilcode.util.SPUtils;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.AudioYuLanActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FindVideoActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.VideoDetailsActivity;
import com.example.yinleme.zhuanzhuandashi.bean.VideoFileBean2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class VideoConvertTest {
    /**
     * A one-second 64x48 test pattern at 10 frames a second, small enough to make and convert
     * quickly.
     */
    private static final String[] VIDEO = {"-f", "lavfi", "-i", "testsrc=size=64x48:rate=10:duration=1"};

    @Before
    public void setUp() throws Exception {
        TestSupport.fresh();
    }

    private static FindVideoActivity scanned(MainActivity main, int entry) {
        return scanned(main.findViewById(entry));
    }

    private static FindVideoActivity scanned(View entry) {
        click(entry);
        FindVideoActivity find = follow(FindVideoActivity.class);
        // The progress view hides when the scan is done, so the lists below are complete.
        TestSupport.waitFor(() -> !find.findViewById(R.id.activity_find_video_progress).isShown());
        return find;
    }

    /** Picks the first file found, names the output and converts it to the screen's target format. */
    private static VideoDetailsActivity convert(FindVideoActivity find, String name) {
        // Outer rows are day groups, each holding its own list of files.
        RecyclerView day = ((RecyclerView) find.findViewById(R.id.activity_find_video_rv)).getChildAt(0)
                .findViewById(R.id.item_video_title_rv);
        click(day.getChildAt(0));
        VideoDetailsActivity details = follow(VideoDetailsActivity.class);
        ((EditText) details.findViewById(R.id.activity_video_details_name)).setText(name);
        click(details, R.id.activity_video_details_ok);
        // The conversion runs in the background, and the screen finishes only after it succeeds.
        TestSupport.waitFor(details::isFinishing);
        return details;
    }

    @Test
    public void aFoundVideoIsConvertedSavedAndListed() throws Exception {
        TestSupport.makeMedia(new File(Environment.getExternalStorageDirectory(), "DCIM/clip.mov"), VIDEO);
        MainActivity main = TestSupport.startApp();
        FindVideoActivity find = scanned(main, R.id.fragment_home_movtomp4);
        // The count covers every file the scan found, here just the one .mov.
        assertEquals("(1)", TestSupport.text(find, R.id.activity_find_video_number));

        VideoDetailsActivity details = convert(find, "converted");
        // The entry fixes the target format, shown as the output's extension.
        assertEquals(".mp4", TestSupport.text(details, R.id.activity_video_details_name_end));

        assertEquals("已保存至" + App.APP_DOWN_PATH + "converted.mp4", TestSupport.toast());
        assertTrue(new File(App.APP_DOWN_PATH + "converted.mp4").length() > 0);
        // The list holds the file name as a quoted string, hence the quotes in the match.
        assertTrue(SPUtils.getInstance().getString("saveVideoList").contains("\"converted.mp4\""));
        // The "youkecishu" preference reads 1 after this single conversion.
        assertEquals(1, SPUtils.getInstance().getInt("youkecishu"));
    }

    @Test
    public void anOrdinaryAviBecomesDvAndTheM4aToWavOutputIsListedAsAudio() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        TestSupport.makeMedia(new File(root, "DCIM/home.avi"),
                "-f", "lavfi", "-i", "testsrc=size=640x360:rate=30:duration=1", "-f", "lavfi", "-i", "sine=duration=1");
        TestSupport.makeMedia(new File(root, "Music/voice.m4a"), "-f", "lavfi", "-i", "sine=duration=1");
        MainActivity main = TestSupport.startApp();
        // Children 4 and 5 of this list are the entries whose outputs here are .dv and .wav, so a
        // change in the list's order moves these indexes.
        RecyclerView entries = main.findViewById(R.id.fragment_home_pdfmajia_othertopdf_rv);

        convert(scanned(entries.getChildAt(4)), "home");
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=codec_name", "-of", "csv=p=0", App.APP_DOWN_PATH + "home.dv").start();
        // ffprobe prints the codec of the first video stream, proving the output really was
        // re-encoded.
        assertEquals("dvvideo", new String(probe.getInputStream().readAllBytes()).trim());

        convert(scanned(entries.getChildAt(5)), "voice");
        // The shadow MediaPlayer needs media info for the new .wav before the audio preview can
        // prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(App.APP_DOWN_PATH + "voice.wav"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        click(main, R.id.main_tab_my);
        // Row 0 is the newest saved file, the .wav converted last, and it opens the audio preview.
        click(((RecyclerView) main.findViewById(R.id.fragment_my_rv)).getChildAt(0));
        assertEquals(App.APP_DOWN_PATH + "voice.wav", follow(AudioYuLanActivity.class).getPath());
    }

    @Test
    public void theScanKeepsTheWantedExtensionsGroupedByDayNewestFirst() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File older = TestSupport.makeMedia(new File(root, "a/old.mov"), VIDEO);
        // The uppercase ".MOV" in a nested folder checks that the scan goes into subfolders and
        // ignores case. The .mp4 and .txt files must be left out.
        File newer = TestSupport.makeMedia(new File(root, "b/c/new.MOV"), VIDEO);
        TestSupport.makeMedia(new File(root, "a/other.mp4"), VIDEO);
        Files.write(new File(root, "a/notes.txt").toPath(), "x".getBytes());
        long day = 24L * 3600 * 1000;
        // Moving one file three days back puts the two files in separate day groups.
        older.setLastModified(System.currentTimeMillis() - 3 * day);

        FindVideoActivity find = scanned(TestSupport.startApp(), R.id.fragment_home_movtomp4);
        // The day group labels are formatted this way, in the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        List<VideoFileBean2> days = find.getDataList();
        assertEquals(Arrays.asList(format.format(new Date(newer.lastModified())), format.format(new Date(older.lastModified()))),
                days.stream().map(d -> d.data).collect(Collectors.toList()));
        assertEquals("new.MOV", days.get(0).list.get(0).fileName);
        assertEquals("old.mov", days.get(1).list.get(0).fileName);
        // The count adds up the files of all day groups.
        assertEquals("(2)", TestSupport.text(find, R.id.activity_find_video_number));
    }

    @Test
    public void noVideoFoundShowsTheHint() {
        // No .wmv file exists for this entry's scan to find.
        FindVideoActivity find = scanned(TestSupport.startApp(), R.id.fragment_home_wmvtomp4);
        assertEquals("未发现相关视频", TestSupport.text(find, R.id.activity_find_video_hint));
    }

    @Test
    public void theFormatMustBeChosenAndAFailedConversionKeepsTheScreen() throws Exception {
        File bad = new File(Environment.getExternalStorageDirectory(), "bad.mp4");
        Files.write(bad.toPath(), "not a video".getBytes());
        // "type" set to "videoformat" opens the screen where the target format is picked from a
        // list, not fixed by an entry.
        Intent intent = new Intent().putExtra("path", bad.getPath()).putExtra("title", "视频格式转换").putExtra("type", "videoformat");
        VideoDetailsActivity details = Robolectric.buildActivity(VideoDetailsActivity.class,
                intent.setClassName("com.example.yinleme.zhuanzhuandashi", VideoDetailsActivity.class.getName())).setup().get();
        click(details, R.id.activity_video_details_ok);
        // Confirming before a format is picked is refused with a toast.
        assertEquals("请选择转换类型!", TestSupport.toast());

        // Child 2 of the format list is .mkv, and picking it sets the name's extension.
        click(((RecyclerView) details.findViewById(R.id.activity_video_details_rv)).getChildAt(2));
        assertEquals(".mkv", TestSupport.text(details, R.id.activity_video_details_name_end));
        click(details, R.id.activity_video_details_ok);
        TestSupport.waitFor(() -> "转换失败!".equals(TestSupport.toast()));
        // A failed conversion leaves the screen open and adds nothing to "saveVideoList".
        assertFalse(details.isFinishing());
        assertEquals("", SPUtils.getInstance().getString("saveVideoList"));
    }
}
