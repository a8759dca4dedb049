/*
 * Stand-in for the JCE output stream of Tencent's JCE/WUP library (not served): writes tagged
 * values (numbers, strings, byte arrays, lists, maps, structs) in a compact tag/type layout.
 */
package com.qq.jce;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Map;

/**
 * Appends each tagged value to an in-memory buffer; write(Object) picks an overload by runtime
 * type, so lists, maps and structs recurse through it.
 */
public class JceOutputStream {

    static final int INT1 = 0, INT2 = 1, INT4 = 2, INT8 = 3, FLOAT = 4, DOUBLE = 5, STRING1 = 6,
            STRING4 = 7, MAP = 8, LIST = 9, STRUCT_BEGIN = 10, STRUCT_END = 11, ZERO = 12, SIMPLE_LIST = 13;

    private final ByteArrayOutputStream mOut = new ByteArrayOutputStream();
    private String mEncoding = "UTF-8";

    public void setServerEncoding(String encoding) {
        mEncoding = encoding;
    }

    public byte[] toByteArray() {
        return mOut.toByteArray();
    }

    void writeHead(int type, int tag) {
        if (tag < 15) {
            mOut.write((tag << 4) | type);
        } else {
            // A tag of 256 or more is cut to its low byte here, where the library throws an encode
            // exception.
            mOut.write(0xF0 | type);
            mOut.write(tag);
        }
    }

    private void writeBytes(long v, int n) {
        for (int i = n - 1; i >= 0; i--) {
            mOut.write((int) (v >>> (i * 8)) & 0xFF);
        }
    }

    public void write(long v, int tag) {
        if (v == 0) {
            writeHead(ZERO, tag);
        } else if (v >= Byte.MIN_VALUE && v <= Byte.MAX_VALUE) {
            writeHead(INT1, tag);
            writeBytes(v, 1);
        } else if (v >= Short.MIN_VALUE && v <= Short.MAX_VALUE) {
            writeHead(INT2, tag);
            writeBytes(v, 2);
        } else if (v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE) {
            writeHead(INT4, tag);
            writeBytes(v, 4);
        } else {
            writeHead(INT8, tag);
            writeBytes(v, 8);
        }
    }

    public void write(float v, int tag) {
        writeHead(FLOAT, tag);
        writeBytes(Float.floatToIntBits(v), 4);
    }

    public void write(double v, int tag) {
        writeHead(DOUBLE, tag);
        writeBytes(Double.doubleToLongBits(v), 8);
    }

    public void write(String s, int tag) {
        byte[] b;
        try {
            b = s.getBytes(mEncoding);
        } catch (UnsupportedEncodingException e) {
            b = s.getBytes();
        }
        if (b.length < 256) {
            writeHead(STRING1, tag);
            writeBytes(b.length, 1);
        } else {
            writeHead(STRING4, tag);
            writeBytes(b.length, 4);
        }
        mOut.write(b, 0, b.length);
    }

    public void write(byte[] b, int tag) {
        writeHead(SIMPLE_LIST, tag);
        writeHead(INT1, 0);
        write(b.length, 0);
        mOut.write(b, 0, b.length);
    }

    public void write(Collection<?> list, int tag) {
        writeHead(LIST, tag);
        write(list.size(), 0);
        for (Object o : list) {
            write(o, 0);
        }
    }

    public void write(Map<?, ?> map, int tag) {
        writeHead(MAP, tag);
        write(map.size(), 0);
        for (Map.Entry<?, ?> e : map.entrySet()) {
            write(e.getKey(), 0);
            write(e.getValue(), 1);
        }
    }

    public void write(JceStruct struct, int tag) {
        writeHead(STRUCT_BEGIN, tag);
        struct.writeTo(this);
        writeHead(STRUCT_END, 0);
    }

    public void write(Object o, int tag) {
        if (o instanceof Boolean) {
            write(((Boolean) o).booleanValue() ? 1 : 0, tag);
        } else if (o instanceof Float) {
            write(((Float) o).floatValue(), tag);
        } else if (o instanceof Double) {
            write(((Double) o).doubleValue(), tag);
        } else if (o instanceof Number) {
            write(((Number) o).longValue(), tag);
        } else if (o instanceof Character) {
            write((long) ((Character) o).charValue(), tag);
        } else if (o instanceof String) {
            write((String) o, tag);
        } else if (o instanceof byte[]) {
            write((byte[]) o, tag);
        } else if (o instanceof Collection) {
            write((Collection<?>) o, tag);
        } else if (o instanceof Map) {
            write((Map<?, ?>) o, tag);
        } else if (o instanceof JceStruct) {
            write((JceStruct) o, tag);
        } else {
            // Primitive arrays other than byte[], and Object[] arrays, end up here, though the
            // library writes them; the library also throws its own encode exception rather than
            // IllegalArgumentException.
            throw new IllegalArgumentException("jce cannot write " + (o == null ? "null" : o.getClass()));
        }
    }
}
