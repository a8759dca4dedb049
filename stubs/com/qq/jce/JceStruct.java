/*
 * Stand-in for the JCE struct base of Tencent's JCE/WUP library (not served). A struct's public
 * instance fields are its members; each gets a tag from its place in name order, so the writer and
 * the reader of one struct class always agree.
 */
package com.qq.jce;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public abstract class JceStruct implements java.io.Serializable {

    private static final ConcurrentHashMap<Class<?>, Field[]> sFields = new ConcurrentHashMap<Class<?>, Field[]>();

    /**
     * In the library, writeTo and readFrom are abstract and each struct writes them with its
     * declared tags. Here one reflective version serves every struct: null fields are skipped on
     * write, and on read a field whose tag is absent keeps its current value.
     */
    public void writeTo(JceOutputStream os) {
        Field[] fields = fieldsOf(getClass());
        for (int tag = 0; tag < fields.length; tag++) {
            try {
                Object value = fields[tag].get(this);
                if (value != null) {
                    os.write(value, tag);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public void readFrom(JceInputStream is) {
        Field[] fields = fieldsOf(getClass());
        for (int tag = 0; tag < fields.length; tag++) {
            Object value = is.read(fields[tag].getGenericType(), tag);
            if (value != null) {
                try {
                    fields[tag].set(this, value);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    static Field[] fieldsOf(Class<?> c) {
        Field[] fields = sFields.get(c);
        if (fields == null) {
            List<Field> list = new ArrayList<Field>();
            for (Field f : c.getFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isFinal(m) && !Modifier.isTransient(m)) {
                    list.add(f);
                }
            }
            fields = list.toArray(new Field[list.size()]);
            Arrays.sort(fields, new Comparator<Field>() {
                @Override
                public int compare(Field a, Field b) {
                    return a.getName().compareTo(b.getName());
                }
            });
            sFields.put(c, fields);
        }
        return fields;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append('{');
        for (Field f : fieldsOf(getClass())) {
            try {
                sb.append(f.getName()).append('=').append(f.get(this)).append(' ');
            } catch (IllegalAccessException e) {
                // not reached: only public fields are listed
            }
        }
        return sb.append('}').toString();
    }
}
