package v3;

import android.media.audiofx.LoudnessEnhancer;

/**
 * The boost: a LoudnessEnhancer on one audio session, with its gain in millibels. A session change
 * makes the enhancer again on the new session with the same gain.
 */
public class LoudnessEffect {
    private LoudnessEnhancer enhancer;
    private int sessionId;
    private int gain;

    public void setup(boolean enabled, int gainMillibel, int sessionId) {
        if (enhancer != null && this.sessionId != sessionId) {
            release();
        }
        this.sessionId = sessionId;
        if (enhancer == null) {
            enhancer = new LoudnessEnhancer(sessionId);
        }
        setGain(gainMillibel);
        enhancer.setEnabled(enabled);
    }

    public void setGain(int gainMillibel) {
        gain = gainMillibel;
        if (enhancer != null) {
            enhancer.setTargetGain(gainMillibel);
        }
    }

    public void setEnabled(boolean enabled) {
        if (enhancer != null) {
            enhancer.setEnabled(enabled);
        }
    }

    public boolean isEnabled() {
        return enhancer != null && enhancer.getEnabled();
    }

    public boolean isReleased() {
        return enhancer == null;
    }

    public void release() {
        if (enhancer != null) {
            enhancer.release();
            enhancer = null;
        }
    }

    public int getSessionId() {
        return sessionId;
    }

    public void updateSession(int sessionId, boolean enabled) {
        setup(enabled, gain, sessionId);
    }
}
