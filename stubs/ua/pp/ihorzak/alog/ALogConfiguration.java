/*
 * Stand-in for the ALog library's configuration (ua.pp.ihorzak:alog, not served by Maven Central):
 * the members the lobby's Logger calls.
 */
package ua.pp.ihorzak.alog;

public final class ALogConfiguration {

    final boolean enabled;
    final boolean threadPrefixEnabled;
    final String tag;

    private ALogConfiguration(Builder builder) {
        enabled = builder.enabled;
        threadPrefixEnabled = builder.threadPrefixEnabled;
        tag = builder.tag;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private boolean enabled = true;
        private boolean threadPrefixEnabled;
        private String tag = "ALog";

        public Builder enabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder threadPrefixEnabled(boolean threadPrefixEnabled) {
            this.threadPrefixEnabled = threadPrefixEnabled;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public ALogConfiguration build() {
            return new ALogConfiguration(this);
        }
    }
}
