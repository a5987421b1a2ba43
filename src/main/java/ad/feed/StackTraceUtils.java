/*
 * Renders an exception's full stack trace into a String by printing it to a PrintWriter over a
 * StringWriter and flushing before the text is read.
 */
package ad.feed;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StackTraceUtils
{
    public static String stackTraceOf(Exception e)
    {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        printWriter.flush();
        return writer.toString();
    }
}
