package com.tencent.zebra.foundation.widget.pullrefresh.internal;

/**
 * The same frame posting as ViewCompat, under the name PullableListView uses.
 */
public class AnimationCompat extends ViewCompat {
}
