/*
 * Stand-in for the Tencent identity-check SDK (com.tencent.authsdk), a vendor AAR not served on
 * Maven Central. Holds what a check is started with.
 */
package com.tencent.authsdk;

public class AuthConfig {

    final String bizToken;
    final String packageName;

    private AuthConfig(Builder builder) {
        this.bizToken = builder.bizToken;
        this.packageName = builder.packageName;
    }

    public static class Builder {

        private final String bizToken;
        private final String packageName;

        /** bizToken is the backend's ticket for this check; packageName the calling app's. */
        public Builder(String bizToken, String packageName) {
            this.bizToken = bizToken;
            this.packageName = packageName;
        }

        public AuthConfig build() {
            return new AuthConfig(this);
        }
    }
}
