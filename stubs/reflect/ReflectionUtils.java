package reflect;

// Stand-in for the vendor compat library's cast helper: the object as the given type, or null
// when it is not of that type.
public class ReflectionUtils {
    public static <T> T castTo(Class<T> type, Object object) {
        return type.isInstance(object) ? type.cast(object) : null;
    }
}
