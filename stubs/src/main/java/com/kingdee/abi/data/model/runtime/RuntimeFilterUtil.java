// Stand-in for the host platform's runtime filter helper.
package com.kingdee.abi.data.model.runtime;

public final class RuntimeFilterUtil {

    private RuntimeFilterUtil() {
    }

    /** Tells whether a filter can never match. */
    public static class Prediction {

        private boolean alwaysFalse;

        public boolean isAlwaysFalse() {
            return alwaysFalse;
        }

        void setAlwaysFalse(boolean alwaysFalse) {
            this.alwaysFalse = alwaysFalse;
        }
    }
}
