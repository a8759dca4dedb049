/*
 * Keeps one shared registry of filters, created on the first call to instance(), in a fixed order
 * where each position is the index callers use. setContent must be called before names, examples
 * or resource-based filters are used, because those read the context given to each filter. Lookups
 * with an out-of-range position return null rather than throw.
 */
package com.tencent.ibg.camera.filter.filtertype;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

public final class ImageFilterManager {
	
	public static boolean mIsChange=false;
	public int getFilterCount() {
		return m_allFilters.length;
	}
	
	/**
	 * Compares name against each filter's display name in order and returns the first match or -1;
	 * name must not be null, and the context must already be set.
	 */
	public int getFilterIndexByName(String name){
		
		int nIndex = -1;
		
		for(int i=0;i<m_allFilters.length;i++){
			if(name.equals(getFilterName(i))){
				nIndex = i;
				break;
			}
		}
		return nIndex;
	}
	
	public ImageFilter getFilter(int position) {
		return (position < 0 || position >= getFilterCount()) ? null
				: m_allFilters[position];
	}

	public Bitmap createImage(Bitmap image, int position) {
		
		Bitmap result = null;
		ImageFilter f = getFilter(position);
		if(f != null){
			// Always takes the unrotated path, so overlays are not turned.
			result = f.createImage(image);
		}
		return result;
	}

	public Bitmap getFilterExample(int position) {
		Bitmap ret = null;
		ImageFilter f = getFilter(position);
		if(f != null){
			ret = f.getExampleImage();
		}
		return ret;
	}
	
	public String getFilterName(int position) {
		String ret = null;
		ImageFilter f = getFilter(position);
		if(f != null){
			ret = f.getFilterName();
		}
		return ret;
	}	
	
	private ImageFilterManager() {

		//add filter type
		m_allFilters = new ImageFilter[] { 
		        new ImageFilterOriginal(),
		        new ImageFilterLomo(), 
		        new ImageFilterEnhance(), 
		        
		        new ImageFilterNewSunShine(), 
                new ImageFilterOldTV(), 
                new ImageFilterTiltShift(),
		        
		        new ImageFilterHDR(),
		        new ImageFilterBW(), 
		        new ImageFilterCurve1(), 
		        new ImageFilterX_Pro(), 
		        new ImageFilterFall(), 
		        new ImageFilterBubble(),
		        new ImageFilterCrayon(), 
		        new ImageFilterDiana(),
		        
		        };
	}
	
	public void setContent(Context context){
		for(int i=0;i<m_allFilters.length;i++){
		    ImageFilter f = m_allFilters[i];
		    f.setContext(context);
		}       
	}
	
	public static ImageFilterManager instance() {
		if (managerInstance == null) {
			managerInstance = new ImageFilterManager();
		}
		return managerInstance;
	}

	private static ImageFilterManager managerInstance = null;

	private static ImageFilter[] m_allFilters;
	
	/**
	 * Returns a new bitmap turned 90 degrees, so a 300x200 input comes back 200x300; the input
	 * bitmap is not recycled.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.preRotate(90);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}
}
