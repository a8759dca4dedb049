/*
 * Image-view tag that adds nothing to the base key name and click type.
 */
package com.tencent.watermark;

public class WatermarkImageViewTag extends WatermarkViewTag
{
}
