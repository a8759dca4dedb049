/*
 * Text-view tag adding text value, font, length limits, keyboard and location settings to the base
 * tag.
 */
package com.tencent.watermark;

public class WatermarkTextViewTag extends WatermarkViewTag
{
  public String fontName;
  public boolean isPersistent;
  public int keyboardType;
  public String locationType;
  public int maxLength;
  public int subMaxLength;
  public String textValue;
}
