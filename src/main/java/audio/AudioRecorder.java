/*
 * Wraps one Android MediaRecorder behind RecorderControl. Callers set the format code, audio
 * source and listeners first. They then start either a listening session whose output is discarded
 * or a recording to a file, and later stop or release it. Both start paths build a new
 * MediaRecorder and apply the source, then the format through configureFormat, then the output
 * file and listeners, before prepare and start, the order the MediaRecorder state machine
 * requires. The recorder field is the shared state: stopRecording and release null it, after which
 * getAmplitude falls back to zero.
 */
package audio;

import android.media.MediaRecorder;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import errors.RecorderException;

public class AudioRecorder implements RecorderControl {
    /**
     * The logger is named after the RecorderControl interface, not after this class.
     */
    protected static final String interfaceName = RecorderControl.class.getName();
    private static final Logger logger = Logger.getLogger(interfaceName);
    private MediaRecorder recorder;
    /**
     * Format code 3 and source 1 are used when setFormat or setAudioSource2 is not called before a
     * start.
     */
    private int format = 3;
    private int audioSource = 1;
    private String outputPath;
    private MediaRecorder.OnErrorListener errorListener;
    private MediaRecorder.OnInfoListener infoListener;

    /**
     * Must run after setAudioSource and before setOutputFile. Every branch sets the output format
     * before the encoder, which is the order MediaRecorder accepts. Unlisted codes, and code 6,
     * get the same settings as code 1.
     */
    private void configureFormat(int f) {
        switch (f) {
            case 1:
                this.recorder.setOutputFormat(2);
                this.recorder.setAudioEncoder(1);
                return;
            case 2:
                this.recorder.setOutputFormat(2);
                this.recorder.setAudioEncoder(2);
                return;
            case 3:
                this.recorder.setAudioSamplingRate(44100);
                this.recorder.setAudioSamplingRate(32000);
                this.recorder.setAudioSamplingRate(22050);
                this.recorder.setAudioSamplingRate(16000);
                this.recorder.setAudioEncodingBitRate(32768);
                this.recorder.setOutputFormat(2);
                this.recorder.setAudioEncoder(3);
                return;
            case 4:
                this.recorder.setOutputFormat(1);
                this.recorder.setAudioEncoder(1);
                return;
            case 5:
                this.recorder.setOutputFormat(1);
                this.recorder.setAudioEncoder(2);
                return;
            case 6:
            default:
                this.recorder.setOutputFormat(2);
                this.recorder.setAudioEncoder(1);
                return;
            case 7:
                this.recorder.setAudioSamplingRate(44100);
                this.recorder.setAudioSamplingRate(32000);
                this.recorder.setAudioSamplingRate(22050);
                this.recorder.setAudioSamplingRate(16000);
                this.recorder.setAudioEncodingBitRate(32768);
                this.recorder.setOutputFormat(2);
                this.recorder.setAudioEncoder(5);
                return;
            case 8:
                this.recorder.setAudioSamplingRate(44100);
                this.recorder.setAudioSamplingRate(32000);
                this.recorder.setAudioSamplingRate(22050);
                this.recorder.setAudioSamplingRate(16000);
                this.recorder.setAudioEncodingBitRate(32768);
                this.recorder.setOutputFormat(1);
                this.recorder.setAudioEncoder(3);
                return;
            case 9:
                this.recorder.setAudioSamplingRate(16000);
                this.recorder.setOutputFormat(2);
                this.recorder.setAudioEncoder(3);
                return;
        }
    }

    @Override
    public String getFileExtension() {
        return AudioFormats.fileExtension(this.format);
    }

    @Override
    public int getFormat() {
        return this.format;
    }

    @Override
    public double getAmplitude() {
        // getMaxAmplitude reports the peak since its previous call. With no active recorder the
        // result is 0.
        if (this.recorder != null) {
            return this.recorder.getMaxAmplitude();
        }
        return 0.0d;
    }

    @Override
    public void pause() {
        // Needs a started recorder; between stopRecording or release and the next start, the field
        // is null.
        this.recorder.pause();
    }

    @Override
    public void release() {
        // Nulling the field means a second release call does nothing and lets getAmplitude report
        // zero.
        if (this.recorder != null) {
            this.recorder.release();
            this.recorder = null;
        }
    }

    @Override
    public void resume() {
        this.recorder.resume();
    }

    @Override
    public void setAudioSource2(int audioSource) {
        this.audioSource = audioSource;
    }

    public void setErrorListener(MediaRecorder.OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void setFormat(int format) {
        this.format = format;
    }

    @Override
    public void setInfoListener(MediaRecorder.OnInfoListener infoListener) {
        this.infoListener = infoListener;
    }

    @Override
    public boolean startListening() throws RecorderException, IOException {
        // Output goes to /dev/null so the microphone runs and getAmplitude has data without
        // keeping a file.
        this.outputPath = "/dev/null";
        try {
            this.recorder = new MediaRecorder();
            this.recorder.reset();
            this.recorder.setAudioSource(this.audioSource);
            configureFormat(this.format);
            this.recorder.setOutputFile("/dev/null");
            if (this.errorListener != null) {
                this.recorder.setOnErrorListener(this.errorListener);
            }
            if (this.infoListener != null) {
                this.recorder.setOnInfoListener(this.infoListener);
            }
            this.recorder.prepare();
            this.recorder.start();
            return true;
        } catch (IOException ioe) {
            logger.log(Level.SEVERE, "start listening " + ioe);
            throw ioe;
        } catch (IllegalStateException ise) {
            logger.log(Level.SEVERE, "start listening " + ise);
            throw new RecorderException("start listening illegal state " + ise);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "start listening " + e);
            throw new RecorderException("start listening exception " + e);
        }
    }

    @Override
    public void startRecording(String path) throws RecorderException, IOException {
        this.outputPath = path;
        try {
            this.recorder = new MediaRecorder();
            this.recorder.setAudioSource(this.audioSource);
            configureFormat(this.format);
            // Unlike startListening, a recording forces a single channel and writes to the
            // caller's path.
            this.recorder.setAudioChannels(1);
            this.recorder.setOutputFile(path);
            if (this.errorListener != null) {
                this.recorder.setOnErrorListener(this.errorListener);
            }
            if (this.infoListener != null) {
                this.recorder.setOnInfoListener(this.infoListener);
            }
            this.recorder.prepare();
            this.recorder.start();
        } catch (IOException ioe) {
            logger.log(Level.SEVERE, "start recording error " + ioe.getMessage());
            // Before the exception is rethrown, the error listener is called with the fixed code
            // 1234567 and the format code as extra. A listener set through setErrorListener
            // therefore learns that the start failed.
            if (this.errorListener != null) {
                this.errorListener.onError(this.recorder, 1234567, this.format);
            }
            throw ioe;
        } catch (IllegalStateException ise) {
            logger.log(Level.SEVERE, "start recording " + ise.getMessage());
            throw new RecorderException("start listening " + ise.getMessage());
        } catch (Exception e) {
            logger.log(Level.SEVERE, "start recording error " + e.getMessage());
            throw new RecorderException("start recording error " + e.getMessage());
        }
    }

    @Override
    public boolean stopRecording() {
        try {
            if (this.recorder != null) {
                this.recorder.stop();
                // Blocks the calling thread about two seconds between stop and reset.
                Thread.sleep(2000L);
                this.recorder.reset();
                this.recorder.release();
                this.recorder = null;
                return true;
            }
            // False here means nothing was started since the last stop or release.
            return false;
        } catch (Exception ise) {
            return false;
        }
    }
}
