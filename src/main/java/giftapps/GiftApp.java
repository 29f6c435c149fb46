package giftapps;

/**
 * A recommended app offered as a gift: its package, title, description and the shared fallback
 * description.
 */
public class GiftApp {
    private final String packageName;
    private final String title;
    private final String description;
    private final String defaultDescription;

    public GiftApp(String packageName, String title, String description, String defaultDescription) {
        this.packageName = packageName;
        this.title = title;
        this.description = description;
        this.defaultDescription = defaultDescription;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDefaultDescription() {
        return defaultDescription;
    }
}
