package com.garrono;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garrono.ui.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone would: the media store lists the songs of a folder (-Dsongs, by default
 * samples/), the launcher starts the splash, the user answers its questions, and each screen the
 * app opens is started in turn. It reports where the app landed and writes a PNG of each screen
 * under target/start/. Run it with: mvn -q test -Dtest=Start [-Dsongs=FOLDER]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        File folder = new File(System.getProperty("songs", "samples"));
        System.out.println("Songs of " + folder + ": " + listSongs(folder, 1));
        List<Activity> screens = launch(true);
        File out = new File("target/start");
        out.mkdirs();
        for (int i = 0; i < screens.size(); i++) {
            Activity screen = screens.get(i);
            String name = (i + 1) + "-" + screen.getClass().getSimpleName();
            System.out.println("Screen " + name + (screen.isFinishing() ? " (closed)" : "")
                    + ": " + texts(screen.getWindow().getDecorView(), true));
            draw(screen, new File(out, name + ".png"));
        }
    }

    /**
     * Lists each sound file of the folder in the media store, its title the file's name, with ids
     * from firstId on. Returns the titles.
     */
    public static List<String> listSongs(File folder, long firstId) throws Exception {
        List<String> titles = new ArrayList<>();
        File[] files = folder.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(files[i]);
            long ms = (long) (format.getFrameLength() * 1000 / format.getFormat().getFrameRate());
            String title = files[i].getName().replaceFirst("\\.[^.]*$", "");
            Phone.list(firstId + i, title, "<unknown>", folder.getName(), null, null, ms,
                    files[i].getAbsolutePath());
            titles.add(title);
        }
        return titles;
    }

    /**
     * Starts the launcher's activity; the user grants each permission it asks for, or refuses
     * storage and confirms what the app then says. Each screen that is started is started in turn.
     * Returns the screens, the splash first.
     */
    public static List<Activity> launch(boolean grantStorage) throws Exception {
        Phone.start();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<Activity> screens = new ArrayList<>();
        Activity splash = start(launcher);
        screens.add(splash);
        ShadowActivity.PermissionsRequest answered = null;
        long end = System.currentTimeMillis() + 30000;
        while (!splash.isFinishing() && System.currentTimeMillis() < end) {
            ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
            if (asked != null && asked != answered) {
                answered = asked;
                boolean grant = grantStorage
                        || !asked.requestedPermissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE);
                int[] results = new int[asked.requestedPermissions.length];
                for (int i = 0; i < results.length; i++) {
                    results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                }
                if (grant) {
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                }
                splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            AlertDialog said = (AlertDialog) ShadowDialog.getLatestDialog();
            if (said != null && said.isShowing()) {
                said.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
            Thread.sleep(10);
        }
        Intent next;
        for (int i = 0; i < screens.size(); i++) {
            while ((next = shadowOf(screens.get(i)).getNextStartedActivity()) != null) {
                screens.add(start(next));
            }
        }
        return screens;
    }

    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The texts a screen shows, the rows of its lists each in brackets.
     */
    public static String texts(View view, boolean top) {
        StringBuilder text = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append('"').append(((TextView) view).getText()).append("\" ");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String child = texts(group.getChildAt(i), false);
                text.append(view instanceof AdapterView && !child.isEmpty() ? "[" + child.trim() + "] " : child);
            }
        }
        return text.toString();
    }

    private static void draw(Activity screen, File png) throws Exception {
        View decor = screen.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
