package toolkit.util.helper;

import java.util.UUID;

public class IdGenerator {

    /** A new unique id, usable in a file name. */
    public static String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
