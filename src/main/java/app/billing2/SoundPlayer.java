/*
 * Plays a sound resource at a chosen percentage of the music stream's maximum volume, then sets
 * the stream back to its earlier volume two seconds later. One shared instance owns a SoundPool
 * that is created on first use. play records the request and then either plays a sound that is
 * already loaded or starts a load whose completion callback plays it. playWithVolume sets the
 * stream volume, starts playback and schedules the restore on the main looper. It replaces any
 * restore still pending, so overlapping plays put back the volume that existed before the first of
 * them.
 */
package app.billing2;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Singleton sound player that preloads a raw resource and plays it at a given
 * volume percentage by temporarily adjusting the music stream volume.
 */
public class SoundPlayer implements SoundPool.OnLoadCompleteListener {

    private static SoundPlayer INSTANCE = new SoundPlayer();

    private SoundPool soundPool;
    /**
     * Maps String.valueOf(resource id) to the Integer sound ID that SoundPool returned from
     * loading it.
     */
    private final HashMap loadedSounds = new HashMap<>();
    private Context context;
    /**
     * Remembers the latest request so onLoadComplete, which only receives the sound ID, knows
     * which volume and context to play with.
     */
    private int resId;
    private float volumePercent;
    private final Handler restoreHandler = new Handler(Looper.getMainLooper());
    /**
     * Non-null while a restore is scheduled; savedVolume then holds the volume from before the
     * first of the overlapping plays.
     */
    private Runnable pendingRestore;
    private int savedVolume;

    private SoundPlayer() {

    }

    private SoundPool createSoundPool() {
        SoundPool.Builder builder = new SoundPool.Builder();
        builder.setMaxStreams(2);

        AudioAttributes.Builder aaBuilder = new AudioAttributes.Builder();
        aaBuilder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
        builder.setAudioAttributes(aaBuilder.build());

        SoundPool pool = builder.build();
        return pool;
    }

    public static SoundPlayer getInstance() {
        return INSTANCE;
    }

    private void playWithVolume(Context context, int resId, float volumePercent) {
        AudioManager audioManager = (AudioManager) context.getSystemService(
                Context.AUDIO_SERVICE);

        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Example: a maximum of 15 at 50% gives round(7.5) = 8.
        int targetVolume = Math.round(maxVolume * (volumePercent / 100f));

        // While a restore is pending the stream is already changed, so the saved original is
        // reused instead of reading the current level.
        int originalVolume = pendingRestore != null
                ? savedVolume : audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, 0);

        soundPool.play(resId, 1f, 1f, 1, 0, 1f);

        // Restore system volume after 2 s
        if (pendingRestore != null) {
            // Cancels the earlier restore so only the newest one runs, two seconds after the last
            // play.
            restoreHandler.removeCallbacks(pendingRestore);
        }
        savedVolume = originalVolume;
        final AudioManager finalAudioManager = audioManager;
        final int finalOriginalVolume = originalVolume;
        pendingRestore = new Runnable() {
            @Override
            public void run() {
                finalAudioManager.setStreamVolume(
                        AudioManager.STREAM_MUSIC, finalOriginalVolume, 0);
                // Clearing this lets the next play read the stream's real volume again.
                pendingRestore = null;
            }
        };
        restoreHandler.postDelayed(pendingRestore, 2000);
    }

    public void play(Context context, int resId, float volumePercent) {
        this.resId = resId;
        this.volumePercent = volumePercent;
        this.context = context;
        if (soundPool == null) {
            soundPool = createSoundPool();
            soundPool.setOnLoadCompleteListener(this);
            soundPool.load(context, resId, 1);
        } else {
            if (loadedSounds.containsKey(String.valueOf(resId))) {
                int loadId = (Integer) loadedSounds.get(String.valueOf(resId));
                playWithVolume(context, loadId, volumePercent);
            } else {
                soundPool.load(context, resId, 1);
            }
        }
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int loadId, int status) {
        // Stores the loaded ID under the resource id from the most recent play call, then plays it
        // with that call's settings.
        loadedSounds.put(String.valueOf(resId), loadId);
        playWithVolume(context, loadId, volumePercent);
    }
}
