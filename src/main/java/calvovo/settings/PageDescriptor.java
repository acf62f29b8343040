/*
 * An immutable record: the constructor sets the four public final fields and nothing changes them
 * afterwards. The resource ids are plain ints, taken as given with no check.
 */
package calvovo.settings;

/**
 * One settings page as the settings app indexes it: its rank, the preference XML whose rows are
 * searched, the fragment class (null for the page's own activity) and the icon shown with results.
 */
public class PageDescriptor {
    public final int rank;
    public final int xmlResId;
    public final String className;
    public final int iconResId;

    public PageDescriptor(int rank, int xmlResId, String className, int iconResId) {
        this.rank = rank;
        this.xmlResId = xmlResId;
        this.className = className;
        this.iconResId = iconResId;
    }
}
