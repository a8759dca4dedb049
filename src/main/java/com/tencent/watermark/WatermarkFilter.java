package com.tencent.watermark;

/**
 * The filter a watermark image is drawn with; PowerImageView keeps one per view. Nothing sets it
 * yet, so a view draws its bitmap as is.
 */
public class WatermarkFilter {
}
