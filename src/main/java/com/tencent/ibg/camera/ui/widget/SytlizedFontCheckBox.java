/*
 * A TextView that acts as a checkbox: it keeps its own checked flag, draws a check drawable beside
 * the text, and reports changes to callbacks. setChecked updates the flag, refreshes drawable
 * state and notifies the callbacks. onCreateDrawableState adds a checked entry to the drawable
 * state, and drawableStateChanged pushes that state to the drawable. Compound padding reserves
 * room for the drawable on the side set by drawableOnRight, and onDraw places it there using the
 * vertical gravity. The checked flag survives instance-state saving through CheckedSavedState.
 */
package com.tencent.ibg.camera.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewDebug;
import android.widget.TextView;

import com.tencent.ibg.common.util.FontUtil;
import com.tencent.ibg.camera.R;

public class SytlizedFontCheckBox extends TextView {

  private boolean checked;
  /**
   * Set while callbacks run, so a setChecked made from inside a callback updates the state without
   * notifying again.
   */
  private boolean broadcasting;
  private OnCheckedChangeCallback changeListener;
  private boolean drawableOnRight;
  private Drawable drawable;
  private int drawableResId;

  /**
   * Extra drawable state merged in only while checked.
   */
  private static final int[] CHECKED_STATE_SET = { 16842912 };
  private OnCheckedChangeCallback extraChangeListener;

  public SytlizedFontCheckBox(Context context, AttributeSet attrs) {
    super(context, attrs);
    Drawable checkbox = context.getResources().getDrawable(R.drawable.checkbox);
    if (checkbox != null) {
      setDrawable(checkbox);
    }
    // Set after setDrawable, so the drawable goes on the right by default.
    drawableOnRight = true;
    FontUtil.applyFont(this, attrs); // parse your custom styles
  }

  public SytlizedFontCheckBox(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    Drawable checkbox = context.getResources().getDrawable(R.drawable.checkbox);
    if (checkbox != null) {
      setDrawable(checkbox);
    }
    drawableOnRight = true;
    FontUtil.applyFont(this, attrs);
  }

  public void toggle() {
    setChecked(!checked);
  }

  @Override
  public boolean performClick() {
    // Toggles before calling super, so click listeners already see the new checked value.
    toggle();
    return super.performClick();
  }

  @ViewDebug.ExportedProperty
  public boolean isChecked() {
    return checked;
  }

  public void setChecked(boolean checked) {
    if (this.checked != checked) {
      this.checked = checked;
      refreshDrawableState();
      // A nested call returns here after updating the flag; the outer call then notifies any
      // remaining callback with the newest value, not the one it started with.
      if (broadcasting) {
        return;
      }
      broadcasting = true;
      if (changeListener != null) {
        changeListener.onCheckedChanged2(this, this.checked);
      }
      if (extraChangeListener != null) {
        extraChangeListener.onCheckedChanged2(this, this.checked);
      }
      broadcasting = false;
    }
  }

  public void setOnCheckedChangeListener(
      OnCheckedChangeCallback listener) {
    changeListener = listener;
  }

  public void setDrawableResId(int resId) {
    // A resId of 0 always passes and yields a null drawable, which setDrawable ignores except for
    // refreshing state.
    if (resId == 0 || resId != drawableResId) {
      drawableResId = resId;
      Drawable drawable = drawableResId != 0 ? getResources().getDrawable(drawableResId) : null;
      setDrawable(drawable);
    }
  }

  public void setDrawable(Drawable drawable) {
    if (drawable != null) {
      // Detaches the old drawable's callback and pending schedules before the new drawable takes
      // its place.
      if (this.drawable != null) {
        this.drawable.setCallback(null);
        unscheduleDrawable(this.drawable);
      }
      drawable.setCallback(this);
      drawable.setState(getDrawableState());
      drawable.setVisible(getVisibility() == VISIBLE, false);
      this.drawable = drawable;
      this.drawable.setState(null);
      // Guarantees the view is at least as tall as the drawable.
      this.setMinHeight(this.drawable.getIntrinsicHeight());
    }
    refreshDrawableState();
  }

  public void setDrawableOnRight(boolean right) {
    drawableOnRight = right;
  }

  private boolean isDrawableOnRight() {
    return drawableOnRight;
  }

  @Override
  public int getCompoundPaddingLeft() {
    int padding = super.getCompoundPaddingLeft();
    // Widens the left padding by the drawable's width so the text does not run under a left-side
    // drawable.
    if (!isDrawableOnRight() && drawable != null) {
      padding += drawable.getIntrinsicWidth();
    }
    return padding;
  }

