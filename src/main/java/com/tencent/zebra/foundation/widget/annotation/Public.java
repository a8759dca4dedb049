package com.tencent.zebra.foundation.widget.annotation;

/**
 * 标识接口的开放属性:用于所有public，protected方法
 *
 */
public @interface Public {
}
