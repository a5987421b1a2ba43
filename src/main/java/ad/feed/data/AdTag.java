/*
 * Wraps a campaign's tag name; the package-private constructor means only ad.feed.data code, such
 * as Campaign, creates tags.
 */
package ad.feed.data;

public class AdTag {

    private final String name;

    AdTag(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
