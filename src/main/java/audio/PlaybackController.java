/*
 * Plays either a recorded audio file or a looping app resource through one shared MediaPlayer held
 * in a process-wide singleton. setFilePath and setResourceId decide whether the source changed; if
 * it did, they reset the player and clear the prepared, error and position state. play,
 * playWithFadeIn, prepareFile and loadFile then prepare synchronously only when that state says
 * the player is not ready. While audio plays, runnables posted to the main looper poll the player
 * and either broadcast the position through LocalBroadcastManager or step the volume up. release
 * tears down the player and effects and clears the singleton.
 */
package audio;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import app.prefs.AppPreferences;
import app.billing2.SystemDiagnostics;

public class PlaybackController implements AudioEffect.OnControlStatusChangeListener, AudioEffect.OnEnableStatusChangeListener {
    private static final Logger LOGGER = Logger.getLogger(PlaybackController.class.getName());
    /**
     * Ceiling for the player's own volume in rampVolume; once it is reached, the music stream
     * volume is raised instead.
     */
    private static float maxVolume = 1.0f;
    private static PlaybackController instance = null;
    /**
     * Bound to the main looper, so every runnable posted here runs on the main thread whichever
     * thread called play.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private MediaPlayer mediaPlayer;
    private MediaPlayer.OnPreparedListener onPreparedCallback;
    private boolean rampEnabled = true;
    private boolean loudnessSupported = true;
    /**
     * Target gain in millibels, the unit LoudnessEnhancer.setTargetGain takes, so 1200 asks for 12
     * dB. Zero or less skips creating the enhancer.
     */
    private int loudnessGain = 1200;
    private LoudnessEnhancer loudnessEnhancer;
    private AutomaticGainControl gainControl;
    private boolean gainEnabled = false;
    private Equalizer equalizer;
    private boolean preparing = false;
    /**
     * Means the player holds the current source ready to start. setFilePath, setResourceId, stop
     * and failures in play or playWithFadeIn clear it, which makes the next play reset and prepare
     * again.
     */
    private boolean prepared = false;
    /**
     * Stream volume step reached during a fade-in. playWithFadeIn sets it to 1, and rampVolume
     * raises it toward the maximum music volume.
     */
    private int fadeSteps = 0;
    private int resourceId;
    /**
     * Millisecond seek target used when playback next starts; the polling runnables keep it
     * current while playing.
     */
    private int position;
    private int duration;
    /**
     * Duration the caller supplies for the recording, broadcast next to the position. The duration
     * field holds what the player itself reports.
     */
    private int recordDuration;
    private String filePath;
    private float volume = 0.0f;
    /**
     * Set on any failure to prepare or start. While it is set and prepared is true, play starts
     * nothing.
     */
    private boolean hasError;
    private double timeGap;
    private boolean initialized = true;
    /**
     * Runs every 500 ms while playing: it reschedules itself first, then broadcasts the current
     * position. The first tick after playback stops sends one pause broadcast and does not
     * reschedule, which ends the loop.
     */
    private final Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            if (PlaybackController.this.mediaPlayer != null && PlaybackController.this.mediaPlayer.isPlaying()) {
                PlaybackController.this.handler.postDelayed(PlaybackController.this.positionUpdater, 500);
                PlaybackController playbackController = PlaybackController.this;
                playbackController.position = playbackController.mediaPlayer.getCurrentPosition();
                PlaybackController playbackController2 = PlaybackController.this;
                playbackController2.broadcastIntent(playbackController2.context, PlaybackController.this.playIntent(PlaybackController.this.position, PlaybackController.this.recordDuration));
            } else if (PlaybackController.this.mediaPlayer != null && !PlaybackController.this.mediaPlayer.isPlaying()) {
                PlaybackController playbackController3 = PlaybackController.this;
                playbackController3.position = playbackController3.mediaPlayer.getCurrentPosition();
                PlaybackController playbackController4 = PlaybackController.this;
                playbackController4.broadcastIntent(playbackController4.context, PlaybackController.this.pauseIntent(PlaybackController.this.mediaPlayer.getCurrentPosition(), PlaybackController.this.recordDuration));
            }
        }
    };
    /**
     * Fade-in loop for playWithFadeIn. Every 2000 ms while playing it stores the position and
     * calls rampVolume, and it stops rescheduling once playback stops.
     */
    private final Runnable volumeFader = new Runnable() {
        @Override
        public void run() {
            if (PlaybackController.this.mediaPlayer != null && PlaybackController.this.mediaPlayer.isPlaying()) {
                PlaybackController.this.handler.postDelayed(PlaybackController.this.volumeFader, 2000);
                PlaybackController playbackController = PlaybackController.this;
                playbackController.position = playbackController.mediaPlayer.getCurrentPosition();
                PlaybackController.this.rampVolume();
            }
        }
    };
    /**
     * Only logs. Returning false lets MediaPlayer go on to call its completion listener, as the
     * MediaPlayer contract defines.
     */
    private final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            PlaybackController.LOGGER.log(Level.SEVERE, "media player error " + what + " " + extra);
            return false;
        }
    };
    /**
     * Registered by requestAudioFocus. A focus change of -1 pauses playback; other changes are
     * only logged.
     */
    private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int fc) {
            PlaybackController.LOGGER.log(Level.FINE, "audio focus changed");
            if (fc == -1) {
                PlaybackController.this.pause();
            }
        }
    };

    /**
     * Starts playback only after an asynchronous seek lands, then begins position polling.
     */
    private final MediaPlayer.OnSeekCompleteListener seekListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mediaPlayer) {
            PlaybackController.this.mediaPlayer.start();
            PlaybackController.this.handler.postDelayed(PlaybackController.this.positionUpdater, 500);
        }
    };
    /**
     * Prepared callback that records readiness and duration, then runs the one-shot
     * onPreparedCallback and nulls it so it fires once.
     */
    private final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            PlaybackController.this.preparing = false;
            PlaybackController.this.prepared = true;
            PlaybackController.this.duration = mediaPlayer.getDuration();
            PlaybackController.LOGGER.log(Level.FINE, "media player preparation complete");
            if (PlaybackController.this.onPreparedCallback != null) {
                PlaybackController.this.onPreparedCallback.onPrepared(PlaybackController.this.mediaPlayer);
                PlaybackController.this.onPreparedCallback = null;
            }
        }
    };
    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            PlaybackController.LOGGER.log(Level.FINE, "media player playback complete");
        }
    };
    /**
     * Like preparedListener, but it also seeks to the saved position and leaves starting to
     * seekListener, so playback resumes where it left off.
     */
    public final MediaPlayer.OnPreparedListener preparedSeekListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            PlaybackController.this.preparing = false;
            PlaybackController.this.prepared = true;
            PlaybackController.this.duration = mediaPlayer.getDuration();
            PlaybackController.this.mediaPlayer.setOnSeekCompleteListener(PlaybackController.this.seekListener);
            PlaybackController.this.mediaPlayer.seekTo(PlaybackController.this.position);
            if (PlaybackController.this.onPreparedCallback != null) {
                PlaybackController.this.onPreparedCallback.onPrepared(PlaybackController.this.mediaPlayer);
                PlaybackController.this.onPreparedCallback = null;
            }
        }
    };

    /**
     * The player is created once here and reused across sources; only release discards it.
     */
    private PlaybackController(Context context) {
        this.context = context;
        this.mediaPlayer = new MediaPlayer();
        this.mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(2).build());
    }

    /**
     * Synchronized so concurrent first calls build a single instance. Every call replaces the
     * stored context with the caller's, so broadcasts and system lookups use the most recent one.
     * After release the static field is null and this builds a fresh controller and player.
     */
    public static synchronized PlaybackController getInstance(Context context) {
        if (instance == null) {
            instance = new PlaybackController(context);
        }
        if (instance != null) {
            instance.setContext(context);
        }
        return instance;
    }

    /**
     * Example: playWithFadeIn sets the stream volume to 0 and the player volume to 0.1, so the
     * immediate call raises the player to 0.2. Each fader tick then adds 0.1 until the volume is
     * no longer below 1.0. The next tick increments fadeSteps, sets the music stream to that step
     * and drops the player back to 0.1. This repeats until fadeSteps reaches the value from
     * getMaxMusicVolume.
     */
    private void rampVolume() {
        int maxVol = SystemDiagnostics.getMaxMusicVolume(this.context);
        if (this.volume < maxVolume) {
            float f = this.volume + 0.1f;
            this.volume = f;
            this.mediaPlayer.setVolume(f, f);
        } else if (this.fadeSteps < maxVol) {
            this.fadeSteps++;
            this.volume = 0.1f;
            SystemDiagnostics.setMusicVolume(this.context, this.fadeSteps);
            this.mediaPlayer.setVolume(this.volume, this.volume);
        }
    }

    public static boolean hasInstance() {
        // False after release until the next getInstance call.
        return instance != null;
    }

    /**
     * Drops gain control when Build.MANUFACTURER reads "unknown". Otherwise it creates the effect
     * only when enabled and not yet made, then applies gainEnabled to whatever effect exists.
     */
    private void updateGainControl() {
        if (Build.MANUFACTURER.equals("unknown")) {
            this.gainControl = null;
        } else if (this.gainControl == null && this.gainEnabled) {
            enableGainControl();
        }
        if (this.gainControl != null) {
            this.gainControl.setEnabled(this.gainEnabled);
        }
    }

    /**
     * Creates the enhancer lazily on the player's audio session. The gain is reapplied on every
     * call, so a setLoudnessGain change takes effect at the next play.
     */
    private void updateLoudness() {
        if (this.loudnessEnhancer == null && this.loudnessGain > 0) {
            enableLoudness();
        }
        if (this.loudnessEnhancer != null) {
            this.loudnessEnhancer.setTargetGain(this.loudnessGain);
            this.loudnessEnhancer.setEnabled(true);
        }
    }

    private void releaseAudioFocus() {
        AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(this.focusListener);
    }

    /**
     * Returns true only when the manager answers 1. releaseAudioFocus abandons focus with the same
     * focusListener instance, which is how the manager matches the two calls.
     */
    private boolean requestAudioFocus() {
        AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.requestAudioFocus(this.focusListener, 3, 1) != 1) {
            LOGGER.log(Level.FINE, "Audio focus refused");
            return false;
        }
        LOGGER.log(Level.FINE, "Audio focus granted");
        return true;
    }

    /**
     * Builds an android.resource URI from the package name and numeric id, a form
     * setDataSource(Context, Uri) can open.
     */
    public static Uri resourceUri(Context context, int resourceId) {
        return Uri.parse("android.resource://" + context.getPackageName() + "/" + resourceId);
    }

    private void readAudioSessionId() {
        this.mediaPlayer.getAudioSessionId();
    }

    // Warns when the played duration drifts from the recorded duration on long recordings
    private void checkTimeGap(int duration) {
        // Only players reporting more than 600000 ms (ten minutes) with a known, differing
        // recordDuration are checked. Example: duration 700000 and recordDuration 698000 give 2000
        // / 700000 × 1000 ≈ 2.857, which exceeds the threshold, so the warning reports 2.857 ×
        // 3600 ≈ 10286.
        if (this.recordDuration != 0 && this.duration != this.recordDuration && this.duration > 600000) {
            this.timeGap = ((this.duration - this.recordDuration) * 1.0d) / this.duration;
            this.timeGap *= 1000.0d;
            if (this.timeGap > 0.34722222222222d) {
                LOGGER.log(Level.WARNING, "time gap per hour" + (this.timeGap * 60.0d * 60.0d) + "seconds " + this.filePath);
            }
        }
    }

    /**
     * If creating the effect throws, gainEnabled is turned off, so updateGainControl does not try
     * again.
     */
    private void enableGainControl() {
        try {
            this.gainControl = AutomaticGainControl.create(this.mediaPlayer.getAudioSessionId());
            if (this.gainControl != null) {
                this.gainControl.setEnabled(true);
            }
        } catch (Exception e) {
            this.gainControl = null;
            this.gainEnabled = false;
        }
    }

    /**
     * A constructor failure sets loudnessSupported to false, so later calls skip the enhancer for
     * the rest of this instance.
     */
    private void enableLoudness() {
        if (this.loudnessSupported) {
            try {
                this.loudnessEnhancer = new LoudnessEnhancer(this.mediaPlayer.getAudioSessionId());
            } catch (Exception e) {
                this.loudnessEnhancer = null;
                this.loudnessSupported = false;
                LOGGER.log(Level.WARNING, "Loudness enhancer not supported " + e.getMessage());
            }
        }
    }

    private void broadcastIntent(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The play and pause intents both carry RecordPosition and RecordDuration in ms and differ
     * only in their action.
     */
    private Intent playIntent(int position, int duration) {
        Intent intent = new Intent("org.example.MEDIA_RECORDER_PLAY_SOUND");
        intent.putExtra("RecordDuration", duration);
        intent.putExtra("RecordPosition", position);
        return intent;
    }

    private Intent pauseIntent(int position, int duration) {
        Intent intent = new Intent("org.example.MEDIA_RECORDER_PAUSE_SOUND");
        intent.putExtra("RecordDuration", duration);
        intent.putExtra("RecordPosition", position);
        return intent;
    }

    public int getPosition() {
        return this.position;
    }

    /**
     * Only stores the seek target; play and playWithFadeIn seek to it before starting.
     */
    public int setPosition(int position) {
        this.position = position;
        return position;
    }

    /**
     * Caches the player's duration the first time it is read while still zero, and returns 0 once
     * release has dropped the player.
     */
    public int getDuration() {
        if (this.mediaPlayer != null) {
            if (this.duration == 0) {
                this.duration = this.mediaPlayer.getDuration();
            }
            return this.duration;
        }
        return 0;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isError() {
        return this.hasError;
    }

    public boolean isPlaying() {
        return this.mediaPlayer != null && this.mediaPlayer.isPlaying();
    }

    public boolean isPrepared() {
        return this.prepared;
    }

    public boolean isPreparing() {
        return this.preparing;
    }

    /**
     * Pauses first, then returns false for a missing file. A new absolute path resets the player,
     * prepares it synchronously and marks it prepared. The current path skips preparation and
     * returns the opposite of hasError. Any exception from setDataSource or prepare clears
     * prepared and returns false.
     */
    public boolean loadFile(String filePath) {
        try {
            File file = new File(filePath);
            pause();
            if (!file.exists()) {
                return false;
            }
            if (!file.getAbsolutePath().equals(this.filePath)) {
                this.filePath = file.getAbsolutePath();
                this.mediaPlayer.reset();
                this.mediaPlayer.setDataSource(file.getAbsolutePath());
                this.mediaPlayer.prepare();
                this.prepared = true;
                return true;
            }
            return !this.hasError;
        } catch (IllegalArgumentException e) {
            this.prepared = false;
            return false;
        } catch (IllegalStateException e2) {
            this.prepared = false;
            return false;
        } catch (IOException e3) {
            this.prepared = false;
            return false;
        }
    }

    public void pause() {
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
        }
    }

    /**
     * Pauses, switches the source through setFilePath, and refreshes the effects and audio focus.
     * Only when the player is not prepared does it reset and prepare. In both branches it then
     * seeks to the saved position, starts, and begins 500 ms polling. When the player is already
     * prepared but hasError is set, nothing starts.
     */
    public void play(String filePath, int duration) {
        try {
            if (this.mediaPlayer != null) {
                pause();
                setFilePath(filePath, duration);
                updateLoudness();
                updateGainControl();
                requestAudioFocus();
                readAudioSessionId();
                if (!this.prepared) {
                    this.mediaPlayer.reset();
                    SystemDiagnostics.configureMediaPlayer(this.mediaPlayer);
                    this.mediaPlayer.setDataSource(this.filePath);
                    this.mediaPlayer.prepare();
                    this.preparing = false;
                    this.prepared = true;
                    this.duration = this.mediaPlayer.getDuration();
                    this.recordDuration = duration;
                    this.mediaPlayer.seekTo(this.position);
                    this.mediaPlayer.start();
                    this.handler.postDelayed(this.positionUpdater, 500);
                } else if (!this.hasError) {
                    this.preparing = false;
                    this.prepared = true;
                    this.duration = this.mediaPlayer.getDuration();
                    this.recordDuration = duration;
                    this.mediaPlayer.seekTo(this.position);
                    this.mediaPlayer.start();
                    this.handler.postDelayed(this.positionUpdater, 500);
                }
            }
        } catch (IllegalArgumentException e) {
            this.hasError = true;
            this.prepared = false;
            AppPreferences.setUseEqualizer(this.context, false);
            LOGGER.log(Level.SEVERE, "play media player error " + e + " " + filePath);
            release();
        } catch (IllegalStateException e2) {
            this.hasError = true;
            this.prepared = false;
            AppPreferences.setUseEqualizer(this.context, false);
            LOGGER.log(Level.SEVERE, "play media player error " + e2 + " " + filePath);
            release();
        } catch (IOException e3) {
            this.hasError = true;
            this.prepared = false;
            AppPreferences.setUseEqualizer(this.context, false);
            LOGGER.log(Level.SEVERE, "play media player error " + e3 + " " + filePath);
            release();
        } catch (Exception e4) {
            this.hasError = true;
            this.prepared = false;
            AppPreferences.setUseEqualizer(this.context, false);
            LOGGER.log(Level.SEVERE, "play media player error " + e4 + " " + filePath);
            release();
        }
    }

    /**
     * Plays resource fid on a loop while fading in. The music stream is set to 0 and the player to
     * 0.1 before start, and volumeFader then raises both. Failures set hasError and clear prepared
     * but, unlike play, do not release the player.
     */
    public void playWithFadeIn(int fid) {
        try {
            if (this.mediaPlayer != null) {
                pause();
                setResourceId(fid);
                updateLoudness();
                updateGainControl();
                requestAudioFocus();
                this.fadeSteps = 1;
                this.volume = 0.1f;
                SystemDiagnostics.setMusicVolume(this.context, 0);
                this.mediaPlayer.setVolume(this.volume, this.volume);
                rampVolume();
                if (!this.prepared) {
                    this.mediaPlayer.reset();
                    this.mediaPlayer.setAudioStreamType(3);
                    Uri uri = resourceUri(this.context, this.resourceId);
                    this.mediaPlayer.setDataSource(this.context, uri);
                    this.mediaPlayer.prepare();
                    this.preparing = false;
                    this.prepared = true;
                    this.duration = this.mediaPlayer.getDuration();
                    this.mediaPlayer.seekTo(this.position);
                    this.mediaPlayer.setLooping(true);
                    this.mediaPlayer.start();
                    this.handler.postDelayed(this.volumeFader, 500);
                } else if (!this.hasError) {
                    this.preparing = false;
                    this.prepared = true;
                    this.duration = this.mediaPlayer.getDuration();
                    this.mediaPlayer.seekTo(this.position);
                    this.mediaPlayer.start();
                    this.handler.postDelayed(this.volumeFader, 500);
                }
            }
        } catch (IllegalArgumentException e) {
            this.hasError = true;
            this.prepared = false;
            LOGGER.log(Level.SEVERE, "play inc volume media player error " + e.getMessage());
        } catch (IllegalStateException e2) {
            this.hasError = true;
            this.prepared = false;
            LOGGER.log(Level.SEVERE, "play inc volume media player error " + e2.getMessage());
        } catch (IOException e3) {
            this.hasError = true;
            this.prepared = false;
            LOGGER.log(Level.SEVERE, "play inc volume media player error " + e3.getMessage());
        } catch (Exception e4) {
            this.hasError = true;
            this.prepared = false;
            LOGGER.log(Level.SEVERE, "play inc volume media player error " + e4.getMessage());
        }
    }

    /**
     * Prepares synchronously without starting or requesting focus. A missing file clears the
     * position, both durations and timeGap, sets filePath to an empty string so a later call with
     * the same path counts as a new source, resets the player and returns false. An existing
     * unprepared file is prepared and its duration checked by checkTimeGap; an already prepared
     * one is left as is. Failures also switch the equalizer preference off.
     */
    public boolean prepareFile(String filePath, int duration) {
        try {
            if (this.mediaPlayer != null) {
                pause();
                setFilePath(filePath, duration);
                File file = new File(filePath);
                if (!file.exists()) {
                    this.position = 0;
                    this.preparing = false;
                    this.prepared = false;
                    this.duration = 0;
                    this.recordDuration = 0;
                    this.timeGap = 0.0;
                    this.filePath = "";
                    this.mediaPlayer.reset();
                    return false;
                } else if (!this.prepared) {
                    this.preparing = true;
                    this.position = 0;
                    this.duration = 0;
                    this.recordDuration = duration;
                    this.hasError = false;
                    this.mediaPlayer.reset();
                    this.filePath = file.getAbsolutePath();
                    this.mediaPlayer.setAudioStreamType(3);
                    this.mediaPlayer.setDataSource(this.context, Uri.fromFile(file));
                    this.mediaPlayer.prepare();
                    this.prepared = true;
                    this.preparing = false;
                    this.duration = this.mediaPlayer.getDuration();
                    checkTimeGap(this.duration);
                }
            }
        } catch (IllegalArgumentException e) {
            this.hasError = true;
            AppPreferences.setUseEqualizer(this.context, false);
            LOGGER.log(Level.SEVERE, "prepare media player prepare error " + e + " " + filePath);
        } catch (IllegalStateException e2) {
            this.hasError = true;
            AppPreferences.setUseEqualizer(this.context, false);
            LOGGER.log(Level.SEVERE, "prepare media player prepare error " + e2 + " " + filePath);
        } catch (IOException e3) {
            this.hasError = true;
            AppPreferences.setUseEqualizer(this.context, false);
            LOGGER.log(Level.SEVERE, "prepare media player prepare error " + e3 + " " + filePath);
        } catch (Exception e4) {
            this.hasError = true;
            AppPreferences.setUseEqualizer(this.context, false);
            LOGGER.log(Level.SEVERE, "prepare media player prepare error " + e4 + " " + filePath);
        }
        return !this.hasError;
    }

    /**
     * Clears the static instance first, so the next getInstance builds a new controller. The
     * player is released and nulled together with its source fields, and each audio effect that
     * exists is released.
     */
    public void release() {
        instance = null;
        if (this.mediaPlayer != null) {
            releaseAudioFocus();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
            this.filePath = null;
            this.resourceId = 0;
            this.duration = 0;
        }
        if (this.equalizer != null) {
            this.equalizer.release();
            this.equalizer = null;
        }
        if (this.loudnessEnhancer != null) {
            this.loudnessEnhancer.release();
        }
        if (this.gainControl != null) {
            this.gainControl.release();
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setRampEnabled(boolean rampEnabled) {
        this.rampEnabled = rampEnabled;
    }

    /**
     * filePath must not be null. A different path resets the player and all per-source state,
     * including recordDuration. Passing the current path keeps the position and prepared state, so
     * playback resumes.
     */
    public void setFilePath(String filePath, int recordDuration) {
        if (!filePath.equals(this.filePath)) {
            this.filePath = filePath;
            if (this.mediaPlayer != null) {
                this.mediaPlayer.reset();
            }
            this.prepared = false;
            this.hasError = false;
            this.preparing = false;
            this.position = 0;
            this.recordDuration = recordDuration;
            this.timeGap = 0.0d;
        }
    }

    /**
     * Switching from a file to a resource drops filePath and forces preparation again. A different
     * id also resets the position, recordDuration and error state; the same id keeps the position
     * so playback resumes.
     */
    public void setResourceId(int fid) {
        if (this.filePath != null) {
            if (this.mediaPlayer != null) {
                this.mediaPlayer.reset();
            }
            this.filePath = null;
            this.prepared = false;
        }
        if (this.resourceId != fid) {
            this.resourceId = fid;
            if (this.mediaPlayer != null) {
                this.mediaPlayer.reset();
            }
            this.prepared = false;
            this.hasError = false;
            this.preparing = false;
            this.position = 0;
            this.recordDuration = 0;
            this.timeGap = 0.0d;
        }
    }

    public void setLoudnessGain(int loudnessGain) {
        this.loudnessGain = loudnessGain;
    }

    /**
     * Calls stop until the player no longer reports playing, then clears prepared so the next play
     * resets and prepares again. A paused player is left untouched.
     */
    public void stop() {
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            while (this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.stop();
            }
            this.prepared = false;
        }
    }

    /**
     * Effect status callbacks are accepted and ignored.
     */
    @Override
    public void onControlStatusChange(AudioEffect audioEffect, boolean controlGranted) {
    }

    @Override
    public void onEnableStatusChange(AudioEffect audioEffect, boolean enabled) {
    }
}
