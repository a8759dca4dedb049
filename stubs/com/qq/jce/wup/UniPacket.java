/*
 * Stand-in for the WUP packet of Tencent's JCE/WUP library (not served): named structs with the
 * servant and function names, encoded to bytes and decoded back with the JCE streams. Layout: a
 * 4-byte length, then tag 0 servant, 1 function, 2 map name -> (class name -> struct bytes).
 */
package com.qq.jce.wup;

import com.qq.jce.JceInputStream;
import com.qq.jce.JceOutputStream;
import com.qq.jce.JceStruct;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class UniPacket {

    private static final Type DATA_TYPE;
    static {
        try {
            DATA_TYPE = UniPacket.class.getDeclaredField("mData").getGenericType();
        } catch (NoSuchFieldException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private HashMap<String, HashMap<String, byte[]>> mData = new HashMap<String, HashMap<String, byte[]>>();
    private final HashMap<String, Object> mCache = new HashMap<String, Object>();
    private String mServantName = "";
    private String mFuncName = "";
    private String mEncodeName = "UTF-8";

    public void setServantName(String servantName) {
        mServantName = servantName;
    }

    public String getServantName() {
        return mServantName;
    }

    public void setFuncName(String funcName) {
        mFuncName = funcName;
    }

    public String getFuncName() {
        return mFuncName;
    }

    public void setEncodeName(String encodeName) {
        mEncodeName = encodeName;
    }

    public <T> void put(String name, T value) {
        // This stub takes only JceStruct values and throws for anything else, unlike the JCE/WUP
        // library's UniPacket, whose put also takes strings, numbers and collections.
        if (name == null || !(value instanceof JceStruct)) {
            throw new IllegalArgumentException("put: a name and a struct are needed: " + name);
        }
        JceOutputStream os = new JceOutputStream();
        os.setServerEncoding(mEncodeName);
        os.write((JceStruct) value, 0);
        HashMap<String, byte[]> typed = new HashMap<String, byte[]>();
        typed.put(value.getClass().getName(), os.toByteArray());
        mData.put(name, typed);
        mCache.put(name, value);
    }

    /** The struct put under the name, or null when the packet has none. */
    public Object get(String name) {
        if (mCache.containsKey(name)) {
            return mCache.get(name);
        }
        HashMap<String, byte[]> typed = mData.get(name);
        if (typed == null || typed.isEmpty()) {
            return null;
        }
        Map.Entry<String, byte[]> e = typed.entrySet().iterator().next();
        try {
            Class<?> c = Class.forName(e.getKey(), true, UniPacket.class.getClassLoader());
            JceInputStream is = new JceInputStream(e.getValue());
            is.setServerEncoding(mEncodeName);
            Object value = is.read(c, 0);
            mCache.put(name, value);
            return value;
        } catch (ClassNotFoundException ex) {
            throw new IllegalStateException("get: unknown struct " + e.getKey(), ex);
        }
    }

    public byte[] encode() {
        JceOutputStream os = new JceOutputStream();
        os.setServerEncoding(mEncodeName);
        os.write(mServantName, 0);
        os.write(mFuncName, 1);
        os.write(mData, 2);
        byte[] body = os.toByteArray();
        byte[] out = new byte[body.length + 4];
        int len = out.length;
        out[0] = (byte) (len >>> 24);
        out[1] = (byte) (len >>> 16);
        out[2] = (byte) (len >>> 8);
        out[3] = (byte) len;
        System.arraycopy(body, 0, out, 4, body.length);
        return out;
    }

    @SuppressWarnings("unchecked")
    public void decode(byte[] buffer) {
        if (buffer == null || buffer.length < 4) {
            throw new IllegalArgumentException("decode: packet too short");
        }
        int len = ((buffer[0] & 0xFF) << 24) | ((buffer[1] & 0xFF) << 16) | ((buffer[2] & 0xFF) << 8)
                | (buffer[3] & 0xFF);
        if (len != buffer.length) {
            throw new IllegalArgumentException("decode: length " + len + " but " + buffer.length + " bytes");
        }
        byte[] body = new byte[buffer.length - 4];
        System.arraycopy(buffer, 4, body, 0, body.length);
        JceInputStream is = new JceInputStream(body);
        is.setServerEncoding(mEncodeName);
        mServantName = (String) is.read(String.class, 0);
        mFuncName = (String) is.read(String.class, 1);
        HashMap<String, HashMap<String, byte[]>> data = (HashMap<String, HashMap<String, byte[]>>) is.read(DATA_TYPE, 2);
        mData = data != null ? data : new HashMap<String, HashMap<String, byte[]>>();
        mCache.clear();
    }
}
