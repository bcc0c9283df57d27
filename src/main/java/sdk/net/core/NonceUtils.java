package sdk.net.core;

import java.util.UUID;

public class NonceUtils {

    /** A value used once per request: the time and a random part. */
    public static String getNonce() {
        return System.currentTimeMillis() + UUID.randomUUID().toString().substring(0, 8);
    }
}
