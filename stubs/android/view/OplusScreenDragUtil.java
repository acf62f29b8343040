// Stand-in for the vendor framework's one-hand (screen drag) mode state (android.view.OplusScreenDragUtil).
package android.view;

public final class OplusScreenDragUtil {
    private static volatile boolean sDragState;

    private OplusScreenDragUtil() {
    }

    public static boolean isDragState() {
        return sDragState;
    }

    public static void setDragState(boolean dragState) {
        sDragState = dragState;
    }
}
