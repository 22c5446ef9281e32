// Replacement backend for tests and local runs (stand-in for the real server, which can't be had here).
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * One backend endpoint, registered in {@link StubServer#routes()} under its path without ".php".
 * q: URL-decoded query parameters (a missing key reads as ""); body: the request body as UTF-8 text
 * ("" for GET; the app's POST bodies are text/plain JSON); req: headers, multipart parts, base URL.
 * Return a String (JSON, status 200), a byte[] (image/jpeg, 200) or a {@link Reply} (any status).
 * Handlers run while holding the lock of the server's {@link Data}.
 */
@FunctionalInterface
public interface Endpoint {
    Object handle(Map<String, String> q, String body, Req req) throws Exception;

    /** A reply with an explicit status and content type. */
    final class Reply {
        public final int status;
        public final String type;
        public final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(int status, String json) {
            return new Reply(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }
}
