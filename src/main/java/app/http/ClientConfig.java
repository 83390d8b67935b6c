/*
 * Immutable request settings: a Builder starts from defaults, its setters chain, and build copies
 * the current values into a ClientConfig.
 */
package app.http;

/**
 * Content type and timeout of the requests that ApiClient sends.
 */
public class ClientConfig {
    public final String contentType;
    public final int timeout;

    private ClientConfig(Builder builder) {
        contentType = builder.contentType;
        timeout = builder.timeout;
    }

    public static class Builder {
        /**
         * The default when setContentType is not called.
         */
        private String contentType = "application/x-www-form-urlencoded";
        /**
         * In milliseconds; ApiClient uses it for both the connect and read timeouts.
         */
        private int timeout = 30000;

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public ClientConfig build() {
            return new ClientConfig(this);
        }
    }
}
