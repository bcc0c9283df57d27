// Stand-in for the ffmpeg engine the app bundles: it runs Debian's ffmpeg binary with the same
// arguments and answers its exit code.
package standin;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FfmpegEngine {

    public static int execute(String... args) {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-hide_banner", "-loglevel", "error"));
        command.addAll(Arrays.asList(args));
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true)
                    .redirectOutput(new File(System.getProperty("java.io.tmpdir"), "ffmpeg-standin.log")).start();
            return process.waitFor();
        } catch (Exception e) {
            Log.e("FfmpegEngine", "ffmpeg failed", e);
            return -1;
        }
    }
}
