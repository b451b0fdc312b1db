package u;

/**
 * Stand-in for a constant holder of the compatibility library (androidx.core), under the short
 * name the app calls. The flag is read by MainActivity.onCreate and not used further.
 */
public final class c_2 {
    public static int b = 0;
}
