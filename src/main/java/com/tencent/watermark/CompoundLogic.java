/*
 * Holds a filename string and a FrameElement together as public fields filled by the constructor.
 */
package com.tencent.watermark;

public class CompoundLogic {
    public String filenameLogic;
    public FrameElement frameLogic;

    public CompoundLogic(String filenameLogic, FrameElement frameLogic) {
        this.filenameLogic = filenameLogic;
        this.frameLogic = frameLogic;
    }
}
