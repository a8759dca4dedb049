/*
 * Image-array node type that inherits all NodeElement behaviour without adding any.
 */
package com.tencent.watermark;

public class ImageArrayElement extends NodeElement {
}
