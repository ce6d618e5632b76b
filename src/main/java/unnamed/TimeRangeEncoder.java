/*
 * Writes a TimeRange as two fields through an ObjectEncoderContext, startMs and then endMs.
 */
package unnamed;

import com.google.android.datatransport.runtime.firebase.transport.TimeWindow;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.proto.AtProtobuf;

import java.io.IOException;

public final class TimeRangeEncoder implements ObjectEncoder {

    public static final TimeRangeEncoder INSTANCE = new TimeRangeEncoder();

    /**
     * Each descriptor holds a Protobuf property with its tag: 1 for startMs and 2 for endMs.
     */
    public static final FieldDescriptor startMsField =
        FieldDescriptor.builder("startMs").withProperty(
            new AtProtobuf().tag(1).build()
        ).build();

    public static final FieldDescriptor endMsField =
        FieldDescriptor.builder("endMs").withProperty(
            new AtProtobuf().tag(2).build()
        ).build();

    @Override
    public final void encode(Object value, Object context) throws IOException {
        // The value and context are cast without checks, so other types throw ClassCastException.
        TimeWindow segment = (TimeWindow) value;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
        objectEncoderContext.add(startMsField, segment.getStartMs());
        objectEncoderContext.add(endMsField, segment.getEndMs());
    }
}
