/*
 * Null-safe emptiness checks: null text and zero-length text count as empty, as do null lists and
 * empty lists.
 */
package ad.util.core;

import java.util.List;

public class DisplayUtils {

    public static boolean isEmptyText(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmptyText(String text) {
        return !isEmptyText(text);
    }

    public static boolean isEmptyList(List<?> list) {
        return list == null || list.isEmpty();
    }
}
