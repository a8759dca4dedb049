/*
 * Turns the view's pressed state and clicks into shutter callbacks. drawableStateChanged reports
 * pressed(true) at once and posts pressed(false) to the message queue, so the click callback from
 * performClick lands between them. The long-click listener reports long presses. All callbacks go
 * to one listener; while it is null, events are dropped.
 */
package com.android.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.android.camera.ui.RotateImageView;

/**
 * The shutter. A press tells the listener that focusing should start, the release that it
 * should stop, and a click (or a long press) that the picture should be taken.
 */
public class ShutterButton extends RotateImageView {

    private OnShutterButtonListener mListener;
    /**
     * The pressed state last reported, compared with isPressed so that drawable state changes that
     * don't flip pressed, such as focus changes, send nothing.
     */
    private boolean mOldPressed;

    public interface OnShutterButtonListener {
        void onShutterButtonFocus(boolean pressed);

        void onShutterButtonClick(boolean homeClick);

        void onShutterButtonLongPressed();
    }

    public ShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    mListener.onShutterButtonLongPressed();
                }
                // Returning true marks the long press as handled, so the view does not also
                // perform a click when the touch is released.
                return true;
            }
        });
    }

    public void setOnShutterButtonListener(OnShutterButtonListener listener) {
        mListener = listener;
    }

    /**
     * Hook into the drawable state changing to get changes to isPressed -- the
     * onPressed listener doesn't always get called when the pressed state
     * changes.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        final boolean pressed = isPressed();
        if (pressed != mOldPressed) {
            if (!pressed) {
                // When pressing the physical camera button the sequence of
                // events is:
                //    focus pressed, optional camera pressed, focus released.
                // We want to emulate this sequence of events with the shutter
                // button. When clicking using a trackball button, the view
                // system changes the drawable state before posting click
                // notification, so the sequence of events is:
                //    pressed(true), optional click, pressed(false)
                // When clicking using touch events, the view system changes the
                // drawable state after posting click notification, so the
                // sequence of events is:
                //    pressed(true), pressed(false), optional click
                // Since we're emulating the physical camera button, we want to
                // have the same order of events. So we want the optional click
                // callback to be delivered before the pressed(false) callback.
                //
                // To do this, we delay the posting of the pressed(false) event
                // slightly by pushing it on the event queue. This moves it
                // after the optional click notification, so our client always
                // sees events in this sequence:
                //     pressed(true), optional click, pressed(false)
                post(new Runnable() {
                    @Override
                    public void run() {
                        callShutterButtonFocus(false);
                    }
                });
            } else {
                callShutterButtonFocus(true);
            }
            // Recorded at once even though the release callback runs later, so a quick second
            // change still compares against the new state.
            mOldPressed = pressed;
        }
    }

    /**
     * Shared by the immediate press and the posted release. It checks the listener at call time,
     * so a listener cleared before the posted run gets nothing.
     */
    private void callShutterButtonFocus(boolean pressed) {
        if (mListener != null) {
            mListener.onShutterButtonFocus(pressed);
        }
    }

    @Override
    public boolean performClick() {
        boolean result = super.performClick();
        if (mListener != null) {
            // Runs after super.performClick, so any OnClickListener set on the view fires first.
            // homeClick is always false from this button.
            mListener.onShutterButtonClick(false);
        }
        return result;
    }
}
