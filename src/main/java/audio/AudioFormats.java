/*
 * Maps the integer format codes used by AudioRecorder to a file extension and a display label. It
 * also checks whether a code can drive the recorder by briefly starting and stopping a recorder
 * that writes to /dev/null.
 */
package audio;

import java.io.IOException;

import errors.RecorderException;

public abstract class AudioFormats {
    private static int sampleRates[] = {8000, 11025, 22050, 44100};

    /**
     * Codes 1, 2, 3 and 7 give mp4 and 9 gives m4a; every other value, including unknown ones,
     * falls through to 3gp.
     */
    public static String fileExtension(int format) {
        switch (format) {
            case 1:
            case 2:
            case 3:
            case 7:
                return "mp4";
            case 9:
                return "m4a";
            default:
                return "3gp";
        }
    }

    public static String formatDescription(int format) {
        switch (format) {
            case 2:
                return "MP4 (AMR-WB)";
            case 3:
                return "MP4 (AAC)";
            case 5:
                return "3GP (AMR-WB)";
            case 6:
                return "WAVE (PCM)";
            case 7:
                return "MP4 (AAC_ELC)";
            case 8:
                return "3GP (AAC)";
            case 9:
                return "M4A (AAC)";
            case 4:
                return "3GP (AMR-NB)";
            default:
                return "MP4 (AMR-NB)";
        }
    }

    /**
     * Returns true once a throwaway recorder has started and then been stopped and released. A
     * failed start does not return false; it escapes as RecorderException or IOException.
     */
    public static boolean probeRecorder(int format) throws RecorderException, IOException {
        AudioRecorder recorder = new AudioRecorder();
        recorder.setFormat(format);
        recorder.startListening();
        recorder.stopRecording();
        recorder.release();
        return true;
    }
}
