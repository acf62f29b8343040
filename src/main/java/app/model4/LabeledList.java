/*
 * Bundles a label, a count and ListItem entries into one mutable value set by its constructor.
 */
package app.model4;

import java.util.List;

import popup.ListItem;

public class LabeledList {
    public String label;
    public int count;
    public List<ListItem> items;

    public LabeledList(String label, int count, List<ListItem> items) {
        this.label = label;
        this.count = count;
        this.items = items;
    }
}
