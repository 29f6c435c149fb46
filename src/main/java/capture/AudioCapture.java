package capture;

import android.media.audiofx.Visualizer;

/**
 * Captures FFT data of one audio session with a Visualizer and hands each capture to a callback.
 */
public class AudioCapture {
    private Visualizer visualizer;

    public void start(int sessionId, Callback callback) {
        // A new session needs a new Visualizer, so the previous one is freed first.
        release();
        try {
            visualizer = new Visualizer(sessionId);
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {
                }

                @Override
                public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
                    callback.onFftDataCapture(fft);
                }
            }, Visualizer.getMaxCaptureRate() / 2, false, true);
            if (visualizer.setEnabled(true) != Visualizer.SUCCESS) {
                release();
                callback.onUnavailable();
            }
        } catch (RuntimeException e) {
            // The session is gone or the audio framework refuses the Visualizer.
            release();
            callback.onUnavailable();
        }
    }

    public void stop() {
        if (visualizer != null) visualizer.setEnabled(false);
    }

    public void release() {
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
    }

    public interface Callback {
        void onUnavailable();

        void onFftDataCapture(byte[] capture);
    }
}
