package viewsupport;

import java.lang.reflect.Field;

public final class ViewCompatConstants {
    /**
     * A reflected View field kept for compatibility lookups; none is needed on current platforms.
     */
    public static Field cachedField;
}