  @Override
  public int getCompoundPaddingRight() {
    int padding = super.getCompoundPaddingRight();
    if (isDrawableOnRight() && drawable != null) {
      padding += drawable.getIntrinsicWidth();
    }
    return padding;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (drawable != null) {
      // Only centre, bottom and top gravity are handled; any other vertical gravity leaves top at
      // 0.
      final int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
      final int drawableHeight = drawable.getIntrinsicHeight();
      final int drawableWidth = drawable.getIntrinsicWidth();
      int top = 0;
      switch (verticalGravity) {
        case Gravity.CENTER_VERTICAL:
          top = (getHeight() - drawableHeight) / 2;
          break;
        case Gravity.BOTTOM:
          top = getHeight() - drawableHeight;
          break;
        case Gravity.TOP:
          top = 0;
          break;
      }
      int bottom = top + drawableHeight;
      // With a 300 px wide view and a 40 px drawable on the right, bounds run from 260 to 300; on
      // the left they run from 0 to 40.
      drawable.setBounds(isDrawableOnRight() ? getWidth() - drawableWidth : 0, top, isDrawableOnRight() ? getWidth() : drawableWidth, bottom);

      drawable.draw(canvas);
    }
  }

  @Override
  protected int[] onCreateDrawableState(int extraSpace) {
    // One extra slot is requested so the checked state can be merged without overflowing the
    // array.
    final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
    if (isChecked()) {
      mergeDrawableStates(drawableState, CHECKED_STATE_SET);
    }
    return drawableState;
  }

  @Override
  protected void drawableStateChanged() {
    super.drawableStateChanged();
    if (drawable != null) {
      final int[] state = getDrawableState();
      // Keeps the drawable's pressed and checked look in step with the view, then redraws.
      drawable.setState(state);
      invalidate();
    }
  }

  @Override
  protected boolean verifyDrawable(Drawable who) {
    // Accepts the check drawable so its invalidate and schedule callbacks are honoured by the
    // view.
    return super.verifyDrawable(who) || who == drawable;
  }

  @Override
  @SuppressLint("NewApi")
  public void jumpDrawablesToCurrentState() {
    super.jumpDrawablesToCurrentState();
    if (drawable != null) {
      drawable.jumpToCurrentState();
    }
  }

  @Override
  public Parcelable onSaveInstanceState() {
    // Force our ancestor class to save its state
    setFreezesText(true);
    Parcelable superState = super.onSaveInstanceState();
    CheckedSavedState ss = new CheckedSavedState(superState);

    ss.checked = isChecked();
    return ss;
  }

  @Override
  public void onRestoreInstanceState(Parcelable state) {
    // The incoming state must be a CheckedSavedState, or the cast throws.
    CheckedSavedState ss = (CheckedSavedState) state;

    super.onRestoreInstanceState(ss.getSuperState());
    // Goes through setChecked, so the callbacks fire if the restored value differs from the
    // current one.
    setChecked(ss.checked);
    requestLayout();
  }

  /**
   * Parcel form of the checked flag: it is written as a boxed Boolean after the parent state and
   * read back in the same order.
   */
  static class CheckedSavedState extends BaseSavedState {
    boolean checked;

    /**
     * Constructor called from {@link SytlizedFontCheckBox#onSaveInstanceState()}
     */
    CheckedSavedState(Parcelable superState) {
      super(superState);
    }

    /**
     * Constructor called from {@link #CREATOR}
     */
    private CheckedSavedState(Parcel in) {
      super(in);
      checked = (Boolean) in.readValue(null);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
      super.writeToParcel(out, flags);
      out.writeValue(checked);
    }

    @Override
    public String toString() {
      return "CompoundButton.SavedState{"
          + Integer.toHexString(System.identityHashCode(this))
          + " checked=" + checked + "}";
    }

    public static final Parcelable.Creator<CheckedSavedState> CREATOR
        = new Parcelable.Creator<CheckedSavedState>() {
      @Override
      public CheckedSavedState createFromParcel(Parcel in) {
        return new CheckedSavedState(in);
      }

      @Override
      public CheckedSavedState[] newArray(int size) {
        return new CheckedSavedState[size];
      }
    };
  }

  public static interface OnCheckedChangeListener {

    void onCheckedChanged(SytlizedFontCheckBox checkBox, boolean isChecked);
  }

  public static interface OnCheckedChangeCallback {

    void onCheckedChanged2(SytlizedFontCheckBox checkBox, boolean isChecked);

  }

  static class SavedState extends BaseSavedState {
    boolean checked;

    SavedState(Parcelable superState) {
      super(superState);
    }

    /**
     * Constructor called from {@link #CREATOR}
     */
    private SavedState(Parcel in) {
      super(in);
      checked = (Boolean) in.readValue(null);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
      super.writeToParcel(out, flags);
      out.writeValue(checked);
    }

    @Override
    public String toString() {
      return "CompoundButton.SavedState{"
          + Integer.toHexString(System.identityHashCode(this))
          + " checked=" + checked + "}";
    }

    public static final Parcelable.Creator<SavedState> CREATOR
        = new Parcelable.Creator<SavedState>() {
      @Override
      public SavedState createFromParcel(Parcel in) {
        return new SavedState(in);
      }

      @Override
      public SavedState[] newArray(int size) {
        return new SavedState[size];
      }
    };
  }

}
