/*
 * Checks the home page under Robolectric against a stub server whose tool list follows icons.json
 * in TestSupport.DATA. It covers which list each tool lands in, where each entry and banner leads
 * and with which extras, how a missing, empty or unreachable config is reported, and that an
 * answer arriving after the screen is gone changes nothing. restoreData puts the stored icons.json
 * back after tests that rewrite or delete it.
 */
package com.example.yinleme.zhuanzhuandashi;

import static com.example.yinleme.zhuanzhuandashi.TestSupport.click;
import static com.example.yinleme.zhuanzhuandashi.TestSupport.nextStarted;
import static com.example.yinleme.zhuanzhuandashi.TestSupport.shownTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FindAudioActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FindVideoActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.MyFileActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OpenVipActivity;
import com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
    /**
     * The four lists filled from the server config, in the order the precedence test compares
     * them.
     */
    private static final int[] LISTS = {R.id.fragment_home_tuijian_rv, R.id.fragment_home_filemanage_rv,
            R.id.fragment_home_pdftoother_rv, R.id.fragment_home_othertopdf_rv};

    @Before
    public void setUp() throws Exception {
        TestSupport.fresh();
    }

    @After
    public void restoreData() throws Exception {
        // @After runs whether a test passed or failed, so a rewritten or deleted icons.json never
        // carries into the next test. REPLACE_EXISTING is needed because the file is usually still
        // there.
        Files.copy(Paths.get("stubs/server/data/icons.json"), TestSupport.DATA.resolve("icons.json"),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    private static MainActivity homeLoaded() {
        MainActivity main = TestSupport.startApp();
        // The wait ends when the first list has an adapter or when any toast shows, so success and
        // each failure path all return.
        TestSupport.waitFor(() -> ((RecyclerView) main.findViewById(R.id.fragment_home_tuijian_rv)).getAdapter() != null
                || TestSupport.toast() != null);
        return main;
    }

    private static List<String> names(MainActivity main, int list) {
        return shownTexts(main.findViewById(list));
    }

    @Test
    public void homeShowsBannerEntriesAndTheServersToolsEachInItsList() {
        MainActivity main = homeLoaded();
        // The stock config puts one tool in each of the four lists.
        assertEquals(Arrays.asList("PDF转Word"), names(main, R.id.fragment_home_tuijian_rv));
        assertEquals(Arrays.asList("文件管理"), names(main, R.id.fragment_home_filemanage_rv));
        assertEquals(Arrays.asList("PDF转图片"), names(main, R.id.fragment_home_pdftoother_rv));
        assertEquals(Arrays.asList("Word转PDF"), names(main, R.id.fragment_home_othertopdf_rv));
        // The loading dialog opened for the request must be closed once the lists are filled.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Banner banner = main.findViewById(R.id.fragment_home_banner);
        // There are two banner pages. The banner starts on the first and, after three seconds of
        // main-looper time, has moved to the second by itself.
        assertEquals(2, banner.getChildCount());
        assertEquals(0, banner.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, banner.getCurrentItem());
        // Tapping a banner page or the vip banner opens OpenVipActivity.
        click(banner.getChildAt(1));
        assertEquals(OpenVipActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(main, R.id.fragment_home_vip_banner);
        assertEquals(OpenVipActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Each row holds the entry's view id, then the type, end and title extras its intent must
        // carry; end is the extension list the picker searches.
        Object[][] entries = {
                {R.id.fragment_home_videozh_layout, "videoformat", FilesImageManager.video, "视频格式转换"},
                {R.id.fragment_home_movtomp4, "movtomp4", ".mov", "MOV转MP4"},
                {R.id.fragment_home_avitomp4, "avitomp4", ".avi", "AVI转MP4"},
                {R.id.fragment_home_wmvtomp4, "wmvtomp4", ".wmv", "WMV转MP4"},
                {R.id.fragment_home_videotomp4, "videotomp4", FilesImageManager.video, "视频转MP4"},
                {R.id.fragment_home_videocompress_layout, "videocompress", FilesImageManager.video, "视频压缩"},
                {R.id.fragment_home_audiozh_layout, "audiozh", FilesImageManager.andio, "音频格式转换"}};
        for (Object[] entry : entries) {
            click(main, (int) entry[0]);
            Intent intent = nextStarted();
            // Only the audio entry opens the audio picker; every other entry shares
            // FindVideoActivity and is told apart by its extras.
            Class<?> screen = entry[1].equals("audiozh") ? FindAudioActivity.class : FindVideoActivity.class;
            assertEquals(screen.getName(), intent.getComponent().getClassName());
            assertEquals(Arrays.asList(entry[1], entry[2], entry[3]), Arrays.asList(
                    intent.getStringExtra("type"), intent.getStringExtra("end"), intent.getStringExtra("title")));
        }
        click(main, R.id.fragment_home_files_layout);
        assertEquals(MyFileActivity.class.getName(), nextStarted().getComponent().getClassName());

        // the static grids read their parallel lists at the tapped position
        click(((RecyclerView) main.findViewById(R.id.fragment_home_pdfmajia_othertopdf_rv)).getChildAt(3));
        Intent gif = nextStarted();
        assertEquals(Arrays.asList("avitogif", ".avi", "AVI转GIF"),
                Arrays.asList(gif.getStringExtra("type"), gif.getStringExtra("end"), gif.getStringExtra("title")));
        click(((RecyclerView) main.findViewById(R.id.fragment_home_pdfmajia_pdftoother_rv)).getChildAt(4));
        assertEquals("mp4tompeg", nextStarted().getStringExtra("type"));
        click(((RecyclerView) main.findViewById(R.id.fragment_home_pdfmajia_filemanage_rv)).getChildAt(0));
        assertEquals("视频压缩", nextStarted().getStringExtra("title"));
    }

    @Test
    public void recommendWinsOverFileWhichWinsOverGroupAndUnmatchedItemsAreDropped() throws Exception {
        // A has both flags and goes to the recommend list, not to the file list. B's file flag
        // wins over its topdf group. C and E, flagged only pdf, go by group: pdf1 goes to the
        // third list and topdf to the fourth. D's group pdf2 matches no list, so it is shown
        // nowhere.
        Files.write(TestSupport.DATA.resolve("icons.json"), ("["
                + "{\"name\":\"A\",\"icon\":\"icon/scan.png\",\"app_flag\":\"file,recommend\",\"group\":\"pdf1\"},"
                + "{\"name\":\"B\",\"icon\":\"icon/scan.png\",\"app_flag\":\"file\",\"group\":\"topdf\"},"
                + "{\"name\":\"C\",\"icon\":\"icon/scan.png\",\"app_flag\":\"pdf\",\"group\":\"topdf\"},"
                + "{\"name\":\"D\",\"icon\":\"icon/scan.png\",\"app_flag\":\"pdf\",\"group\":\"pdf2\"},"
                + "{\"name\":\"E\",\"icon\":\"icon/scan.png\",\"app_flag\":\"pdf\",\"group\":\"pdf1\"}]").getBytes("UTF-8"));
        MainActivity main = homeLoaded();
        assertEquals(Arrays.asList(Arrays.asList("A"), Arrays.asList("B"), Arrays.asList("E"), Arrays.asList("C")),
                Arrays.asList(names(main, LISTS[0]), names(main, LISTS[1]), names(main, LISTS[2]), names(main, LISTS[3])));
    }

    @Test
    public void aRefusedEmptyOrMissingConfigShowsWhyAndClosesTheLoadingDialog() throws Exception {
        // With icons.json gone the request is refused, so the read-failure toast shows and the
        // loading dialog must still be closed.
        Files.delete(TestSupport.DATA.resolve("icons.json"));
        homeLoaded();
        assertEquals("配置读取失败", TestSupport.toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // An empty array is a valid answer with no tools, and it has its own toast.
        Files.write(TestSupport.DATA.resolve("icons.json"), "[]".getBytes("UTF-8"));
        homeLoaded();
        assertEquals("没有配置数据!", TestSupport.toast());

        List<Throwable> unhandled = new ArrayList<>();
        // Errors that RxJava can't deliver land in this list instead of crashing the run. The list
        // must stay empty, which shows that the network failure reached the screen's own error
        // path.
        RxJavaPlugins.setErrorHandler(unhandled::add);
        // With the server stopped the request fails outright: the service-error toast shows, the
        // dialog closes and the lists stay empty.
        TestSupport.stopServer();
        MainActivity main = homeLoaded();
        assertEquals("服务异常!", TestSupport.toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, names(main, R.id.fragment_home_tuijian_rv).size());
        assertEquals(Collections.emptyList(), unhandled);
        // Setting the handler to null restores RxJava's default handling for later tests.
        RxJavaPlugins.setErrorHandler(null);
    }

    @Test
    public void aConfigThatArrivesAfterTheAppClosedChangesNothing() throws Exception {
        // The stub server's process id comes in as a system property; SIGSTOP freezes the server
        // so the request cannot be answered yet.
        String server = System.getProperty("stub.server.pid");
        new ProcessBuilder("kill", "-STOP", server).start().waitFor();
        // The screen is created, which sends the request, and then torn down while the server is
        // frozen.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        // SIGCONT lets the delayed answer arrive after the activity is destroyed. The sleep gives
        // it time to come back, and idle() runs whatever it posted to the main thread.
        new ProcessBuilder("kill", "-CONT", server).start().waitFor();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // No toast means the late answer, success or failure, was dropped rather than shown on a
        // destroyed screen.
        assertNull(TestSupport.toast());
    }
}
