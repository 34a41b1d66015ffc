/*
 * Drives audio conversion under Robolectric. The flow goes from the home entry through the picker
 * to AudioDetailsActivity, then converts a small generated mp3 and checks the output file, the
 * saved list and the guest's used-conversion count. Other tests cover the checks before
 * converting: a missing name or format, a guest at the free limit, a member against a non-member,
 * an expired login and an unreachable server. Each test first calls TestSupport.fresh() and makes
 * a new tone file.
 */
package com.example.yinleme.zhuanzhuandashi;

import static com.example.yinleme.zhuanzhuandashi.TestSupport.click;
import static com.example.yinleme.zhuanzhuandashi.TestSupport.follow;
import static com.example.yinleme.zhuanzhuandashi.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;

import com.blankj.utilcode.util.SPUtils;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.AudioDetailsActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FindAudioActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OpenVipActivity;
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AudioConvertTest {
    private File song;

    @Before
    public void song() throws Exception {
        TestSupport.fresh();
        // The lavfi sine source makes a two-second tone, the one file that the picker's count
        // "(1)" expects.
        song = TestSupport.makeMedia(new File(Environment.getExternalStorageDirectory(), "Music/song.mp3"),
                "-f", "lavfi", "-i", "sine=frequency=440:duration=2");
        // Robolectric's MediaPlayer plays nothing real. Registering the path with a duration of
        // 2000 ms and no preparation delay lets the details screen prepare the file and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    private AudioDetailsActivity details() {
        Intent intent = new Intent().setClassName("com.example.yinleme.zhuanzhuandashi", AudioDetailsActivity.class.getName())
                .putExtra("path", song.getPath());
        return Robolectric.buildActivity(AudioDetailsActivity.class, intent).setup().get();
    }

    /** Picks the format at index in the grid (mp3, m4a, aac, flac, wma), names the file and starts. */
    private static void convert(AudioDetailsActivity details, int format, String name) {
        // getChildAt counts laid-out children, so an index equals the grid position only while the
        // whole grid is on screen.
        click(((RecyclerView) details.findViewById(R.id.activity_audio_details_rv)).getChildAt(format));
        ((EditText) details.findViewById(R.id.activity_audio_details_name)).setText(name);
        click(details, R.id.activity_audio_details_ok);
    }

    private static void login(String mobile, String code) {
        // Logs in through the real ApiService, blocks for the answer and stores the returned token
        // as the app's. An answer without data makes this throw, which fails the test at the login
        // step.
        App.getApp().setToken(ApiManage.getApi().login(mobile, code).blockingFirst().data.token);
    }

    private static void assertVipHint() {
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(hint.isShowing());
        assertEquals("免费转换次数已用完，开通会员后可继续使用", shadowOf(hint).getMessage().toString());
        // Confirming the prompt has to open OpenVipActivity, the next screen the app starts.
        click(hint.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(OpenVipActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
    }

    @Test
    public void aFoundAudioFilePlaysAndIsConvertedSavedAndListed() {
        MainActivity main = TestSupport.startApp();
        click(main, R.id.fragment_home_audiozh_layout);
        FindAudioActivity find = follow(FindAudioActivity.class);
        // The count is read only after the progress view hides, the sign that the scan has ended.
        TestSupport.waitFor(() -> !find.findViewById(R.id.activity_find_audio_progress).isShown());
        assertEquals("(1)", text(find, R.id.activity_find_audio_number));
        // Taps the first file of the first day group: the outer list holds the day groups, and
        // each group holds its own inner list of files.
        click(((RecyclerView) ((RecyclerView) find.findViewById(R.id.activity_find_audio_rv)).getChildAt(0)
                .findViewById(R.id.item_audio_title_rv)).getChildAt(0));
        AudioDetailsActivity details = follow(AudioDetailsActivity.class);
        assertTrue(details.getMediaPlayer().isPlaying());
        assertEquals("原始格式：mp3", text(details, R.id.activity_audio_details_end));

        // The play button toggles: one tap pauses playback and switches the icon back to play_lan.
        click(details, R.id.activity_audio_details_btn);
        assertFalse(details.getMediaPlayer().isPlaying());
        assertEquals(R.drawable.play_lan, shadowOf(((ImageView) details.findViewById(R.id.activity_audio_details_btn))
                .getDrawable()).getCreatedFromResId());

        // Index 3 is flac. The name already ends in .flac and the output is tune.flac, not
        // tune.flac.flac, while "member" below gets .wma added.
        convert(details, 3, "tune.flac");
        // The screen finishes itself when the conversion is done, so isFinishing marks the end of
        // the work.
        TestSupport.waitFor(details::isFinishing);
        assertTrue(new File(App.APP_DOWN_PATH + "tune.flac").length() > 0);
        assertTrue(SPUtils.getInstance().getString("saveAudioList").contains("\"tune.flac\""));
        // A guest's conversions are counted under "youkecishu", one per finished conversion.
        assertEquals(1, SPUtils.getInstance().getInt("youkecishu"));
    }

    @Test
    public void aGuestNeedsANameAFormatAndAFreeConversionLeft() {
        AudioDetailsActivity details = details();
        ((EditText) details.findViewById(R.id.activity_audio_details_name)).setText("");
        // The empty name is refused before the format is checked; after that, a name with no
        // format chosen is refused.
        click(details, R.id.activity_audio_details_ok);
        assertEquals("请输入文件名!", TestSupport.toast());
        ((EditText) details.findViewById(R.id.activity_audio_details_name)).setText("x");
        click(details, R.id.activity_audio_details_ok);
        assertEquals("请选择转换类型!", TestSupport.toast());

        // Setting the guest count to App.youkecishu puts the guest at the limit, so the conversion
        // must stop at the membership prompt and the screen must stay open.
        SPUtils.getInstance().put("youkecishu", App.youkecishu);
        convert(details, 1, "x");
        assertVipHint();
        assertFalse(details.isFinishing());
    }

    @Test
    public void aLoggedInMemberConvertsAndANonMemberPastTheLimitIsStopped() {
        // This account must come back as a member, so even with usercishu at App.usercishu its
        // conversion runs and App.isVip ends as "1".
        login("13800000002", "2345");
        SPUtils.getInstance().put("usercishu", App.usercishu);
        AudioDetailsActivity details = details();
        convert(details, 4, "member");
        TestSupport.waitFor(details::isFinishing);
        assertTrue(new File(App.APP_DOWN_PATH + "member.wma").exists());
        assertEquals("1", App.isVip);

        // The second account is not a member, and the same count stops it: no aac file may be
        // written.
        login("13800000003", "3456");
        AudioDetailsActivity nonMember = details();
        convert(nonMember, 2, "plain");
        // A ProgressDialog is also an AlertDialog, so the wait lasts until the latest dialog is
        // something else, which is the prompt.
        TestSupport.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertVipHint();
        assertFalse(new File(App.APP_DOWN_PATH + "plain.aac").exists());

        // An unknown token has to lead to the login-expired toast.
        App.getApp().setToken("expired");
        convert(details(), 2, "plain");
        TestSupport.waitFor(() -> "登录已失效".equals(TestSupport.toast()));
        // With the server stopped, getMy gets no answer, so the toast shows MyBean's default msg
        // because no server answer replaced it.
        TestSupport.stopServer();
        convert(details(), 2, "plain");
        TestSupport.waitFor(() -> "获取我的信息失败!".equals(TestSupport.toast()));
    }
}
