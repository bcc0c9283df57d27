package common.core.tools.media;

import java.io.FileInputStream;
import java.io.IOException;

public class MediaChecker {

    /** True for a file that starts as an mp3 does: an ID3 tag or an MPEG audio frame. */
    public static boolean isPlayable(String path) {
        byte[] head = new byte[3];
        try (FileInputStream in = new FileInputStream(path)) {
            if (in.read(head) < 3) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        return (head[0] == 'I' && head[1] == 'D' && head[2] == '3') || ((head[0] & 0xFF) == 0xFF && (head[1] & 0xE0) == 0xE0);
    }
}
