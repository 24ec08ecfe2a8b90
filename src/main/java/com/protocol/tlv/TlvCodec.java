/*
 * Turns signal objects into framed tag-length-value bytes and back by reflection. encode numbers a
 * class's fields by their name-sorted position and writes each non-null value. decode reads the
 * header and looks the msgCode up in a map that register fills from each class's TlvMsg
 * annotation. It then builds a new instance, and decodeFields matches tags back to the same sorted
 * fields. readFrame cuts one frame off a stream for decode, and per-class field lists are cached,
 * so both directions see the same tag numbers.
 */
package com.protocol.tlv;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Wire format shared by both protocol versions, big-endian:
 * frame = int frameLength (these 4 bytes included) | byte msgType | int msgCode | long msgId | fields.
 * A field is byte tag | int length | value. Tags number the signal class's own fields sorted by
 * name, from 1. Values: String UTF-8, byte[] raw, byte 1 byte, int 4, long 8; a List is one field
 * per element; null fields are left out.
 */
public class TlvCodec {
    /**
     * 4-byte length + 1-byte type + 4-byte code + 8-byte id = 17.
     */
    public static final int HEADER_SIZE = 17;
    /**
     * Seeded with the load-time clock in ms; incrementAndGet gives each caller, on any thread, a
     * distinct id one above the last.
     */
    private static final AtomicLong msgIds = new AtomicLong(System.currentTimeMillis());
    private static final Map<Class<?>, Field[]> fieldCache = new ConcurrentHashMap<>();

    public static long nextMsgId() {
        return msgIds.incrementAndGet();
    }

    public static TlvMsg meta(Class<?> type) {
        return type.getAnnotation(TlvMsg.class);
    }

    private static Field[] fields(Class<?> type) {
        Field[] fields = fieldCache.get(type);
        if (fields == null) {
            List<Field> list = new ArrayList<>();
            // getDeclaredFields gives only the class's own fields, so inherited fields never get a
            // tag.
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                    field.setAccessible(true);
                    list.add(field);
                }
            }
            fields = list.toArray(new Field[0]);
            // Sorting by name fixes the tags: fields code, id and name get tags 1, 2 and 3. Adding
            // a field body shifts them to 2, 3 and 4, so both ends need the same field names.
            Arrays.sort(fields, new Comparator<Field>() {
                @Override
                public int compare(Field a, Field b) {
                    return a.getName().compareTo(b.getName());
                }
            });
            fieldCache.put(type, fields);
        }
        return fields;
    }

    /**
     * Adds each signal class under its msgCode.
     */
    public static <S> void register(Map<Integer, Class<? extends S>> types, List<Class<? extends S>> classes) {
        for (Class<? extends S> type : classes) {
            // A later class with the same msgCode replaces the earlier one.
            types.put(meta(type).value(), type);
        }
    }

    /**
     * The signal of a whole frame, its header values put into header (type, code, id); null for
     * bytes that are no whole frame or carry a code not in types.
     */
    public static <S> S decode(byte[] data, Map<Integer, Class<? extends S>> types, long[] header) {
        try {
            ByteBuffer in = ByteBuffer.wrap(data);
            // The limit is set to the frame length so bytes after the frame are ignored; a length
            // beyond the array throws, which yields null.
            in.limit(in.getInt());
            // header needs at least three slots. They are written before the code lookup, so they
            // are filled even when null comes back for an unknown code.
            header[0] = in.get();
            header[1] = in.getInt();
            header[2] = in.getLong();
            Class<? extends S> type = types.get((int) header[1]);
            if (type == null) {
                return null;
            }
            // newInstance needs an accessible no-argument constructor; any failure here or while
            // reading fields ends in null.
            S signal = type.newInstance();
            decodeFields(in, signal);
            return signal;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads one whole frame from a stream.
     */
    public static byte[] readFrame(DataInputStream in) throws IOException {
        int length = in.readInt();
        byte[] frame = new byte[length];
        // The length is written back into the first 4 bytes so the array is a whole frame that
        // decode can read.
        ByteBuffer.wrap(frame).putInt(length);
        in.readFully(frame, 4, length - 4);
        return frame;
    }

    public static byte[] encode(byte msgType, int msgCode, long msgId, Object signal) {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            Field[] fields = fields(signal.getClass());
            for (int i = 0; i < fields.length; i++) {
                // Field.get boxes primitives, so an int field of 0 is still written; only
                // reference fields can be null and left out.
                Object value = fields[i].get(signal);
                if (value instanceof List) {
                    // Each element gets the list field's tag; writeField skips null elements.
                    for (Object item : (List<?>) value) {
                        writeField(body, i + 1, item);
                    }
                } else {
                    writeField(body, i + 1, value);
                }
            }
            // Example: one String field "ab" makes a 7-byte body (1 tag + 4 length + 2 bytes), a
            // 24-byte frame, and a first int of 24.
            ByteBuffer frame = ByteBuffer.allocate(HEADER_SIZE + body.size());
            frame.putInt(HEADER_SIZE + body.size()).put(msgType).putInt(msgCode).putLong(msgId).put(body.toByteArray());
            return frame.array();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void writeField(ByteArrayOutputStream out, int tag, Object value) {
        byte[] bytes;
        if (value == null) {
            return;
        } else if (value instanceof String) {
            bytes = ((String) value).getBytes(StandardCharsets.UTF_8);
        } else if (value instanceof byte[]) {
            bytes = (byte[]) value;
        } else if (value instanceof Byte) {
            bytes = new byte[]{(Byte) value};
        } else if (value instanceof Integer) {
            bytes = ByteBuffer.allocate(4).putInt((Integer) value).array();
        } else if (value instanceof Long) {
            bytes = ByteBuffer.allocate(8).putLong((Long) value).array();
        } else {
            throw new IllegalArgumentException("unsupported tlv value " + value.getClass());
        }
        out.write(tag);
        out.write(ByteBuffer.allocate(4).putInt(bytes.length).array(), 0, 4);
        out.write(bytes, 0, bytes.length);
    }

    /**
     * Fills the signal's fields from the buffer, which stands just after the header. Unknown tags
     * are skipped.
     */
    @SuppressWarnings("unchecked")
    private static void decodeFields(ByteBuffer in, Object signal) throws IllegalAccessException {
        Field[] fields = fields(signal.getClass());
        while (in.remaining() >= 5) {
            int tag = in.get() & 0xff;
            byte[] bytes = new byte[in.getInt()];
            in.get(bytes);
            // The value is consumed before this check, so out-of-range tags are skipped without
            // losing the position of the next field.
            if (tag < 1 || tag > fields.length) {
                continue;
            }
            Field field = fields[tag - 1];
            Class<?> type = field.getType();
            if (type == String.class) {
                field.set(signal, new String(bytes, StandardCharsets.UTF_8));
            } else if (type == byte[].class) {
                field.set(signal, bytes);
            } else if (type == byte.class || type == Byte.class) {
                // An empty value makes bytes[0] throw, and an int or long value shorter than 4 or
                // 8 bytes underflows; decode then returns null.
                field.set(signal, bytes[0]);
            } else if (type == int.class || type == Integer.class) {
                field.set(signal, ByteBuffer.wrap(bytes).getInt());
            } else if (type == long.class || type == Long.class) {
                field.set(signal, ByteBuffer.wrap(bytes).getLong());
            } else if (List.class.isAssignableFrom(type)) {
                List<String> list = (List<String>) field.get(signal);
                if (list == null) {
                    list = new ArrayList<>();
                    field.set(signal, list);
                }
                list.add(new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }
}
