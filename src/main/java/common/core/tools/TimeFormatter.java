/*
 * Renders seconds as 分/秒 text; minutes aren't split into hours, so 3600 gives "60分0秒".
 */
package common.core.tools;

public class TimeFormatter {

    /** 75 gives "1分15秒", 40 gives "40秒". */
    public static String format(int seconds) {
        return seconds >= 60 ? seconds / 60 + "分" + seconds % 60 + "秒" : seconds + "秒";
    }
}
