// Stand-in for the vendor framework's android.view.OplusWindowInfo (one visible window).
package android.view;

public class OplusWindowInfo {
    public String windowName;
    public String packageName;

    public OplusWindowInfo(String windowName, String packageName) {
        this.windowName = windowName;
        this.packageName = packageName;
    }
}
