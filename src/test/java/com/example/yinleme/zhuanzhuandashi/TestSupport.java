/*
 * Shared helpers for the Robolectric tests. fresh runs before each test: it makes sure a Python
 * stub API server is listening on PORT and clears state that outlives Robolectric's per-test
 * application. waitReal waits on the outside process in wall-clock time. waitFor instead keeps
 * draining the main looper so results posted from background threads reach the screens. The
 * remaining helpers start MainActivity, click views, follow started intents, read texts and
 * toasts, and make real media files with ffmpeg.
 */
package com.example.yinleme.zhuanzhuandashi;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/** Test helpers: the stub API server, waiting for background work, starting screens, reading what they show. */
public final class TestSupport {
    /**
     * The same fixed local port is used to start the server and to probe whether it is listening.
     */
    public static final int PORT = 18765;
    /** The stub server's data folder for tests: a copy of stubs/server/data, which tests may change. */
    public static final Path DATA = Paths.get("target", "stub-data");

    private TestSupport() {
    }

    /**
     * Before each test: the stub server running, and no saved preferences. SPUtils and FileProvider keep
     * what they read across Robolectric's fresh applications: the last test's values and storage folder.
     */
    public static void fresh() throws ReflectiveOperationException {
        startServer();
        SPUtils.getInstance().clear();
        // The field is private and static, hence setAccessible and get(null).
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    /** Starts the stub API server with a fresh copy of its data, unless one is running. */
    public static void startServer() {
        // A server that is already running keeps its data folder, so changes a test makes to the
        // data last until the server is stopped and started again.
        if (listening()) {
            return;
        }
        try {
            // copyDir overwrites files but does not delete extra ones left in DATA by an earlier
            // run. It also creates target, which the log file redirect below needs.
            copyDir(Paths.get("stubs", "server", "data"), DATA);
            Process process = new ProcessBuilder("python3", "stubs/server/api_server.py", "--port", String.valueOf(PORT),
                    "--data", DATA.toString()).redirectErrorStream(true).redirectOutput(new File("target/stub-server.log")).start();
            // JVM-wide, as Robolectric may load this class more than once
            System.setProperty("stub.server.pid", String.valueOf(process.pid()));
            // Destroys the process when the JVM exits; stopServer uses the pid property instead,
            // because it may run in another loaded copy of this class.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // The server is usable only once its port accepts connections, at most 10 seconds later.
        waitReal(TestSupport::listening);
    }

    public static void stopServer() {
        // With no pid recorded, nothing is destroyed, and the wait below fails after 10 seconds if
        // something is still listening.
        String pid = System.getProperty("stub.server.pid");
        if (pid != null) {
            ProcessHandle.of(Long.parseLong(pid)).ifPresent(ProcessHandle::destroy);
        }
        waitReal(() -> !listening());
    }

    private static boolean listening() {
        // A refused connection throws IOException, which means not listening.
        try (Socket ignored = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void copyDir(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            // Files.walk gives a folder before its contents, so createDirectories runs before
            // files are copied into it.
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * Does not run the main looper; it polls every 50 ms until the condition holds or 10 seconds
     * pass.
     */
    private static void waitReal(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("stub server did not change state");
            }
            sleep(50);
        }
    }

    /** Runs the main looper until the condition holds, while background threads (Rx, FFmpeg, scans) do their work. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            // Idling first delivers anything background threads have posted to the main thread,
            // and only then is the condition read. A condition that is already true returns after
            // one idle.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails the test once 30 seconds have passed without the condition holding.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The app from its start on a phone whose storage is mounted: MainActivity, storage permissions granted. */
    public static MainActivity startApp() {
        // Storage state and permissions are set before the activity is built, so its creation sees
        // mounted storage and granted permissions. setup runs it through create, start and resume.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    public static void click(View view) {
        // Refusing hidden views keeps a test from clicking something a user could not. The idle
        // that follows runs what the click posted.
        assertTrue("not shown: " + view, view.isShown());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent that the app started last, taken off the list. */
    public static Intent nextStarted() {
        // Returns null when nothing was started; each call takes one intent off the list.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the screen that the app asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Class<T> expected) {
        Intent intent = nextStarted();
        // Checks both that a screen was started and that it is the expected class, before building
        // it with that intent so it gets the same extras.
        assertTrue("started " + intent, intent != null && expected.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    public static String toast() {
        // Only the latest toast is kept, so later toasts replace earlier ones; returns null before
        // any toast.
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of the shown text views under root, in layout order. */
    public static List<String> shownTexts(View root) {
        List<String> texts = new ArrayList<>();
        // Depth-first, parent before children. isShown also requires every ancestor to be visible,
        // and empty texts are skipped.
        if (root.isShown() && root instanceof TextView && ((TextView) root).getText().length() > 0) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(shownTexts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Makes a real media file with Debian's ffmpeg, e.g. "-f", "lavfi", "-i", "testsrc=duration=1". */
    public static File makeMedia(File file, String... input) throws Exception {
        file.getParentFile().mkdirs();
        // "-v error" keeps ffmpeg quiet and "-y" overwrites an existing file. The input arguments
        // come before the output path, and only exit code 0 counts as success.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        command.addAll(Arrays.asList(input));
        command.add(file.getAbsolutePath());
        assertTrue("ffmpeg made " + file, new ProcessBuilder(command).inheritIO().start().waitFor() == 0);
        return file;
    }
}
