/*
 * Writes three 100-byte files into the app's download folder and saves four records with
 * MyUtils.saveData. The tests then check how the my page and the full file list order, count and
 * open them. One record, "gone.mp4", has no file: the count of "3" and the three names shown prove
 * that such records are left out. The second saveData argument decides the order, so 3000, 2000,
 * 1000 give gif, mp3, mp4, the NEWEST_FIRST order. Each kind opens a different way: the gif in the
 * app's video preview, the mp3 in its audio preview, and the mp4 in an outside viewer.
 */
package com.example.yinleme.zhuanzhuandashi;

import static com.example.yinleme.zhuanzhuandashi.TestSupport.click;
import static com.example.yinleme.zhuanzhuandashi.TestSupport.follow;
import static com.example.yinleme.zhuanzhuandashi.TestSupport.nextStarted;
import static com.example.yinleme.zhuanzhuandashi.TestSupport.shownTexts;
import static com.example.yinleme.zhuanzhuandashi.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.AudioYuLanActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.MyFileActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.VideoYuLanActivity;
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyFilesTest {
    private static final List<String> NEWEST_FIRST = Arrays.asList("moving.gif", "song.mp3", "clip.mp4");

    @Before
    public void saved() throws Exception {
        TestSupport.fresh();
        // The folder must exist before the files are written, as Files.write does not create
        // parents.
        new File(App.APP_DOWN_PATH).mkdirs();
        for (String name : Arrays.asList("clip.mp4", "song.mp3", "moving.gif")) {
            Files.write(new File(App.APP_DOWN_PATH + name).toPath(), new byte[100]);
        }
        // The shadow MediaPlayer can prepare only sources it has media info for; 3000 ms is what
        // makes the audio preview show "00:03".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(App.APP_DOWN_PATH + "song.mp3"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MyUtils.saveData("clip.mp4", 1000, ".mp4", 1);
        MyUtils.saveData("gone.mp4", 4000, ".mp4", 1);
        // The .mp3 record is the only one saved with 2 as the last argument, and it is the one
        // that opens the audio preview.
        MyUtils.saveData("song.mp3", 2000, ".mp3", 2);
        MyUtils.saveData("moving.gif", 3000, ".gif", 1);
    }

    @Test
    public void theMyPageAndTheFullListShowTheSavedFilesNewestFirstAndOpenEachKind() {
        MainActivity main = TestSupport.startApp();
        click(main, R.id.main_tab_my);
        assertEquals("3", text(main, R.id.fragment_my_number));
        RecyclerView list = main.findViewById(R.id.fragment_my_rv);
        // Each row is expected to contribute only its file name to the shown texts.
        assertEquals(NEWEST_FIRST, shownTexts(list));

        click(list.getChildAt(0));
        assertEquals("moving.gif", text(follow(VideoYuLanActivity.class), R.id.title_text));
        click(list.getChildAt(1));
        assertEquals(App.APP_DOWN_PATH + "song.mp3", follow(AudioYuLanActivity.class).getPath());
        // The mp4 is handed to another app with ACTION_VIEW, and its content URI comes from the
        // app's FileProvider authority.
        click(list.getChildAt(2));
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        assertEquals("com.example.yinleme.zhuanzhuandashi.fileprovider", view.getData().getAuthority());

        click(main, R.id.fragment_my_more);
        MyFileActivity files = follow(MyFileActivity.class);
        RecyclerView all = files.findViewById(R.id.activity_my_file_rv);
        // subList(0, 6) needs at least six shown texts. The filter drops other texts the rows
        // show, but the three names must still be newest first.
        assertEquals(NEWEST_FIRST, shownTexts(all).subList(0, 6).stream().filter(NEWEST_FIRST::contains).toList());
        click(all.getChildAt(1));
        follow(AudioYuLanActivity.class);
        click(all.getChildAt(2));
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
    }

    @Test
    public void theAudioPreviewPlaysPausesAndSharesTheFile() {
        MainActivity main = TestSupport.startApp();
        click(main, R.id.main_tab_my);
        // Child 1 is song.mp3, by the NEWEST_FIRST order.
        click(((RecyclerView) main.findViewById(R.id.fragment_my_rv)).getChildAt(1));
        AudioYuLanActivity preview = follow(AudioYuLanActivity.class);
        assertEquals("song.mp3", text(preview, R.id.activity_audio_yu_lan_title));
        // Playback starts only after the player has prepared, so it is waited for.
        TestSupport.waitFor(() -> preview.getMediaPlayer().isPlaying());
        assertEquals("00:03", text(preview, R.id.activity_audio_yu_lan_alltime));
        click(preview, R.id.activity_audio_yu_lan_btn);
        // The same button pauses playback that is already running.
        assertTrue(!preview.getMediaPlayer().isPlaying());

        click(preview, R.id.activity_audio_yu_lan_fenxiang);
        Intent chooser = nextStarted();
        // Sharing goes through a chooser, and the real send intent is carried in its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Arrays.asList(Intent.ACTION_SEND, "audio/mpeg", "com.example.yinleme.zhuanzhuandashi.fileprovider"),
                Arrays.asList(share.getAction(), share.getType(), ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority()));
    }
}
