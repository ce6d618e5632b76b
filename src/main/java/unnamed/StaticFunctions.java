/*
 * Shared function objects. ENTRY_TO_STRING prints a preference entry as "  name = value", one
 * line of MutablePreferences's toString.
 */
package unnamed;

import java.util.Map;
import kotlin.jvm.functions.Function1;

public final class StaticFunctions {
    public static final Function1 ENTRY_TO_STRING = new Function1() {
        @Override
        public Object invoke(Object obj) {
            Map.Entry entry = (Map.Entry) obj;
            return "  " + ((PreferenceKey) entry.getKey()).name + " = " + entry.getValue();
        }
    };

    private StaticFunctions() {
    }
}
