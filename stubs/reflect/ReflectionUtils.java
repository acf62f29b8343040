package reflect;

// Stand-in for the vendor compat library's cast helper: the object as the given type, or null
// when it is not of that type. On the device Intent extends OplusBaseIntent; here an Intent cast to
// it comes back as the OplusBaseIntent stand-in over that intent.
public class ReflectionUtils {
    public static <T> T castTo(Class<T> type, Object object) {
        if (type == android.content.OplusBaseIntent.class && object instanceof android.content.Intent) {
            return type.cast(new android.content.OplusBaseIntent((android.content.Intent) object));
        }
        return type.isInstance(object) ? type.cast(object) : null;
    }
}
