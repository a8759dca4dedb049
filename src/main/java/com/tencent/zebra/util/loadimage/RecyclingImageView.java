package com.tencent.zebra.util.loadimage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

/**
 * Implementation of ImageView that can release its downloaded images.
 */
public class RecyclingImageView extends ImageView {
	
    public RecyclingImageView(Context context, AttributeSet attrs) {
    	
        super(context, attrs);
    }

    public RecyclingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDetachedFromWindow() {

		Log.d("RecyclingImageView", "[onDetachedFromWindow] + Begin");
    	// Clearing the drawable here, before detaching, lowers its display count so it can be
    	// recycled.
    	Log.d("RecyclingImageView", "[onDetachedFromWindow] setImageDrawable(null)" + " " + toString());
    	
    	// Clearing the drawable releases the previous one
        setImageDrawable(null);

        super.onDetachedFromWindow();

		Log.d("RecyclingImageView", "[onDetachedFromWindow] + End");
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
    	
        // Keep hold of previous Drawable
        
    	Drawable previousDrawable = getDrawable();
            	
        // Read before super.setImageDrawable() replaces it, or the old drawable could not be
        // notified.
        Log.d("RecyclingImageView", "[setImageDrawable] previousDrawable = " + previousDrawable);
    	
        // Call super to set new Drawable
        super.setImageDrawable(drawable);

        // Notify new Drawable that it is being displayed
        notifyDrawable(drawable, true);

        // Notify old Drawable so it is no longer being displayed
        notifyDrawable(previousDrawable, false);
    }

    /**
     * Notifies the drawable that it's displayed state has changed.
     * @param drawable the drawable to notify
     * @param isDisplayed - is Displayed
     */
    private static void notifyDrawable(Drawable drawable, final boolean isDisplayed) {
    	
        Log.d("RecyclingImageView", "[notifyDrawable] drawable = " + drawable + ", isDisplayed = " + isDisplayed);
    	
        // Only RecyclingBitmapDrawable instances are counted; any other drawable type that is not
        // a LayerDrawable is ignored.
        if (drawable instanceof RecyclingBitmapDrawable) {
        
            Log.d("RecyclingImageView", "[notifyDrawable] is RecyclingBitmapDrawable, set setIsDisplayed = " + isDisplayed);

        	((RecyclingBitmapDrawable) drawable).setIsDisplayed(isDisplayed);
        } else if (drawable instanceof LayerDrawable) {
        	
            Log.d("RecyclingImageView", "[notifyDrawable] is LayerDrawable, so recurse on each layer");
        	
            // Carry on up the drawable stack if we've get a nested LayerDrawable
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            
            // Layers are walked recursively, so nested LayerDrawables reach their bitmap drawables
            // at any depth.
            for (int i = 0, z = layerDrawable.getNumberOfLayers(); i < z; i++) {
            	
                Log.d("RecyclingImageView", "[notifyDrawable] i = " + i);
            	
                Drawable childDrawable = layerDrawable.getDrawable(i);
                
                notifyDrawable(childDrawable, isDisplayed);
            }
        }
    }
}
