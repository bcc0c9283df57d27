package common.naming.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ExportNameUtil {

    /** A work's name when it has none: "配音_" and the time. */
    public static String getDefaultName() {
        return "配音_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
    }
}
