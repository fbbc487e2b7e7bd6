package shared.app.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Map helpers.
 */
public final class Maps {

    private Maps() {
    }

    /**
     * Returns a new, empty map that can be written to.
     */
    public static <K, V> Map<K, V> create() {
        return new HashMap<>();
    }
}
