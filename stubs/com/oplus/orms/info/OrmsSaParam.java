// Stand-in for the vendor resource-scheduling service's scene-action parameter (com.oplus.orms.info.OrmsSaParam).
package com.oplus.orms.info;

public class OrmsSaParam {
    public final String scene;
    public final String action;
    public final int timeout;

    public OrmsSaParam(String scene, String action, int timeout) {
        this.scene = scene;
        this.action = action;
        this.timeout = timeout;
    }
}
