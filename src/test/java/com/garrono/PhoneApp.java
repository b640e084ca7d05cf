/*
 * Prepares the shadow media player and the MusicService binding before the real app start runs. It
 * gives every effect sound resource a length, builds a MusicService, and makes a bind to that
 * component return the service's binder; tests reach the same instance through sService.
 */
package com.garrono;

import android.content.ComponentName;

import com.garrono.application.GarroNoApp;
import com.garrono.utils.C;
import com.garrono.utils.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as the phone starts it: the phone knows the effect sounds' lengths and hands the app's
 * bind its MusicService before the app's own start runs.
 */
public class PhoneApp extends GarroNoApp {

    /**
     * Set in onCreate before super.onCreate; tests read it to inspect the very service instance
     * the app binds to.
     */
    public static MusicService sService;

    @Override
    public void onCreate() {
        // Ten minutes, longer than a test runs: the phone's player adds another run to a looped
        // sound each time start() is called on it while it plays, and these pile up at every loop.
        for (int resId : C.IDX_MP3_NAME_EFFECTS) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                    + getPackageName() + "/" + resId), new ShadowMediaPlayer.MediaInfo(600000, 0));
        }
        sService = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, MusicService.class), sService.onBind(null));
        super.onCreate();
    }
}
