/*
 * Holds an ad's HTML string, which getHtml returns.
 */
package ad.player.view;

public class AdContent {

    private String html;

    public String getUrl() {
        throw null;
    }

    public AdConfig.ContentType getContentType() {
        throw null;
    }

    public String getHtml() {
        return html;
    }
}
