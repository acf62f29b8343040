/*
 * Holds a text label and an integer count, exposed both as public fields and through getters.
 */
package app.model3;

public class ItemInfo {
    public String label;
    public int count;
    
    public ItemInfo() {
    }

    public String getLabel() {
        return this.label;
    }

    public int getCount() {
        return this.count;
    }
}
