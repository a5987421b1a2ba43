/*
 * Checks whether a WebView page shows a loaded image by injecting JavaScript that redirects to a
 * callback URL, then tests URLs for the resulting markers. checkEmptyDOM sends the page to the
 * callback keyword followed by either the have-content or the no-content keyword.
 * isURLContainsCallback, isHaveContent and isNoContent then match a URL against those keywords.
 * The only state is the three keyword strings held on one shared instance.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.webkit.WebView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class DOMValidator {
    /**
     * This is the only instance; the private constructor keeps other code from creating more.
     */
    public static final DOMValidator INSTANCE = new DOMValidator();

    /** 遷移先URLに含まれるコールバック識別子 */
    private static String callbackKeyword = "adf_callback";

    /** 画像があると判断された時の遷移先のURL */
    private static String haveContentKeyword = "have_content";

    /** 画像がないと判断された時の遷移先のURL */
    private static String noContentKeyword = "no_content";

    private DOMValidator() {
    }

    public final String getCALLBACK() {
        return callbackKeyword;
    }

    public final String getHAVE_CONTENT() {
        return haveContentKeyword;
    }

    public final String getNO_CONTENT() {
        return noContentKeyword;
    }

    /**
     * CALLBACKが含まれているかどうか判断します。
     */
    public final boolean isURLContainsCallback(String url) {
        // Throws on a null url. The match is a case-sensitive substring test, so a URL with the
        // keyword anywhere in it counts.
        Intrinsics.checkParameterIsNotNull(url, "url");

        return StringsKt.contains(url, callbackKeyword, false);
    }

    /**
     * HAVE_CONTENTが含まれているかどうか判断します。
     */
    public final boolean isHaveContent(String url) {
        Intrinsics.checkParameterIsNotNull(url, "url");

        // Both result URLs share the callback prefix, so after isURLContainsCallback,
        // isHaveContent or isNoContent is what tells the outcome apart.
        return StringsKt.contains(url, haveContentKeyword, false);
    }

    /**
     * NO_CONTENTが含まれているかどうか判断します。
     */
    public final boolean isNoContent(String url) {
        Intrinsics.checkParameterIsNotNull(url, "url");

        return StringsKt.contains(url, noContentKeyword, false);
    }

    /**
     * WebViewにDOMが含まれているかどうかチェックする
     *
     * 画像があった時は"<HAVE_CONTENT_KEYWORD>"に遷移する
     * 画像がなかった時は"<NO_CONTENT_KEYWORD>"に遷移する
     */
    public final void checkEmptyDOM (WebView webView) {
        Intrinsics.checkParameterIsNotNull(webView, "webView");

        // trimIndent strips the common leading whitespace from the script before it is loaded. An
        // image counts only if naturalWidth × naturalHeight is above zero, so an image that failed
        // to load or isn't decoded yet (0 × 0) reads as no content. window.location.replace
        // navigates without adding a history entry.
        webView.loadUrl(
                StringsKt.trimIndent("javascript:(function() {\n\n"
                    + "            function notifyHaveContent() {\n"
                    + "                window.location.replace(\""
                    + callbackKeyword + "/" + haveContentKeyword + "\");\n"
                    + "            }\n\n"
                    + "            function notifyNoContent() {\n"
                    + "                window.location.replace(\""
                    + callbackKeyword + "/" + noContentKeyword + "\");\n"
                    + "            }\n\n"
                    + "            function checkImage(img) {\n"
                    + "                if (img.naturalWidth * img.naturalHeight > 0) {\n"
                    + "                    return true;\n"
                    + "                }\n"
                    + "                return false;\n"
                    + "            }\n\n"
                    + "            function checkAllImgs() {\n"
                    + "                for (var i=0; i<document.images.length; i++) {\n"
                    + "                    var img = document.images[i];\n"
                    + "                    return checkImage(img);\n"
                    + "                }\n"
                    + "                return false;\n"
                    + "            }\n\n"
                    + "            if (checkAllImgs()) {\n"
                    + "                window.location.replace(\"" + callbackKeyword
                                            + "/" + haveContentKeyword + "\");\n"
                    + "            } else {\n"
                    + "                window.location.replace(\"" + callbackKeyword
                                            + "/" + noContentKeyword + "\");\n"
                    + "            }\n"
                    + "        })()")
        );
    }
}
