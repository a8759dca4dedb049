/*
 * A TextElement whose text is looked up in a DynamicData by its templatePeopleTags key.
 * attachAndSetDynamicData stores the data and fills mTextValue through the fixed-priority lookup,
 * which leaves the data's feature cursor unchanged. attachDynamicData only stores the data.
 */
package com.tencent.watermark;

import android.support.v4.util.SparseArrayCompat2;

public class DynamicTextElement extends TextElement {
    private static final String TAG = DynamicTextElement.class.getSimpleName();

    public int templateX;
    public int templateY;
    public int templateOffsetX;
    public int templateOffsetY;
    public String templateInterval;
    public String templatePeopleTags;

    protected DynamicData mDynamicData;
    public String mTextValue; //水印当前值

    public DynamicTextElement() {

    }

    /**
     * keyname is the source keyname with key appended, for example "tag" plus "2" gives "tag2".
     * templateX, templateY, the attributes and the attached data are not copied.
     */
    public DynamicTextElement(DynamicTextElement element, String key) {
        this();
        this.keyname = element.keyname+key;
        this.templateOffsetX = element.templateOffsetX;
        this.templateOffsetY = element.templateOffsetY;
        this.templateInterval = element.templateInterval;
        this.templatePeopleTags = element.templatePeopleTags;
    }


    public void attachDynamicData(DynamicData dynamicData) {
        this.mDynamicData = dynamicData;
    }

    public void attachAndSetDynamicData(DynamicData dynamicData, int feaPriority) {
        this.mDynamicData = dynamicData;
        // mTextValue becomes the string "null" when the tag is empty or names features with an
        // out-of-range priority. The other tags return whatever field they name, which may be
        // null.
        this.mTextValue = mDynamicData.getProperData(templatePeopleTags, feaPriority);
    }

    public void setAttribute(SparseArrayCompat2<Object> textAttr) {
            defaultAttributes = textAttr;
    }



    @Override
    public String toString() {
        return "DynamicTextElement { " +
                "keyname='" + keyname + '\'' +
                " }";
    }
}
