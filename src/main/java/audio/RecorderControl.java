/*
 * Covers one input source: choosing the source and output format, starting, pausing, resuming and
 * stopping a recording, and polling the current amplitude.
 */
package audio;

import android.media.MediaRecorder;

import java.io.IOException;

import errors.RecorderException;

/**
 * Controls one audio input: recording to a file or only listening, and reading its level.
 */
public interface RecorderControl {
    String getFileExtension();
    int getFormat();
    double getAmplitude();
    void pause();
    void release();
    void resume();
    void setAudioSource2(int audioSource);
    void setFormat(int format);
    void setInfoListener(MediaRecorder.OnInfoListener infoListener);
    boolean startListening() throws RecorderException, IOException;
    void startRecording(String path) throws RecorderException, IOException;
    boolean stopRecording();
}
