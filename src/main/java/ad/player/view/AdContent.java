package ad.player.view;

public class AdContent {

    public String getUrl() {
        throw null;
    }

    public AdConfig.ContentType getContentType() {
        throw null;
    }
}
