/*
 * Starts the main screen, waits for the home list to fill or for a toast, then prints the texts on
 * screen and the toast for a person to read; it asserts nothing.
 */
package com.example.yinleme.zhuanzhuandashi;

import android.support.v7.widget.RecyclerView;

import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start under Robolectric (scripts/start.sh runs it; its name keeps it out of the test run). */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() {
        MainActivity main = TestSupport.startApp();
        // Either outcome ends the wait: a filled list means the config arrived, and a toast means
        // it did not.
        TestSupport.waitFor(() -> ((RecyclerView) main.findViewById(R.id.fragment_home_tuijian_rv)).getAdapter() != null
                || TestSupport.toast() != null);
        System.out.println("== MainActivity shows ==");
        TestSupport.shownTexts(main.getWindow().getDecorView()).forEach(System.out::println);
        System.out.println("== toast: " + TestSupport.toast());
    }
}
