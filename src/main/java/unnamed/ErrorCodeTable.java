/*
 * Builds, once at class load, a fixed map from each ErrorCode to an ErrorFactory built with a code
 * number. The map is a LinkedHashMap, so iteration follows the order in which the pairs are
 * listed.
 */
package unnamed;

import java.util.LinkedHashMap;

public abstract class ErrorCodeTable {
    public static final LinkedHashMap codeTable;

    static {
        KeyValuePair[] pairs = new KeyValuePair[]{
                new KeyValuePair(ErrorCode.UNKNOWN_ERR, new ErrorFactory(26)),
                new KeyValuePair(ErrorCode.ABORT_ERR, new ErrorFactory(0)),
                new KeyValuePair(ErrorCode.ATTESTATION_NOT_PRIVATE_ERR, new ErrorFactory(16)),
                new KeyValuePair(ErrorCode.CONSTRAINT_ERR, new ErrorFactory(1)),
                new KeyValuePair(ErrorCode.DATA_ERR, new ErrorFactory(3)),
                new KeyValuePair(ErrorCode.INVALID_STATE_ERR, new ErrorFactory(10)),
                new KeyValuePair(ErrorCode.ENCODING_ERR, new ErrorFactory(4)),
                new KeyValuePair(ErrorCode.NETWORK_ERR, new ErrorFactory(12)),
                new KeyValuePair(ErrorCode.NOT_ALLOWED_ERR, new ErrorFactory(14)),
                new KeyValuePair(ErrorCode.NOT_SUPPORTED_ERR, new ErrorFactory(17)),
                new KeyValuePair(ErrorCode.SECURITY_ERR, new ErrorFactory(22)),
                new KeyValuePair(ErrorCode.TIMEOUT_ERR, new ErrorFactory(24))};
        // The capacity comes from MapBuilder.mapCapacity for the 12 pairs above. If an entry is
        // added to the array, this count must change with it.
        LinkedHashMap map = new LinkedHashMap<>(MapBuilder.mapCapacity(12));
        // The keys in the array are all different, so each pair adds one entry.
        MapBuilder.putAll(map, pairs);
        codeTable = map;
    }
}
