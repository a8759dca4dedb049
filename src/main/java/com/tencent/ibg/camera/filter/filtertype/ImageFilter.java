/*
 * Base type for image filters. Subclasses override createImage, getExampleImage and getFilterName,
 * and setContext must run before any override that reads resources through the shared context.
 */
package com.tencent.ibg.camera.filter.filtertype;

import android.content.Context;
import android.graphics.Bitmap;

public abstract class ImageFilter {
	
	protected Context m_context;
	
	public ImageFilter(){
		
	}
	
	public void setContext(Context context){
		m_context = context;
	}
	
	public Bitmap createImage(Bitmap image){
		return createImage(image,false);
	}
	public Bitmap createImage(Bitmap image,boolean rotate){return image;}
	
	public Bitmap getExampleImage(){
		return null;
	}
	
	public String getFilterName(){
		return "unknown";
	}
}
