/*
 * Runtime-retained marker for a public listener method that handles the method with the same
 * signature in the event interface named by value.
 */
package com.tencent.ibg.library.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface EventSubscribe {
    Class<? extends IEvent> value() default IEvent.class;
}
