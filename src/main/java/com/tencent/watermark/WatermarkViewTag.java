/*
 * Per-view tag naming the data key and integer click type of a watermark view.
 */
package com.tencent.watermark;

public class WatermarkViewTag
{
  public int clickType;
  public String keyName;

  @Override
  public String toString()
  {
    return "keyName = " + this.keyName + ", clickType = " + this.clickType;
  }
}
