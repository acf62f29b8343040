/*
 * Styleable attribute array with index constants; each index selects an entry of COUIRecyclerView.
 */
package app.recycler;

public final class RecyclerViewStyleable {

    public static int COUIRecyclerView_couiScrollbarSize = 1;
    public static int COUIRecyclerView_couiScrollbarThumbVertical = 2;
    public static int COUIRecyclerView_couiScrollbars = 3;
    /**
     * Having no initializer, this index defaults to 0.
     */
    public static int COUIRecyclerView_couiRecyclerViewEnableVibrator;
    public static int[] COUIRecyclerView = {2130969266, 2130969294, 2130969295, 2130969296};
}
