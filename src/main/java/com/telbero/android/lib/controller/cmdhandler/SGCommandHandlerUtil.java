package com.telbero.android.lib.controller.cmdhandler;

import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Version names and the parameter checks of the command handlers.
 */
public class SGCommandHandlerUtil {

    private static final String TAG = "SGCommandHandlerUtil";

    /** The Java type of the values that each spec class stands for. */
    private static final Map<Class<?>, Class<?>> TYPES = new HashMap<Class<?>, Class<?>>();

    static {
        // Both dictionary tags stand for Map. A tag class not listed here never matches any value.
        TYPES.put(__NSCFString.class, String.class);
        TYPES.put(__NSCFNumber.class, Number.class);
        TYPES.put(__NSCFBoolean.class, Boolean.class);
        TYPES.put(__NSArrayM.class, List.class);
        TYPES.put(__NSCFDictionary.class, Map.class);
        TYPES.put(__NSDictionaryM.class, Map.class);
    }

    /** "1.2" -> "1_2"; null for null. */
    public static String createLocalVersionString(String version) {
        // The version is trimmed first: " 1.2 " -> "1_2", and "1.2.3" -> "1_2_3".
        return version == null ? null : version.trim().replace('.', '_');
    }

    /** Spec of a command collection; "ver" and "cmds" are required, "serial" is optional. */
    public static Object getCommandCollectionSpecification() {
        Map<String, Object> spec = new HashMap<String, Object>();
        spec.put("ver", __NSCFString.class);
        spec.put("cmds", __NSArrayM.class);
        // serial is typed as a number, so a serial given as a string fails the check when it is
        // present.
        spec.put("serial", __NSCFNumber.class);
        return spec;
    }

    /**
     * A TypeToken spec (1.0) only needs a map. A Map spec (1.1, 1.2) gives each parameter's type
     * class, or an Object[] of allowed ones; absent parameters pass, except the required keys of
     * a command collection (name "").
     */
    public static boolean isValidBySpecification(Map<String, Object> map, Object spec, String name) {
        // A null map or a spec of any other type fails at once. A TypeToken spec checks nothing
        // beyond the map being non-null.
        boolean valid = map != null && (spec instanceof TypeToken || spec instanceof Map);
        if (valid && spec instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) spec).entrySet()) {
                Object value = map.get(e.getKey());
                if (value == null) {
                    // only a command collection (name "") has required keys: all but "serial"
                    valid &= !name.isEmpty() || "serial".equals(e.getKey());
                } else if (e.getValue() instanceof Object[]) {
                    boolean any = false;
                    for (Object type : (Object[]) e.getValue()) {
                        // The value passes if it matches any one of the allowed types.
                        any |= matches(type, value);
                    }
                    valid &= any;
                } else {
                    // With &=, every key is still checked after a failure; the result is the same
                    // as stopping early.
                    valid &= matches(e.getValue(), value);
                }
            }
        }
        if (!valid) {
            Log.w(TAG, name + " is not valid");
        }
        return valid;
    }

    private static boolean matches(Object specType, Object value) {
        // A spec value that is not a listed tag class yields null here, so that parameter fails
        // whenever it is present.
        Class<?> type = TYPES.get(specType);
        return type != null && type.isInstance(value);
    }
}
