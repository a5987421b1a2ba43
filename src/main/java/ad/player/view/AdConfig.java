/*
 * Plain settings object that VideoAdView reads while it builds its child views, to decide which of
 * them exist. Size, closability, ad type and render type choose the layout; the video, image and
 * clickable data drive the timed overlays. VideoAdView's resize and setSize write new sizes back
 * into this same object, so whoever holds it sees the sizes of the last resize.
 */
package ad.player.view;

import java.io.File;

public class AdConfig {

    public static enum AdType {
        REWARD,
        INTERSTITIAL,
        NATIVE_AD,
        NATIVE_AD_FLEX,
    }

    public static enum RenderType {
        VIDEO,
        HTML,
    }

    public static enum ContentType {
        URL,
        HTML,
    }

    /**
     * Used with height as the LayoutParams size of VideoAdView, centred in its parent.
     */
    private int width;
    private int height;
    /**
     * When true, VideoAdView builds no player, close button, banner or mute icon, and start()
     * shows the end card at once.
     */
    private boolean closable;
    private AdType type;
    /**
     * HTML makes VideoAdView build an HtmlAdView instead of a player and skip the visibility
     * check.
     */
    private RenderType renderType = RenderType.VIDEO;
    private boolean autoPlay = true;
    private String html;
    /**
     * The end card is built only when this passes DisplayUtils.isNotEmpty.
     */
    private String url;
    /**
     * Gates only the mute icon in VideoAdView.
     */
    private boolean endCardEnabled = false;
    /**
     * Its delay and skippable flag control the close button and what skip() does next.
     */
    private VideoInfo videoData;
    /**
     * The image card and privacy card are built only when this has a non-empty name and a bitmap.
     */
    private ImageInfo imageData;
    private File videoFile;
    /**
     * Drives the banner and the clickable card; VideoAdView reveals neither unless isValid()
     * holds.
     */
    private ClickableCardData clickableData;
    private AdContent htmlData;

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setClosable(boolean closable) {
        this.closable = closable;
    }

    public void setType(AdType type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVideoData(VideoInfo videoData) {
        this.videoData = videoData;
    }

    public void setImageData(ImageInfo imageData) {
        this.imageData = imageData;
    }

    public void setVideoFile(File videoFile) {
        this.videoFile = videoFile;
    }

    public void setClickableData(ClickableCardData clickableData) {
        this.clickableData = clickableData;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public void setEndCardEnabled(boolean endCardEnabled) {
        this.endCardEnabled = endCardEnabled;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isClosable() {
        return closable;
    }

    public AdType getType() {
        return type;
    }

    public RenderType getRenderType() {
        return renderType;
    }

    public String getHtml() {
        return html;
    }

    public String getUrl() {
        return url;
    }

    public boolean isEndCardEnabled() {
        return endCardEnabled;
    }

    public VideoInfo getVideoData() {
        return videoData;
    }

    public ImageInfo getImageData() {
        return imageData;
    }

    public File getVideoFile() {
        return videoFile;
    }

    public ClickableCardData getClickableData() {
        return clickableData;
    }

    public AdContent getHtmlData() {
        return htmlData;
    }

}
