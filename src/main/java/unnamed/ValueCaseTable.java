/*
 * Maps each value case of a stored preference (by the enum's ordinal) to the branch number that
 * reading preferences switches on: 1 boolean, 2 float, 3 double, 4 integer, 5 long, 6 string,
 * 7 string set, 8 bytes, 9 value not set.
 */
package unnamed;

import androidx.datastore.preferences.PreferencesProto;

public final class ValueCaseTable {
    public static final int[] CASE_INDEX = new int[PreferencesProto.Value.ValueCase.values().length];

    static {
        for (PreferencesProto.Value.ValueCase valueCase : PreferencesProto.Value.ValueCase.values()) {
            int index;
            switch (valueCase.name()) {
                case "BOOLEAN": index = 1; break;
                case "FLOAT": index = 2; break;
                case "DOUBLE": index = 3; break;
                case "INTEGER": index = 4; break;
                case "LONG": index = 5; break;
                case "STRING": index = 6; break;
                case "STRING_SET": index = 7; break;
                case "BYTES": index = 8; break;
                case "VALUE_NOT_SET": index = 9; break;
                default: index = 0; break;
            }
            CASE_INDEX[valueCase.ordinal()] = index;
        }
    }

    private ValueCaseTable() {
    }
}
