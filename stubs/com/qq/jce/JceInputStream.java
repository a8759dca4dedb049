/*
 * Stand-in for the JCE input stream of Tencent's JCE/WUP library (not served): reads what
 * JceOutputStream wrote, by tag, into the Java type asked for; unknown tags are skipped.
 */
package com.qq.jce;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JceInputStream {

    private final byte[] mBuf;
    private int mPos;
    private String mEncoding = "UTF-8";

    public JceInputStream(byte[] buf) {
        mBuf = buf;
    }

    public void setServerEncoding(String encoding) {
        mEncoding = encoding;
    }

    private int headType;
    private int headTag;

    /** Reads the head at the current position; returns its length. */
    private int peekHead(int pos) {
        int b = mBuf[pos] & 0xFF;
        headType = b & 0x0F;
        headTag = b >> 4;
        if (headTag == 15) {
            headTag = mBuf[pos + 1] & 0xFF;
            return 2;
        }
        return 1;
    }

    private long readBytes(int n) {
        long v = 0;
        for (int i = 0; i < n; i++) {
            v = (v << 8) | (mBuf[mPos++] & 0xFF);
        }
        return v;
    }

    /** Moves to the field with the tag, past its head; false when the struct holds no such tag. */
    private boolean skipToTag(int tag) {
        while (mPos < mBuf.length) {
            int len = peekHead(mPos);
            if (headType == JceOutputStream.STRUCT_END || headTag > tag) {
                return false;
            }
            mPos += len;
            if (headTag == tag) {
                return true;
            }
            skipField(headType);
        }
        return false;
    }

    private void skipField(int type) {
        switch (type) {
            case JceOutputStream.ZERO:
                break;
            case JceOutputStream.INT1:
                mPos += 1;
                break;
            case JceOutputStream.INT2:
                mPos += 2;
                break;
            case JceOutputStream.INT4:
            case JceOutputStream.FLOAT:
                mPos += 4;
                break;
            case JceOutputStream.INT8:
            case JceOutputStream.DOUBLE:
                mPos += 8;
                break;
            case JceOutputStream.STRING1:
                mPos += 1 + (mBuf[mPos] & 0xFF);
                break;
            case JceOutputStream.STRING4:
                int n = (int) readBytes(4);
                mPos += n;
                break;
            case JceOutputStream.LIST: {
                int count = (int) readNumber(0);
                for (int i = 0; i < count; i++) {
                    mPos += peekHead(mPos);
                    skipField(headType);
                }
                break;
            }
            case JceOutputStream.MAP: {
                int count = (int) readNumber(0);
                for (int i = 0; i < count * 2; i++) {
                    mPos += peekHead(mPos);
                    skipField(headType);
                }
                break;
            }
            case JceOutputStream.SIMPLE_LIST: {
                mPos += peekHead(mPos);
                int count = (int) readNumber(0);
                mPos += count;
                break;
            }
            case JceOutputStream.STRUCT_BEGIN:
                skipToStructEnd();
                break;
            default:
                throw new IllegalStateException("jce: bad type " + type + " at " + mPos);
        }
    }

    private void skipToStructEnd() {
        while (true) {
            mPos += peekHead(mPos);
            if (headType == JceOutputStream.STRUCT_END) {
                return;
            }
            skipField(headType);
        }
    }

    private long readNumber(int tag) {
        if (!skipToTag(tag)) {
            throw new IllegalStateException("jce: count missing");
        }
        return readNumberBody(headType);
    }

    private long readNumberBody(int type) {
        switch (type) {
            case JceOutputStream.ZERO:
                return 0;
            case JceOutputStream.INT1:
                return (byte) readBytes(1);
            case JceOutputStream.INT2:
                return (short) readBytes(2);
            case JceOutputStream.INT4:
                return (int) readBytes(4);
            case JceOutputStream.INT8:
                return readBytes(8);
            default:
                throw new IllegalStateException("jce: number expected, type " + type);
        }
    }

    /** Reads the value under the tag as the given type, or null when the tag is absent. */
    public Object read(Type type, int tag) {
        // Absence gives null here. The library's typed read methods instead take a default value
        // and an isRequire flag, and throw when a required tag is missing.
        if (!skipToTag(tag)) {
            return null;
        }
        return readBody(type, headType);
    }

    private Object readBody(Type type, int wireType) {
        Class<?> raw = type instanceof ParameterizedType
                ? (Class<?>) ((ParameterizedType) type).getRawType() : (Class<?>) type;
        if (wireType == JceOutputStream.FLOAT || wireType == JceOutputStream.DOUBLE) {
            double d = wireType == JceOutputStream.FLOAT ? Float.intBitsToFloat((int) readBytes(4))
                    : Double.longBitsToDouble(readBytes(8));
            if (raw == float.class || raw == Float.class) {
                return Float.valueOf((float) d);
            }
            return Double.valueOf(d);
        }
        if (wireType == JceOutputStream.STRING1 || wireType == JceOutputStream.STRING4) {
            int len = (int) readBytes(wireType == JceOutputStream.STRING1 ? 1 : 4);
            String s;
            try {
                s = new String(mBuf, mPos, len, mEncoding);
            } catch (UnsupportedEncodingException e) {
                s = new String(mBuf, mPos, len);
            }
            mPos += len;
            return s;
        }
        if (wireType == JceOutputStream.SIMPLE_LIST) {
            mPos += peekHead(mPos);
            int len = (int) readNumber(0);
            byte[] b = new byte[len];
            System.arraycopy(mBuf, mPos, b, 0, len);
            mPos += len;
            return b;
        }
        if (wireType == JceOutputStream.LIST) {
            Type elem = ((ParameterizedType) type).getActualTypeArguments()[0];
            int count = (int) readNumber(0);
            List<Object> list = new ArrayList<Object>(count);
            for (int i = 0; i < count; i++) {
                mPos += peekHead(mPos);
                list.add(readBody(elem, headType));
            }
            return list;
        }
        if (wireType == JceOutputStream.MAP) {
            Type[] kv = ((ParameterizedType) type).getActualTypeArguments();
            int count = (int) readNumber(0);
            Map<Object, Object> map = new HashMap<Object, Object>();
            for (int i = 0; i < count; i++) {
                mPos += peekHead(mPos);
                Object key = readBody(kv[0], headType);
                mPos += peekHead(mPos);
                map.put(key, readBody(kv[1], headType));
            }
            return map;
        }
        if (wireType == JceOutputStream.STRUCT_BEGIN) {
            JceStruct struct;
            try {
                struct = (JceStruct) raw.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("jce: cannot make " + raw, e);
            }
            struct.readFrom(this);
            skipToStructEnd();
            return struct;
        }
        // Any integer encoding is accepted for any numeric field and narrowed by cast, so an INT8
        // read into an int keeps only its low 32 bits. The library throws on such a type mismatch
        // instead, for example an integer under a float field or an INT8 under an int.
        long v = readNumberBody(wireType);
        if (raw == boolean.class || raw == Boolean.class) {
            return Boolean.valueOf(v != 0);
        } else if (raw == byte.class || raw == Byte.class) {
            return Byte.valueOf((byte) v);
        } else if (raw == short.class || raw == Short.class) {
            return Short.valueOf((short) v);
        } else if (raw == int.class || raw == Integer.class) {
            return Integer.valueOf((int) v);
        } else if (raw == float.class || raw == Float.class) {
            return Float.valueOf(v);
        } else if (raw == double.class || raw == Double.class) {
            return Double.valueOf(v);
        } else if (raw == char.class || raw == Character.class) {
            return Character.valueOf((char) v);
        }
        return Long.valueOf(v);
    }
}
