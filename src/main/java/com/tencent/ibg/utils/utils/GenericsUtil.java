/*
 * Looks up, by reflection, the first type argument a class gives its generic superclass, so a
 * subclass declared as Foo extends Base<String> yields String.class.
 */
package com.tencent.ibg.utils.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class GenericsUtil {

    /**
     * The class given as first type argument to clazz's generic superclass, or null when the
     * superclass has none (or it isn't a plain class).
     */
    @SuppressWarnings("rawtypes")
    public static Class getSuperClassGenericType(Class<?> clazz) {
        Type superType = clazz.getGenericSuperclass();
        // A raw or non-generic superclass, Object included, is not a ParameterizedType, so the
        // answer is null.
        if (!(superType instanceof ParameterizedType)) {
            return null;
        }
        Type[] args = ((ParameterizedType) superType).getActualTypeArguments();
        // A nested argument such as Base<List<String>> gives a ParameterizedType rather than a
        // Class, so it also returns null.
        if (args.length == 0 || !(args[0] instanceof Class)) {
            return null;
        }
        return (Class) args[0];
    }
}
