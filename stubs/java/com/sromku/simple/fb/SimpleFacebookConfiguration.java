/*
 * Stand-in for simple-fb's SimpleFacebookConfiguration. The local sign-in stand-in needs no
 * settings, so the builder keeps none.
 */
package com.sromku.simple.fb;

import com.facebook.SessionDefaultAudience;

/**
 * build returns a configuration with no fields or getters, unlike simple-fb's, which carries each
 * value set.
 */
public class SimpleFacebookConfiguration {

    public static class Builder {

        public Builder setAppId(String appId) {
            return this;
        }

        public Builder setNamespace(String namespace) {
            return this;
        }

        public Builder setAskForAllPermissionsAtOnce(boolean allAtOnce) {
            return this;
        }

        public Builder setDefaultAudience(SessionDefaultAudience audience) {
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
