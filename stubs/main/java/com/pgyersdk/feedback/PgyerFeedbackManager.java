// Stand-in for Pgyer's com.pgyersdk.feedback.PgyerFeedbackManager (shake-to-feedback), written from
// its callers in this app. It shows no feedback page and senses no shake; it keeps the extra
// parameters and the shake threshold of the last registered feedback so that they can be read.
package com.pgyersdk.feedback;

import java.util.LinkedHashMap;
import java.util.Map;

public class PgyerFeedbackManager {

    public enum TYPE {
        ACTIVITY_TYPE
    }

    private static PgyerFeedbackManager sRegistered;

    private final Map<String, String> mMoreParams;
    private final int mShakingThreshold;

    private PgyerFeedbackManager(PgyerFeedbackBuilder builder) {
        mMoreParams = new LinkedHashMap<>(builder.moreParams);
        mShakingThreshold = builder.shakingThreshold;
    }

    /**
     * Makes this the active feedback, replacing the one registered before.
     */
    public void register() {
        sRegistered = this;
    }

    /**
     * The feedback registered last, or null when none was.
     */
    public static PgyerFeedbackManager getRegistered() {
        return sRegistered;
    }

    public Map<String, String> getMoreParams() {
        return mMoreParams;
    }

    public int getShakingThreshold() {
        return mShakingThreshold;
    }

    public static class PgyerFeedbackBuilder {

        /**
         * The builder keeps the shake, immersive-bar and display-type settings but passes them to
         * nothing, whereas the Pgyer builder applies them to the feedback page it shows.
         */
        private boolean shakeInvoke;
        private boolean barImmersive;
        private TYPE displayType;
        private final Map<String, String> moreParams = new LinkedHashMap<>();
        private int shakingThreshold;

        public PgyerFeedbackBuilder() {
        }

        public PgyerFeedbackBuilder setShakeInvoke(boolean shakeInvoke) {
            this.shakeInvoke = shakeInvoke;
            return this;
        }

        public PgyerFeedbackBuilder setBarImmersive(boolean barImmersive) {
            this.barImmersive = barImmersive;
            return this;
        }

        public PgyerFeedbackBuilder setDisplayType(TYPE displayType) {
            this.displayType = displayType;
            return this;
        }

        public PgyerFeedbackBuilder setMoreParam(String key, String value) {
            moreParams.put(key, value);
            return this;
        }

        public PgyerFeedbackBuilder setShakingThreshold(int threshold) {
            this.shakingThreshold = threshold;
            return this;
        }

        public PgyerFeedbackManager builder() {
            return new PgyerFeedbackManager(this);
        }
    }
}
