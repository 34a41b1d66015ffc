/*
 * Starts the app and checks that the home page is shown first, that the my tab hides the home
 * views and shows the logged-out my page, and that the home tab brings the home views back.
 * isShown is true only when the view and all its ancestors are visible, so it tells which tab's
 * page is on screen.
 */
package com.example.yinleme.zhuanzhuandashi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.fresh();
    }

    @Test
    public void startsOnTheHomePageAndTheMyTabShowsTheMyPage() {
        MainActivity main = TestSupport.startApp();
        assertEquals("音视频格式转换", TestSupport.text(main, R.id.fragment_home_name));
        assertTrue(main.findViewById(R.id.fragment_home_videozh_layout).isShown());

        TestSupport.click(main, R.id.main_tab_my);
        assertFalse(main.findViewById(R.id.fragment_home_name).isShown());
        assertEquals("立即登录", TestSupport.text(main, R.id.fragment_my_name1));
        assertTrue(main.findViewById(R.id.fragment_my_name1).isShown());

        TestSupport.click(main, R.id.main_tab_home);
        assertTrue(main.findViewById(R.id.fragment_home_name).isShown());
    }
}
