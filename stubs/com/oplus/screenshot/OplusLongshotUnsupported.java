// Stand-in for the vendor framework's marker interface for views that long screenshots skip.
package com.oplus.screenshot;

public interface OplusLongshotUnsupported {
}
