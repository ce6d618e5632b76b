/*
 * Stand-in for the Flutter engine's standard method codec (the engine is not served): the binary
 * format that platform channels carry between the Dart side and this code. Values are written as a
 * type byte and a body: null, true, false, 32- and 64-bit integers, doubles, UTF-8 strings, byte
 * arrays, int and double arrays, lists and maps, sizes in one, three or five bytes, doubles and
 * typed arrays aligned to their element size. A call is the method name then the arguments; a
 * success envelope is 0 then the value; an error envelope is 1 then code, message and details.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DefaultMethodCodec implements MethodCodec {

    public static final DefaultMethodCodec INSTANCE = new DefaultMethodCodec();

    private static final byte NULL = 0, TRUE = 1, FALSE = 2, INT = 3, LONG = 4, DOUBLE = 6, STRING = 7,
            BYTES = 8, INT_ARRAY = 9, LONG_ARRAY = 10, DOUBLE_ARRAY = 11, LIST = 12, MAP = 13, FLOAT_ARRAY = 14;

    private DefaultMethodCodec() {
    }

    @Override
    public ByteBuffer encodeMethodCall(MethodCall methodCall) {
        Writer out = new Writer();
        out.value(methodCall.method);
        out.value(methodCall.arguments);
        return out.buffer();
    }

    @Override
    public MethodCall decodeMethodCall(ByteBuffer message) {
        message.order(ByteOrder.nativeOrder());
        Object method = readValue(message);
        Object arguments = readValue(message);
        if (method instanceof String && !message.hasRemaining()) {
            return new MethodCall(arguments, (String) method);
        }
        throw new IllegalArgumentException("Method call corrupted");
    }

    @Override
    public ByteBuffer encodeSuccessEnvelope(Object result) {
        Writer out = new Writer();
        out.write(0);
        out.value(result);
        return out.buffer();
    }

    @Override
    public ByteBuffer encodeErrorEnvelope(String errorCode, String errorMessage, Object errorDetails) {
        Writer out = new Writer();
        out.write(1);
        out.value(errorCode);
        out.value(errorMessage);
        out.value(errorDetails);
        return out.buffer();
    }

    @Override
    public ByteBuffer encodeErrorWithStacktrace(String errorCode, String errorMessage) {
        // Unlike Flutter's StandardMethodCodec, whose stacktrace variant writes the error details
        // and then the stacktrace as a fourth value, this stub takes neither: the envelope holds
        // only the code, the message and a null for the details.
        return encodeErrorEnvelope(errorCode, errorMessage, null);
    }

    @Override
    public Object decodeEnvelope(ByteBuffer envelope) {
        envelope.order(ByteOrder.nativeOrder());
        byte flag = envelope.get();
        if (flag == 0) {
            Object result = readValue(envelope);
            if (!envelope.hasRemaining()) {
                return result;
            }
        } else if (flag == 1) {
            Object code = readValue(envelope);
            Object message = readValue(envelope);
            Object details = readValue(envelope);
            if (code instanceof String && (message == null || message instanceof String) && !envelope.hasRemaining()) {
                throw new PlatformCallError((String) code, (String) message, details);
            }
        }
        throw new IllegalArgumentException("Envelope corrupted");
    }

    private static int readSize(ByteBuffer in) {
        int value = in.get() & 0xff;
        if (value < 254) {
            return value;
        } else if (value == 254) {
            return in.getChar();
        }
        return in.getInt();
    }

    private static void align(ByteBuffer in, int alignment) {
        int mod = in.position() % alignment;
        if (mod != 0) {
            in.position(in.position() + alignment - mod);
        }
    }

    private static Object readValue(ByteBuffer in) {
        byte type = in.get();
        switch (type) {
            case NULL:
                return null;
            case TRUE:
                return Boolean.TRUE;
            case FALSE:
                return Boolean.FALSE;
            case INT:
                return in.getInt();
            case LONG:
                return in.getLong();
            case DOUBLE:
                align(in, 8);
                return in.getDouble();
            case STRING: {
                byte[] bytes = new byte[readSize(in)];
                in.get(bytes);
                return new String(bytes, StandardCharsets.UTF_8);
            }
            case BYTES: {
                byte[] bytes = new byte[readSize(in)];
                in.get(bytes);
                return bytes;
            }
            case INT_ARRAY: {
                int[] values = new int[readSize(in)];
                align(in, 4);
                in.asIntBuffer().get(values);
                in.position(in.position() + 4 * values.length);
                return values;
            }
            case LONG_ARRAY: {
                long[] values = new long[readSize(in)];
                align(in, 8);
                in.asLongBuffer().get(values);
                in.position(in.position() + 8 * values.length);
                return values;
            }
            case DOUBLE_ARRAY: {
                double[] values = new double[readSize(in)];
                align(in, 8);
                in.asDoubleBuffer().get(values);
                in.position(in.position() + 8 * values.length);
                return values;
            }
            case FLOAT_ARRAY: {
                float[] values = new float[readSize(in)];
                align(in, 4);
                in.asFloatBuffer().get(values);
                in.position(in.position() + 4 * values.length);
                return values;
            }
            case LIST: {
                int size = readSize(in);
                List<Object> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    list.add(readValue(in));
                }
                return list;
            }
            case MAP: {
                int size = readSize(in);
                Map<Object, Object> map = new HashMap<>();
                for (int i = 0; i < size; i++) {
                    Object key = readValue(in);
                    map.put(key, readValue(in));
                }
                return map;
            }
            default:
                // Type byte 5 is rejected here as corrupted, unlike Flutter's
                // StandardMessageCodec, which reads it as a BigInteger spelled in hexadecimal
                // characters; this stub has no tag for it at all.
                throw new IllegalArgumentException("Message corrupted");
        }
    }

    /** Writes values in the native byte order, as the engine's buffers are. */
    private static final class Writer extends ByteArrayOutputStream {
        private final boolean little = ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN;

        ByteBuffer buffer() {
            ByteBuffer buffer = ByteBuffer.allocateDirect(size());
            buffer.put(buf, 0, size());
            buffer.flip();
            return buffer;
        }

        private void number(long value, int bytes) {
            for (int i = 0; i < bytes; i++) {
                int shift = little ? 8 * i : 8 * (bytes - 1 - i);
                write((int) (value >>> shift) & 0xff);
            }
        }

        private void size(int value) {
            if (value < 254) {
                write(value);
            } else if (value <= 0xffff) {
                write(254);
                number(value, 2);
            } else {
                write(255);
                number(value, 4);
            }
        }

        private void align(int alignment) {
            int mod = size() % alignment;
            if (mod != 0) {
                for (int i = 0; i < alignment - mod; i++) {
                    write(0);
                }
            }
        }

        void value(Object value) {
            if (value == null) {
                write(NULL);
            } else if (value instanceof Boolean) {
                write((Boolean) value ? TRUE : FALSE);
            } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
                write(INT);
                number(((Number) value).intValue(), 4);
            } else if (value instanceof Long) {
                write(LONG);
                number((Long) value, 8);
            } else if (value instanceof Float || value instanceof Double) {
                write(DOUBLE);
                align(8);
                number(Double.doubleToLongBits(((Number) value).doubleValue()), 8);
            } else if (value instanceof CharSequence) {
                byte[] bytes = value.toString().getBytes(StandardCharsets.UTF_8);
                write(STRING);
                size(bytes.length);
                write(bytes, 0, bytes.length);
            } else if (value instanceof byte[]) {
                byte[] bytes = (byte[]) value;
                write(BYTES);
                size(bytes.length);
                write(bytes, 0, bytes.length);
            } else if (value instanceof int[]) {
                int[] values = (int[]) value;
                write(INT_ARRAY);
                size(values.length);
                align(4);
                for (int v : values) {
                    number(v, 4);
                }
            } else if (value instanceof long[]) {
                long[] values = (long[]) value;
                write(LONG_ARRAY);
                size(values.length);
                align(8);
                for (long v : values) {
                    number(v, 8);
                }
            } else if (value instanceof double[]) {
                double[] values = (double[]) value;
                write(DOUBLE_ARRAY);
                size(values.length);
                align(8);
                for (double v : values) {
                    number(Double.doubleToLongBits(v), 8);
                }
            } else if (value instanceof float[]) {
                float[] values = (float[]) value;
                write(FLOAT_ARRAY);
                size(values.length);
                align(4);
                for (float v : values) {
                    number(Float.floatToIntBits(v), 4);
                }
            } else if (value instanceof List) {
                List<?> list = (List<?>) value;
                write(LIST);
                size(list.size());
                for (Object item : list) {
                    value(item);
                }
            } else if (value instanceof Map) {
                Map<?, ?> map = (Map<?, ?>) value;
                write(MAP);
                size(map.size());
                for (Map.Entry<?, ?> entry : map.entrySet()) {
                    value(entry.getKey());
                    value(entry.getValue());
                }
            } else {
                // A BigInteger ends up here and throws, unlike Flutter's StandardMessageCodec,
                // which writes it under type 5 as its hexadecimal string.
                throw new IllegalArgumentException("Unsupported value: '" + value + "' of type '" + value.getClass() + "'");
            }
        }
    }
}
