/*
 * Stand-in for the desktop framework's so.swing.i18n.format.DateFormatProxy: formats dates with a
 * java.text.DateFormat.
 */
package so.swing.i18n.format;

import java.text.DateFormat;
import java.util.Date;

public class DateFormatProxy {

    private final DateFormat format;

    public DateFormatProxy(DateFormat format) {
        this.format = format;
    }

    /**
     * A DateFormat is not thread-safe, so it is locked while formatting.
     */
    public String format(Date date) {
        synchronized (format) {
            return format.format(date);
        }
    }
}
