/*
 * Writes a TimeRange as two fields through an ObjectEncoderContext, startMs and then endMs.
 */
package unnamed;

import java.io.IOException;

public final class TimeRangeEncoder implements ObjectEncoder {

    public static final TimeRangeEncoder INSTANCE = new TimeRangeEncoder();

    /**
     * Each descriptor holds a property map built on TimeRangeSegment.class with an IntAnnotation
     * tag: 1 for startMs and 2 for endMs.
     */
    public static final FieldDescriptor startMsField =
        new FieldDescriptor("startMs", EncodingUtils.toUnmodifiable(
            EncodingUtils.newPropertyMap(TimeRangeSegment.class, new IntAnnotation(1))
        ));

    public static final FieldDescriptor endMsField =
        new FieldDescriptor("endMs", EncodingUtils.toUnmodifiable(
            EncodingUtils.newPropertyMap(TimeRangeSegment.class, new IntAnnotation(2))
        ));

    @Override
    public final void encode(Object value, Object context) throws IOException {
        // The value and context are cast without checks, so other types throw ClassCastException.
        TimeRange segment = (TimeRange) value;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
        objectEncoderContext.add(startMsField, segment.startMs);
        objectEncoderContext.add(endMsField, segment.endMs);
    }
}
