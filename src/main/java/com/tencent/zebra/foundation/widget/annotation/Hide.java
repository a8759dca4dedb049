package com.tencent.zebra.foundation.widget.annotation;

/**
 * 标注接口的隐藏: 用于标识接口不需要开放给外界应用使用
 *
 */
public @interface Hide {
}
