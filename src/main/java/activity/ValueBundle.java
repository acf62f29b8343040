/*
 * Implements c_2 as two concurrent string-keyed maps, values and extras, which like any
 * ConcurrentHashMap reject null keys and values.
 */
package activity;

import com.heytap.epona.c_2;

import java.util.concurrent.ConcurrentHashMap;

public class ValueBundle implements c_2 {
    public final ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<>();

    public final ConcurrentHashMap<String, Object> extras = new ConcurrentHashMap<>();

}
