/*
 * Static helpers over Android and java.util: the application's meta-data bundle, whole-string
 * regex matching and the default locale's country.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Locale;

class Util {

    /** The application's meta-data, or null when there is none. */
    static Bundle getBundle(Context context) {
        try {
            // A missing package returns null just like absent meta-data, so callers can't tell the
            // two apart.
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** True when the whole string matches; null never matches. */
    static boolean matchesRegex(String text, String regex) {
        // String.matches anchors the pattern, e.g. "ab" against "a" is false; an invalid regex
        // throws PatternSyntaxException.
        return text != null && text.matches(regex);
    }

    static String getCurrentCountryCode() {
        // Read on each call, so it follows a change of the default locale; it is empty when the
        // locale has no country.
        return Locale.getDefault().getCountry();
    }
}
