/*
 * Page variant that only sets its own background and returns an empty object list, so nothing is
 * drawn over it and its animator stays null.
 */
package com.tencent.ibg.camera.ui.widget;

import com.tencent.ibg.camera.R;

import java.util.ArrayList;
import java.util.List;

public class AnimationPagePeople extends AnimationPage{

    protected AnimationPagePeople() {
        super(null);
    }

    @Override
    protected List<AnimationDrawableObject> createAnimationObjects(float width, float height, float ratio) {
        setBackgroundResource(R.drawable.whatsnew_bg01);

        List<AnimationDrawableObject> objects = new ArrayList<>();

        return objects;
    }
}
