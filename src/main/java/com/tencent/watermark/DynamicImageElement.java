/*
 * An ImageElement that carries an angle value, set by the constructor and kept in mAngle.
 */
package com.tencent.watermark;

public class DynamicImageElement extends ImageElement {
	public String TAG = "DynamicImageElement";
    public float mAngle = 0;

    public DynamicImageElement(float angle) {
        super();
        mAngle = angle;
    }
}
