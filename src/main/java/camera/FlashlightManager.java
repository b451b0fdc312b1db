/*
 * Looks up the flash service by reflection once, when the class loads. The hardware binder is
 * fetched from ServiceManager and turned into an interface through
 * IHardwareService.Stub.asInterface, and setFlashlightEnabled is then resolved on that interface.
 * The field order matters, because findSetFlashEnabled reads hardwareService, which must already
 * be set. Callers pass setFlashEnabledMethod and hardwareService to invoke, which turns every
 * failure into null.
 */
package camera;

import android.os.IBinder;

import java.lang.reflect.Method;

/**
 * Reaches the platform's hidden hardware service that switches the flash, where it exists;
 * otherwise both fields stay null.
 */
public final class FlashlightManager {
    public static final Object hardwareService = findHardwareService();
    public static final Method setFlashEnabledMethod = findSetFlashEnabled();

    private static Object findHardwareService() {
        try {
            Object binder = Class.forName("android.os.ServiceManager")
                    .getMethod("getService", String.class).invoke(null, "hardware");
            if (binder == null) return null;
            return Class.forName("android.os.IHardwareService$Stub")
                    .getMethod("asInterface", IBinder.class).invoke(null, binder);
        } catch (ReflectiveOperationException | RuntimeException ex) {
            return null;
        }
    }

    private static Method findSetFlashEnabled() {
        // Without the service there is nothing to call the method on, so the method is not looked
        // up.
        if (hardwareService == null) return null;
        try {
            return Class.forName("android.os.IHardwareService").getMethod("setFlashlightEnabled", boolean.class);
        } catch (ReflectiveOperationException | RuntimeException ex) {
            return null;
        }
    }

    /**
     * Calls method on instance; a missing method or a failed call gives null.
     */
    public static Object invoke(Method method, Object instance, Object... args) {
        if (method == null) return null;
        try {
            return method.invoke(instance, args);
        } catch (ReflectiveOperationException | RuntimeException ex) {
            return null;
        }
    }
}
