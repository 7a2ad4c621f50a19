/*
 * Immutable record of one promoted app: its display name, its icon string (possibly empty) and its
 * link.
 */
package model;

/**
 * One promoted app of an app-link list: an entry of its "data" array.
 */
public class AppItem {
    public final String name;
    public final String icon;
    public final String link;

    public AppItem(String name, String icon, String link) {
        this.name = name;
        this.icon = icon;
        this.link = link;
    }
}
