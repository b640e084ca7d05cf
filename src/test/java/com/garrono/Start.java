/*
 * Drives one whole app start under Robolectric and records what it shows. listSongs hands each
 * audio file of a folder to Phone.list, and launch starts the package's launch activity. launch
 * then keeps the main looper running, answers permission requests and confirms dialogs until the
 * splash finishes, and afterwards opens every activity that any screen requested. start() walks
 * those screens in order, gathers the visible texts of each view tree with texts, and renders each
 * decor view to a PNG with draw. Phone.start must run before any song is listed, and the database
 * counts are read only once every screen has been set up.
 */
package com.garrono;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garrono.application.GarroNoApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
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
 * and the report under target/start/. Run it with: mvn -q test -Dtest=Start [-Dsongs=FOLDER]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // The songs system property picks the folder; without it, the relative path samples is
        // resolved against the working directory.
        File folder = new File(System.getProperty("songs", "samples"));
        // Comes first, before listSongs makes any Phone.list call.
        Phone.start();
        // Ids start at 1, and the returned titles are appended through List.toString, for example
        // [Alpha, Bravo].
        StringBuilder report = new StringBuilder("Songs of " + folder + ": " + listSongs(folder, 1) + "\n");
        // true grants every permission the app asks for, storage included.
        List<Activity> screens = launch(true);
        File out = new File("target/start");
        // The result of mkdirs is ignored, and files of the same names from an earlier run are
        // overwritten.
        out.mkdirs();
        for (int i = 0; i < screens.size(); i++) {
            Activity screen = screens.get(i);
            // Numbered from 1 so the files sort in start order; for example, a first screen of
            // class X is written as 1-X.png.
            String name = (i + 1) + "-" + screen.getClass().getSimpleName();
            // Screens that are finishing are still reported and drawn, only marked closed, because
            // the splash normally ends in that state.
            report.append("Screen ").append(name).append(screen.isFinishing() ? " (closed)" : "")
                    .append(": ").append(texts(screen.getWindow().getDecorView())).append("\n");
            draw(screen, new File(out, name + ".png"));
        }
        // Read after every screen has been set up, so the counts include whatever the screens
        // stored while starting.
        report.append("Database: ").append(GarroNoApp.mDataBase.getSongsList().size())
                .append(" songs, ").append(GarroNoApp.mDataBase.getTapesList().size()).append(" tapes\n");
        System.out.print(report);
        // The same text that went to standard output is saved as UTF-8 bytes.
        try (FileOutputStream file = new FileOutputStream(new File(out, "report.txt"))) {
            file.write(report.toString().getBytes("UTF-8"));
        }
    }

    /**
     * Lists each sound file of the folder in the media store, its title the file's name, with ids
     * from firstId on. Returns the titles.
     */
    public static List<String> listSongs(File folder, long firstId) throws Exception {
        List<String> titles = new ArrayList<>();
        File[] files = folder.listFiles();
        // listFiles returns null when the folder is not a directory, which gives an empty list;
        // ids follow the array order that listFiles returns.
        for (int i = 0; files != null && i < files.length; i++) {
            // A file that AudioSystem cannot recognise throws, which ends the whole listing, not
            // just that file.
            AudioFileFormat format = AudioSystem.getAudioFileFormat(files[i]);
            // Duration in milliseconds is frames times 1000 divided by the frame rate; for
            // example, 88200 frames at 44100 frames per second gives 2000.
            long ms = (long) (format.getFrameLength() * 1000 / format.getFormat().getFrameRate());
            // Only the last extension is removed: a.b.wav becomes a.b, and a name with no dot
            // stays whole.
            String title = files[i].getName().replaceFirst("\\.[^.]*$", "");
            // The id is firstId plus the file's index, so firstId 1 gives 1, 2, 3 in order; the
            // folder's name, the duration and the absolute path are passed along.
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
        // The package's launch intent names the first screen, so the splash is whatever activity
        // that intent points to.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<Activity> screens = new ArrayList<>();
        // start() runs setup, so the splash has already been created and resumed before the loop
        // begins.
        Activity splash = start(launcher);
        screens.add(splash);
        // Intents the splash started are held here, newest first, and opened only once the splash
        // is done.
        List<Intent> started = new ArrayList<>();
        // A 30-second wall-clock limit; if the splash never finishes, the loop stops and the
        // screens requested so far are still opened.
        long end = System.currentTimeMillis() + 30000;
        while (!splash.isFinishing() && System.currentTimeMillis() < end) {
            // Each pass takes at most one started intent off the shadow.
            Intent next = shadowOf(splash).getNextStartedActivity();
            // A runtime permission request reaches the shadow as a started intent with this
            // action, so it is answered instead of opened as a screen.
            if (next != null && PERMISSIONS.equals(next.getAction())) {
                answer(splash, next, grantStorage);
            } else if (next != null) {
                // Inserted at index 0, so later starts come first: starts A then B give [B, A],
                // and B is opened before A.
                started.add(0, next);
            }
            // Moves the paused main looper on by 100 ms, so work the splash posted or delayed gets
            // to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Only the latest dialog is checked on each pass; the cast expects the support
            // AlertDialog.
            Dialog said = ShadowDialog.getLatestDialog();
            if (said != null && said.isShowing()) {
                ((AlertDialog) said).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            // A short real sleep gives background threads time between passes, since idleFor moves
            // only the looper's clock.
            Thread.sleep(10);
        }
        // screens grows inside this loop, so screens opened by later screens are opened too,
        // breadth first; the loop ends after a pass that adds nothing.
        for (int i = 0; i < screens.size(); i++) {
            Intent next;
            while ((next = shadowOf(screens.get(i)).getNextStartedActivity()) != null) {
                started.add(0, next);
            }
            for (Intent intent : started) {
                screens.add(start(intent));
            }
            // Cleared so that each intent is opened only once.
            started.clear();
        }
        return screens;
    }

    private static final String PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

    /**
     * The user's answer to the phone's permission question: each permission granted, but storage
     * refused when grantStorage is false.
     */
    private static void answer(Activity activity, Intent question, boolean grantStorage) {
        // Results are filled position by position to line up with names, as the permission result
        // extras are paired.
        String[] names = question.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            // Only READ_EXTERNAL_STORAGE can be refused; every other permission is granted even
            // when grantStorage is false.
            boolean grant = grantStorage || !names[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE);
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (grant) {
                // Also granted on the application shadow, so later permission checks agree with
                // the answer sent back.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names[i]);
            }
        }
        // Handed back as the result of the request intent, carrying the same names and their
        // results.
        shadowOf(activity).receiveResult(question, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    private static Activity start(Intent intent) throws Exception {
        // The intent must name its component; the class is loaded by name, and asSubclass throws
        // ClassCastException if it is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup takes the activity through create, start, post-create, resume and visible.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs what the screen posted while starting, so it has settled before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The texts a screen shows, the rows of its lists each in brackets.
     */
    public static String texts(View view) {
        StringBuilder text = new StringBuilder();
        // An invisible or gone view adds nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Each non-empty text is quoted and followed by a space, for example "Play" with a space
        // after it.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append('"').append(((TextView) view).getText()).append("\" ");
        }
        // Every adapter row, not only those on screen, is built fresh with no recycled view; its
        // texts are trimmed and put in brackets.
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                text.append("[").append(texts(list.getAdapter().getView(i, null, list)).trim()).append("] ");
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                text.append(texts(group.getChildAt(i)));
            }
        }
        return text.toString();
    }

    private static void draw(Activity screen, File png) throws Exception {
        View decor = screen.getWindow().getDecorView();
        // Measured and laid out at a fixed 480 by 800, whatever the screen's own size, so every
        // PNG has the same dimensions.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // The class runs in NATIVE graphics mode, so the canvas receives real pixels.
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
