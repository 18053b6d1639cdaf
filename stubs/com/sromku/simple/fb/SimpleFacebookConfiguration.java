// Stand-in for Simple Facebook's configuration (Facebook sign-in can't be had here).
package com.sromku.simple.fb;

public class SimpleFacebookConfiguration {

    public static class Builder {

        /**
         * Ignores the id, unlike the real builder, which keeps it.
         */
        public Builder setAppId(String appId) {
            return this;
        }

        public Builder setPermissions(Permission[] permissions) {
            return this;
        }

        public SimpleFacebookConfiguration build() {
            return new SimpleFacebookConfiguration();
        }
    }
}
