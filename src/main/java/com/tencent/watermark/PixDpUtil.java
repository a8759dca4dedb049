/*
 * Converts between dp, sp and pixels, and turns image files, content URIs or JPEG bytes into
 * bitmaps that are oriented, scaled and cropped. The file loaders follow one chain:
 * getAbsoluteImagePath resolves a path, getBmpSize reads the bounds, the EXIF orientation gives a
 * degree, a target size is derived, calculateInSampleSize picks a decode divisor, and the decoded
 * bitmap is rotated and then cropped or scaled. Several bitmap helpers recycle the bitmap they
 * were given once they have made a new one, so callers must switch to the returned bitmap. Several
 * allocation helpers retry with RGB_565 after an OutOfMemoryError. Raw bytes can also be written
 * into DCIM/Camera under external storage, whose root is cached in a static field.
 */
package com.tencent.watermark;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;

import com.tencent.zebra.util.logging.Logger;
import com.tencent.component.utils.PlatformUtil;

import java.io.File;
import java.io.FileOutputStream;

public class PixDpUtil {
	/**
	 * These bounds apply only to the decode in getOrResizeBitmapForPhotoIcon. An image is decoded
	 * without a target size only when both its sides are under 200; otherwise getNewSize fits it
	 * inside 200 by 200.
	 */
	private static final int MAX_BMP_LONG_SIDE = 200;
	private static final int MAX_BMP_SHORT_SIDE = 200;
	 
//dp2px
	public static int dip2px(Context context, float dpValue) { 
	      // Adding 0.5 before the int cast truncates rounds non-negative input to the nearest
	      // pixel. For example, 3dp at density 1.5 gives 4.5 + 0.5 = 5.
	      final float scale = context.getResources().getDisplayMetrics().density; 
	      return (int) (dpValue * scale + 0.5f);
	 } 
	        
	 /**
	  * This is the inverse of dip2px with the same round-half-up step: 100px at density 3 gives
	  * 33.33 + 0.5, truncated to 33dp.
	  */
	 public static int px2dip(Context context, float pxValue) { 
	      final float scale = context.getResources().getDisplayMetrics().density; 
	      return (int) (pxValue / scale + 0.5f);
	  }
	
	
	//sp2px
	public static float spToPx(Context ctx, float fSp)  
	   {  
		        // applyDimension scales by the display's scaled density, which follows the user's
		        // font size setting. The int cast drops the fraction, so the returned float always
		        // holds a whole number.
		        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fSp, ctx.getResources().getDisplayMetrics());  
	   }
	
	
	
	/**
	 * Returns the per-app heap limit in megabytes that the activity manager reports, or 0 when the
	 * service lookup or the call throws.
	 */
	public static int getMemoryClass(Context ctx){
		int nMemoryClass = 0;
		try{
			 ActivityManager am = ((ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE));
			 nMemoryClass= am.getMemoryClass();
		}catch(Exception e){
			e.printStackTrace();
		}
		return nMemoryClass;
	}

	/**
	 * Builds a square thumbnail from a file path. It reads the bounds and the EXIF rotation,
	 * shrinks the decode when either side reaches 200, decodes, rotates the image upright and
	 * center-crops it to a square. It returns null when the path is null, the file is missing, or
	 * decoding fails or throws.
	 */
	@SuppressLint("InlinedApi")
	public static Bitmap getOrResizeBitmapForPhotoIcon(String path) {
		Log.d("PixDpUtil", "getOrResizeBitmapForPhotoIcon path="+path);
		// getBmpSize returns null for a null path or a missing file, which ends the call before
		// any EXIF read.
		Size size_dest = getBmpSize(path);
		if (size_dest == null)
		{
			return null;
		}
		
		// Only the three pure rotation tags map to a degree. Flips, transposes, undefined values
		// and any EXIF read error leave degree at 0, so the image is used as stored.
		int degree=0;
		// read the image exif info in android 2.2 or above
		if (PlatformUtil.version() >= 8) {
			try 
			{
				ExifInterface exif = new ExifInterface(path);
				if (exif != null) 
				{
					int orientation_rotate = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
					switch (orientation_rotate)
					  {
					  case ExifInterface.ORIENTATION_ROTATE_90:
						  degree = 90;
						  break;
					  case ExifInterface.ORIENTATION_ROTATE_180:
						  degree = 180;
						  break;
					  case ExifInterface.ORIENTATION_ROTATE_270:
						  degree = 270;
						  break;
					  default:
						  break;
					  }
				}
			} catch (Exception e) 
			{
			}
		}
		
		float longSideRatio = ((float)size_dest.height)/size_dest.width;   //长边所占比例，例如1.5f表示1.5倍于另外一个边的长度
		int longSide;
		int shortSide;
		if (longSideRatio>=1.0)
		{
			longSide = size_dest.height;
			shortSide = size_dest.width;
		}
		else
		{
			longSide = size_dest.width;
			shortSide = size_dest.height;
		}
		boolean newSize = false;
		// The short and long sides go in as orgWidth and orgHeight, so getNewSize scales by
		// 200/long. A 3000x4000 photo gives Size(150,200), which holds the short side then the
		// long side rather than width then height.
		if( shortSide<MAX_BMP_SHORT_SIDE && longSide<MAX_BMP_LONG_SIDE)
		{
		}else
		{
			newSize = true;
			size_dest=PixDpUtil.getNewSize(shortSide, longSide, MAX_BMP_SHORT_SIDE, MAX_BMP_LONG_SIDE);
		}
		
		Bitmap bitmap = null;
		File propFile = new File(path);
		if (!propFile.exists()) 
		{
		} 
		else 
		{
			try
			{
				int sampleSize = 1;
				BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();           
				bitmapOptions.inJustDecodeBounds = true;  
				// A bounds-only decode fills outWidth and outHeight without allocating pixels, and
				// those stored dimensions feed the divisor below.
				Bitmap src_bitmap = BitmapFactory.decodeFile(path,bitmapOptions);  
				bitmapOptions.inJustDecodeBounds = false; 
				
				if( newSize )
				{
					// Example: a 4000x3000 stored image against Size(150,200) takes
					// round(3000/200) = 15. Since 12,000,000 / 900 is below 30,000, no doubling
					// happens.
					sampleSize = calculateInSampleSize(bitmapOptions.outWidth,bitmapOptions.outHeight,size_dest.width,size_dest.height);
				}

				Log.d("PixDpUtil", "getOrResizeBitmapForPhotoIcon sampleSize="+sampleSize);
				bitmapOptions.inSampleSize = sampleSize;
				bitmapOptions.outWidth = size_dest.width;
				bitmapOptions.outHeight = size_dest.height;
				src_bitmap = BitmapFactory.decodeFile(path,bitmapOptions);  
				if (src_bitmap == null)
				{
					return null;
				}
				
				// Rotation runs before ImageCrop so the centered square is taken from the upright
				// image. rotate recycles the decoded bitmap when it produces a new one, and
				// ImageCrop recycles its input.
				if (degree != 0)
				{
					bitmap = rotate(src_bitmap,degree);
				} 
				else	
				{
					bitmap = src_bitmap;
				}
				
				bitmap = ImageCrop(bitmap);
			
			}catch(Exception e){  
				Log.e("PixDpUtil","Error in decode bitmap",e);
				return null;
			}
		}
		// bitmap is still null here when the existence check failed.
		return bitmap;
	}
	
	
	/**
	 * Returns true only when getAbsoluteImagePath resolves the URI to a path and getBmpSize
	 * reports a non-zero width and height for it. A missing file or an exception while reading
	 * bounds gives false.
	 */
	public static boolean IsPhoto(Activity activity,Uri uri)
	{
		boolean bGetSrc = true;
		String path = getAbsoluteImagePath(activity,uri);
		Log.d("PixDpUtil", "getOrResizeBitmap path="+path);
		if( path == null)
		{
			bGetSrc = false;
		}
		else
		{
			Size size_src = getBmpSize(path);
			if( size_src == null || size_src.width == 0 || size_src.height == 0 )
			{
				 bGetSrc = false;
			}
		}
			
		return bGetSrc;
	}
	
	
	/**
	 * Applies the same test as IsPhoto but returns the resolved path, or null wherever IsPhoto
	 * would return false.
	 */
	public static String IsPhotoGetPath(Activity activity,Uri uri)
	{
		String path = getAbsoluteImagePath(activity,uri);
		Log.d("PixDpUtil", "[IsPhotoGetPath] path="+path);
		if( path == null)
		{
			path = null;
		}
		else
		{
			Size size_src = getBmpSize(path);
			if( size_src == null || size_src.width == 0 || size_src.height == 0 )
			{
				 path = null;
			}
		}
		
		return path;
	}
	
	
	/**
	 * Loads the image behind uri upright, with its short side scaled to width. Images longer than
	 * 4:3 come back as a centered square scaled to about width on each side, while the others keep
	 * their aspect ratio, and smaller images are scaled up. Each branch picks a target size,
	 * decodes with a divisor from calculateInSampleSize, rotates by the EXIF degree and then
	 * scales. It returns null when no path resolves, the bounds are not positive, the file is
	 * missing, decoding fails or throws, or the square crop fails.
	 */
	@SuppressLint("InlinedApi")
	public static Bitmap getOrResizeBitmap(Activity activity,Uri uri,int width, int height) {
		Logger.d("PixDpUtil", "getOrResizeBitmap path 0 ="+uri.getPath());
		DisplayInfoToFile("PixDpUtil getOrResizeBitmap path 0 ="+uri.getPath());
		String path = getAbsoluteImagePath(activity,uri);
		Logger.d("PixDpUtil", "getOrResizeBitmap path="+path);
		DisplayInfoToFile("PixDpUtil getOrResizeBitmap path="+path);
		if( path == null)
		{
			return null;
		}
		
		
		Bitmap bitmap = null;
		Size size_src = getBmpSize(path);
		if( size_src == null || size_src.width <= 0 || size_src.height <= 0 )
		{
			return null;
		}
		
		Logger.d("PixDpUtil", "getOrResizeBitmap size_src.w="+size_src.width+";size_src.h="+size_src.height);
		DisplayInfoToFile("PixDpUtil getOrResizeBitmap size_src.w="+size_src.width+";size_src.h="+size_src.height);
		
		int degree=0;
		// read the image exif info in android 2.2 or above
		if (PlatformUtil.version() >= 8) {
			try {
				ExifInterface exif = new ExifInterface(path);
				if (exif != null) {
					int orientation_rotate = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
					switch (orientation_rotate)
					  {
					  case ExifInterface.ORIENTATION_ROTATE_90:
						  degree = 90;
						  break;
					  case ExifInterface.ORIENTATION_ROTATE_180:
						  degree = 180;
						  break;
					  case ExifInterface.ORIENTATION_ROTATE_270:
						  degree = 270;
						  break;
					  default:
						  break;
					  }
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		Logger.d("PixDpUtil", "getOrResizeBitmap degree="+degree);
		DisplayInfoToFile("PixDpUtil getOrResizeBitmap degree="+degree);
		
		float longSideRatio = ((float)size_src.height)/size_src.width;   //长边所占比例，例如1.5f表示1.5倍于另外一个边的长度
		int longSide;
		int shortSide;
		if (longSideRatio>=1.0)
		{
			longSide = size_src.height;
			shortSide = size_src.width;
		}
		else
		{
			longSide = size_src.width;
			shortSide = size_src.height;
		}
		DisplayInfoToFile("PixDpUtil getOrResizeBitmap longSide="+longSide);
		DisplayInfoToFile("PixDpUtil getOrResizeBitmap shortSide="+shortSide);
		
		//超过4：3的图片
		if( (longSide*3)>(shortSide*4) )
		{
			// The integer cross-multiplication tests long/short > 4/3 without division. 1000x3000
			// gives 9000 > 4000 and takes this branch, while 3000x4000 gives 12000 = 12000 and
			// does not.
			DisplayInfoToFile("PixDpUtil getOrResizeBitmap (longSide*3)>(shortSide*4)");
			Size sizeScale;
			Size sizeScaletemp;
			
			// 如果长边大于1600，将长边缩放到1600以内
			if( longSide>1600 ) 
			{
				// This caps only the target size, not the decode: 1000x3000 becomes short 533 and
				// long 1600 (1000 x 0.5333, truncated).
				float ScaleSize1600=1600.0f/longSide;
				longSide=1600;
				shortSide=(int)(shortSide*ScaleSize1600);
			}
			
			// When the capped short side exceeds width, getNewSize1200 scales both sides by
			// width/short. For example, width 400 against 533 by 1600 gives 400 by 1200, and the
			// result is then put back into the source's width/height orientation.
			if( shortSide<=width )
			{
				if (longSideRatio>=1.0)
				{
					sizeScale=new Size(shortSide, longSide);
				}
				else
				{
					sizeScale=new Size(longSide, shortSide);
				}
			}
			else
			{
				sizeScaletemp=PixDpUtil.getNewSize1200(shortSide, longSide, width, height);
				if (longSideRatio>=1.0)
				{
					sizeScale=new Size(sizeScaletemp.width, sizeScaletemp.height);
				}
				else
				{
					sizeScale=new Size(sizeScaletemp.height, sizeScaletemp.width);
				}
			}
			
			Logger.d("PixDpUtil", "getOrResizeBitmap 2 sizeScale.w="+sizeScale.width+";sizeScale.h="+sizeScale.height);
			
			File propFile = new File(path);
			if (!propFile.exists()) 
			{
				return null;
			} 
			else 
			{
				try
				{
					//Temp bmp
					Bitmap src_bitmap;   
					BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();   
					bitmapOptions.inJustDecodeBounds = false;
					// The divisor is measured against the original dimensions. 1000x3000 toward
					// 533x1600 gives round(1000/533) = 2, and 3,000,000 / 16 is under 852,800, so
					// the file decodes at 2.
					int sampleSize = calculateInSampleSize(size_src.width,size_src.height,sizeScale.width,sizeScale.height);
					Logger.d("PixDpUtil", "getOrResizeBitmap sampleSize="+sampleSize);
					bitmapOptions.inSampleSize = sampleSize;
					src_bitmap = BitmapFactory.decodeFile(path, bitmapOptions);
					
					if( src_bitmap!= null )
					{
						Logger.d("PixDpUtil", "getOrResizeBitmap bitmap.w="+src_bitmap.getWidth()+";bitmap.h="+src_bitmap.getHeight());
					}
					// Requests a collection before rotation may allocate a second full-size
					// bitmap.
					System.gc();
					
					if (degree != 0)
					{
						bitmap = rotate(src_bitmap,degree);
						System.gc();
					} 
					else	
					{
						bitmap = src_bitmap;
					}
				}
				catch(Exception e)
				{  
					Logger.e("PixDpUtil","Error in decode bitmap",e);
					return null;
				}
				
				if (bitmap == null)
				{
					return null;
				}
				
				// The short side is read again from the decoded, rotated bitmap because sampling
				// and rotation change the dimensions the target was computed from.
				float longSideRatio_sizeScale = ((float)bitmap.getHeight())/bitmap.getWidth();   //长边所占比例，例如1.5f表示1.5倍于另外一个边的长度
				
				int shortside;
				if (longSideRatio_sizeScale>=1.0)
				{
					shortside = bitmap.getWidth();
				}
				else
				{
					shortside = bitmap.getHeight();
				}
				
				if( shortside != width || bitmap.getWidth() != bitmap.getHeight() )
				{
					Bitmap src_bitmap = bitmap;
					int w = src_bitmap.getWidth();
					int h = src_bitmap.getHeight();
					Logger.d("PixDpUtil", "PixDpUtil ImageCrop w="+w+";h="+h);
					
					int wh;
					int retX;
					int retY;
					Bitmap res = null;
					wh = w > h ? h : w;// 裁切后所取的正方形区域边长
                    retX = w > h ? (w - h) / 2 : 0;//基于原图，取正方形左上角x坐标
                    retY = w > h ? 0 : (h - w) / 2;
             		
					// The centered square is cropped and scaled in one createBitmap call. A
					// 500x1500 bitmap with width 720 uses wh 500, retY 500 and scale 1.44, giving
					// about 720x720. The source is recycled even when the crop throws, which
					// leaves bitmap null and makes the method return null.
					float scale = ((float) width) / shortside;// 缩放比例  
					Matrix matrix = new Matrix();  
					matrix.postScale(scale, scale);  
					try
					{
						res = Bitmap.createBitmap(src_bitmap, retX, retY, wh, wh, matrix, true);
					}
					catch(Exception e)
					{
						res = null;
					}
					src_bitmap.recycle();
					System.gc();
					
					bitmap = res;
				}
			}
		}
		else
		{
			DisplayInfoToFile("PixDpUtil getOrResizeBitmap (longSide*3)>(shortSide*4) else");
			Size sizeScale;
			Size sizeScaletemp = null;
			// needScale stays false when the short side already fits width, so the file decodes at
			// full size and is scaled up at the end.
			boolean needScale = false;
			
			//4：3比例内的图片通过最短边缩放
			if( shortSide<=width )
			{
				sizeScale=size_src;
			}
			else
			{
				needScale = true;
				sizeScaletemp=PixDpUtil.getNewSize1200(shortSide, longSide, width, height);
				sizeScale = sizeScaletemp;
			}
			
			Logger.d("PixDpUtil", "getOrResizeBitmap 2 sizeScale.w="+sizeScale.width+";sizeScale.h="+sizeScale.height);
			DisplayInfoToFile("PixDpUtil getOrResizeBitmap 2 sizeScale.w="+sizeScale.width+";sizeScale.h="+sizeScale.height);
			
			File propFile = new File(path);
			if (!propFile.exists()) 
			{
				return null;
			} 
			else 
			{
				try
				{
					//Temp bmp
					Bitmap src_bitmap;   
					BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();   
					bitmapOptions.inJustDecodeBounds = false;
					int sampleSize = 1;
					if( needScale)
					{
						sampleSize = calculateInSampleSize(size_src.width,size_src.height,sizeScale.width,sizeScale.height);
					}
					Logger.d("PixDpUtil", "getOrResizeBitmap sampleSize="+sampleSize);
					DisplayInfoToFile("PixDpUtil getOrResizeBitmap sampleSize="+sampleSize);
					bitmapOptions.inSampleSize = sampleSize;
					src_bitmap = BitmapFactory.decodeFile(path, bitmapOptions);
					
					if( src_bitmap!= null )
					{
						Logger.d("PixDpUtil", "getOrResizeBitmap bitmap.w="+src_bitmap.getWidth()+";bitmap.h="+src_bitmap.getHeight());
						DisplayInfoToFile("PixDpUtil getOrResizeBitmap bitmap.w="+src_bitmap.getWidth()+";bitmap.h="+src_bitmap.getHeight());
					}
					System.gc();
					
					if (degree != 0)
					{
						bitmap = rotate(src_bitmap,degree);
						System.gc();
					} 
					else	
					{
						bitmap = src_bitmap;
					}
				}
				catch(Exception e)
				{  
					Logger.e("PixDpUtil","Error in decode bitmap",e);
					return null;
				}
				
				if (bitmap == null)
				{
					return null;
				}
				
				float longSideRatio_sizeScale = ((float)bitmap.getHeight())/bitmap.getWidth();   //长边所占比例，例如1.5f表示1.5倍于另外一个边的长度
				DisplayInfoToFile("PixDpUtil getOrResizeBitmap longSideRatio_sizeScale="+longSideRatio_sizeScale);
				
				int shortside;
				if (longSideRatio_sizeScale>=1.0)
				{
					shortside = bitmap.getWidth();
				}
				else
				{
					shortside = bitmap.getHeight();
				}
				
				DisplayInfoToFile("PixDpUtil getOrResizeBitmap shortside="+shortside+";aim_w="+width);
				
				// The whole bitmap is scaled without cropping so that its short side equals width.
				// A decoded 1000x1333 bitmap with width 900 is scaled by 0.9 to about 900x1200,
				// and the unscaled bitmap is then recycled.
				if( shortside != width )
				{
					float scale = ((float) width) / shortside;// 缩放比例  
					Bitmap src_bitmap = bitmap;
					Bitmap res = null;
					
					DisplayInfoToFile("PixDpUtil getOrResizeBitmap end scale="+scale);
					
					Matrix matrix = new Matrix();  
					matrix.postScale(scale, scale);  
					
					res = Bitmap.createBitmap(src_bitmap, 0, 0, src_bitmap.getWidth(), src_bitmap.getHeight(), matrix, true);  
					src_bitmap.recycle();
					System.gc();
					
					bitmap = res;
				}
			}
		}
		
		return bitmap;
	}
	
	
	/**
	 * Resolves a URI to a file path in up to three steps. First comes the URI's own path when that
	 * file exists, then the DATA column of a managed query on the URI, then, for paths containing
	 * document/image:, a lookup of DATA in the external images table by the id after the last
	 * colon. A query with zero rows returns null at once, so the third step runs only after an
	 * exception or a null DATA value.
	 */
	public static String getAbsoluteImagePath(Activity activity,Uri uri)
	{
		String path = uri.getPath();
		boolean bGetSrc = true;
		try
		{
	    	if( path != null )
			{
				File file = new File(path);
				if( !file.exists() )
				{
					bGetSrc = false;
				}
			}
			else
			{
				bGetSrc = false;
			}
			
			if( bGetSrc ) 	
			{
			}
			else
			{
				String[] proj = { MediaStore.Images.Media.DATA }; 
			    // The activity manages this cursor, so the method does not close it.
			    Cursor cursor = activity.managedQuery(uri, proj, null, null, null); 
			    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 
			    cursor.moveToFirst();
			    Log.d("PixDpUtil", "PixDpUtil cursor.getCount()="+cursor.getCount());
			    if( cursor.getCount() == 0 )
			    {
			    	return null;
			    }
			    else
			    {
				    Log.d("PixDpUtil", "PixDpUtil cursor.getColumnCount()="+cursor.getColumnCount());
				    path =cursor.getString(column_index);  
			    }
			    
			}
		}catch(Exception e1){  
			path = null;
			e1.printStackTrace();
		}
		
		if( path == null )
		{
			String uriPath=uri.getPath();
			if(uriPath != null){
				if(uriPath.contains("document/image:")){
					// For a path ending in image:42 the id is 42.
					String id = uriPath.substring(uriPath.lastIndexOf(":") + 1);
					String[] columns = {MediaStore.Images.ImageColumns.DATA};
					String selection = MediaStore.Images.ImageColumns._ID + "=?";
					Cursor cursor =activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, selection, new String[]{id}, null);
					int columnIndex = cursor.getColumnIndex(columns[0]);
					if (cursor.moveToFirst()) {
						path = cursor.getString(columnIndex);
					}
					cursor.close();
				}
			}
		}
		
		return path;
	}
	
	
	/**
	 * Returns a new ARGB_8888 square whose side is the shorter dimension, taken from the middle of
	 * the longer one. The input is recycled, so callers must switch to the returned bitmap. Null
	 * input gives null.
	 */
	public static Bitmap ImageCrop(Bitmap bitmap)
	{
		if( bitmap == null )
		{
			return null;
		}
		Bitmap res = null;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Log.d("PixDpUtil", "PixDpUtil ImageCrop w="+w+";h="+h);
		
		int wh;
		int retX;
		int retY;
		wh = w > h ? h : w;// 裁切后所取的正方形区域边长
		retX = w > h ? (w - h) / 2 : 0;//基于原图，取正方形左上角x坐标
		retY = w > h ? 0 : (h - w) / 2;
 		
 		res = Bitmap.createBitmap(wh, wh, Bitmap.Config.ARGB_8888);  
        Canvas res_Canvas = new Canvas();  
        res_Canvas.setBitmap(res);
        // Drawing at the negated offset puts the square's top-left at the canvas origin, and
        // everything outside the wh square falls off the canvas. A 1200x800 input gives wh 800,
        // retX 200 and retY 0.
        res_Canvas.drawBitmap(bitmap, retX*-1, retY*-1, null); //画bmpSrc
        bitmap.recycle(); //回收原图
             
  		return res;
	}
	

	/**
	 * Rotates about the bitmap's center. createBitmap sizes the output to the rotated bounds, so
	 * 90 and 270 swap width and height. The input is recycled when a new bitmap is made. On
	 * OutOfMemoryError the unrotated input comes back without being recycled, and null input gives
	 * null.
	 */
	public static Bitmap rotate(Bitmap b, int degrees) 
    {  
        if (b != null)
        {
            Matrix m = new Matrix();  
            m.setRotate(degrees, (float) b.getWidth() / 2, (float) b.getHeight() / 2);  
            try 
            {  
                    Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);  
                    if (b != b2) 
                    {  
                        b.recycle();  
                        b = b2;  
                    }  
            } catch (OutOfMemoryError ex) {  
                Log.e("PixDpUtil","OutOfMemoryError. ",ex);
            }  
        }
        return b;  
    }  
	
	
	/**
	 * Rotates about the origin through this class's createBitmap, which shifts the mapped bounds
	 * back to the origin so nothing is clipped. The source is never recycled here, and with degree
	 * 0 the same instance comes back, so a caller that recycles the source must check identity
	 * first. Null input gives null.
	 */
	public static Bitmap rotateBitmap(Bitmap srcBitmap, int degree)
    {
        Bitmap b = null;
        if (srcBitmap == null) {
            return null;
        }
        if (degree != 0) {
            Matrix m = new Matrix();
            m.setRotate(degree);
            b = PixDpUtil.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), m);
        } else {
            b = srcBitmap;
        }
        return b;
    }
	
	
	/**
	 * Picks a power-of-two-ish decode divisor. It starts from the short-side ratio and then
	 * doubles while the decode at the doubled divisor would still exceed the requested pixel
	 * count. For example, 4000x3000 to 1200x900 gives round(3000/900)=3; at 6 only 333,333
	 * pixels would remain, below 1,080,000, so the result is 3. It returns 1 whenever the source
	 * already fits in both dimensions.
	 */
	public static int calculateInSampleSize(int srcWidth, int srcHeight, int reqWidth,int reqHeight) 
	{  
        int inSampleSize = 1;  
        if (srcHeight > reqHeight || srcWidth > reqWidth) 
        {  
        	// The shorter source side is divided by the matching requested dimension. When only
        	// one dimension exceeds the request, the ratio can round to 0: 1000x200 toward 900x600
        	// gives round(200/600) = 0, which the clamp below raises to 1.
        	if( srcWidth > srcHeight )
        	{
	        	inSampleSize = Math.round((float)srcHeight / (float)reqHeight);
        	}
        	else
        	{
        		inSampleSize = Math.round((float)srcWidth / (float)reqWidth);
        	}
            if (inSampleSize < 1) {  
                inSampleSize = 1;  
            }  
              
            final float totalPixels = srcWidth * srcHeight;  
            float totalReqPixelsCap = reqWidth * reqHeight;  
            while (totalPixels / ((inSampleSize * 2f) * (inSampleSize * 2f)) > totalReqPixelsCap) 
            {  
                inSampleSize *= 2;  
            }  
        }
        return inSampleSize;  
    } 
	 
	 /**
	  * A mutable width/height pair. Sizes that getNewSize and getNewSize1200 build from short and
	  * long sides carry the short side first and the long side second.
	  */
	 static class Size 
	 {
		 public Size(int width, int height) 
		 {
			 super();
			 this.width = width;
			 this.height = height;
		 }
		 public int width;
		 public int height;
	}
	 
	 
	 /**
	  * Both sides are scaled by destWidth/orgWidth, and the ratio comes from destWidth alone. It
	  * never enlarges: it returns the input size when the ratio is 1 or more. For example,
	  * 1000x1500 with destWidth 600 gives 0.6 and Size(600,900), with sides truncated.
	  */
	 static Size getNewSize1200(int orgWidth, int orgHeight, int destWidth, int destHeight) 
	 {
		Log.d("PixDpUtil", "getNewSize1200 orgWidth="+orgWidth+";orgHeight="+orgHeight+";destWidth="+destWidth+";destHeight="+destHeight);
		float simpleSize = 0;
		simpleSize = (float)destWidth/orgWidth;
		Log.d("PixDpUtil", "getNewSize1200 simpleSize="+simpleSize);
		Size sizeScale = null;
		if( simpleSize < 1 )
		{
			int newWidth = (int)(simpleSize*orgWidth);
			int newHeight = (int)(simpleSize*orgHeight);
			sizeScale = new Size(newWidth,newHeight);
		}
		else
		{
			sizeScale = new Size(orgWidth,orgHeight);
		}
		return sizeScale;
	}
	 
	 
	 /**
	  * Computes the same result as getNewSize1200: the ratio destWidth/orgWidth, applied to both
	  * sides with truncation only when it is below 1.
	  */
	 static Size getNewSize1600(int orgWidth, int orgHeight, int destWidth, int destHeight) 
	 {
		Log.d("PixDpUtil", "getNewSize1200 orgWidth="+orgWidth+";orgHeight="+orgHeight+";destWidth="+destWidth+";destHeight="+destHeight);
		float simpleSize = 0;
		simpleSize = (float)destWidth/orgWidth;
		Log.d("PixDpUtil", "getNewSize1200 simpleSize="+simpleSize);
		Size sizeScale = null;
		if (simpleSize < 1) {
			int newWidth = (int) (simpleSize * orgWidth);
			int newHeight = (int) (simpleSize * orgHeight);
			sizeScale = new Size(newWidth, newHeight);
		} else {
			sizeScale = new Size(orgWidth, orgHeight);
		}
		return sizeScale;
	}
	 
	 
	/**
	 * Fits the size inside both bounds using the smaller of the two ratios and never enlarges.
	 * 3000 by 4000 into 200 by 200 takes min(0.067, 0.05) = 0.05, giving 150 by 200, with sides
	 * truncated.
	 */
	static Size getNewSize(int orgWidth, int orgHeight, int destWidth, int destHeight) {
		float simpleSize = 0;

		float simpleSizeW = ((float) destWidth) / orgWidth;
		float simpleSizeH = ((float) destHeight) / orgHeight;
		simpleSize = Math.min(simpleSizeW, simpleSizeH);

		Size sizeScale = null;
		if (simpleSize < 1) {
			int newWidth = (int) (simpleSize * orgWidth);
			int newHeight = (int) (simpleSize * orgHeight);
			sizeScale = new Size(newWidth, newHeight);
		} else {
			sizeScale = new Size(orgWidth, orgHeight);
		}
		return sizeScale;
	}

	 
	/**
	 * Reads dimensions with a bounds-only decode, so no pixels are allocated. It returns null for
	 * a null path or a missing file and Size(0,0) when the decode throws. A file the decoder
	 * cannot parse reports -1 for both sides, since BitmapFactory sets outWidth and outHeight to
	 * -1 on a decode error.
	 */
	static Size getBmpSize(String path) 
	{
        Size size = null;  
        if (path != null) 
        {
            File featureFile = new File(path);  
            if (featureFile.exists()) 
            {  
                try 
                {
                	BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();           
            		bitmapOptions.inJustDecodeBounds = true;  
            		BitmapFactory.decodeFile(path,bitmapOptions);
            		size = new Size(bitmapOptions.outWidth,bitmapOptions.outHeight);
                } catch (Exception e) {  
                    e.printStackTrace();  
                    size = new Size(0,0);
                }  
            }  
        }  
        return size;
    }
	
	/**
	 * Filled from getSDPath on the first save and reused afterwards, so a later change in storage
	 * state is not picked up.
	 */
	private static String SDCARDPATH = null;
	
    /**
     * Returns the external storage root only when its state is MEDIA_MOUNTED, otherwise null.
     */
    public static String getSDPath(){ 
		//判断sd卡是否存在 
		boolean   sdCardExist   =   Environment.getExternalStorageState()
		.equals(android.os.Environment.MEDIA_MOUNTED);     
		String sdDir = null;
		if(sdCardExist){                               
		   sdDir = Environment.getExternalStorageDirectory().toString();
		}
		return sdDir;
    } 
    
    /**
     * Writes the bytes unchanged to DCIM/Camera/name under the storage root and returns that full
     * path, or null if anything throws, including a null byte array at the write. A plain file
     * where DCIM or DCIM/Camera should be is deleted and replaced by a directory. An existing file
     * with the same name is deleted first so the new bytes replace it.
     */
    public static String saveCloudPhotoToSDCard(byte[] bitmapdata,String name)
	{
		if (bitmapdata != null)
		{
			Log.d("QQcamerasdk","QQCamera SaveCloudPhotoToSDCard in bitmapdata.l="+bitmapdata.length);
		}
		
		try 
		{
			String s;
			String dir;
			if(SDCARDPATH == null)
			{
				SDCARDPATH = getSDPath();
			}
			dir = new String(SDCARDPATH+"/DCIM/Camera");
			File dir_f = new File(dir);
        	if( !dir_f.exists() || !dir_f.isDirectory() )
        	{
        		// Create Camera Dir
        		File f = new File(SDCARDPATH+"/DCIM");
        		if( !f.exists() )
        		{
        			f.mkdir();
        		}
        		else if( !f.isDirectory())
        		{
        			f.delete();
        			f.mkdir();
        		}
        		
        		if( !dir_f.exists() )
        		{
        			dir_f.mkdir();
        		}
        		else if( !dir_f.isDirectory())
        		{
        			dir_f.delete();
        			dir_f.mkdir();
        		}
        	}
        	s = new String(dir+"/"+name);
        	Log.d("QQcamerasdk","QQCamera SaveCloudPhotoToSDCard in path="+s);
        	File file=new File(s);
        	if(file.exists()){
        		file.delete();
        	}
        	file.createNewFile();

        	FileOutputStream stream=new FileOutputStream(file);
        	stream.write(bitmapdata);
        	stream.close();
        	
        	Log.d("QQcamerasdk","QQCamera SaveCloudPhotoToSDCard end path="+s);
        	return s;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}


	/**
	 * The body is empty, so each call in getOrResizeBitmap has no effect beyond building its
	 * message string.
	 */
	public static void DisplayInfoToFile(String info) {
	}


	/**
	 * Produces a bitmap of exactly dstWidth by dstHeight. Ratios within 0.01 are scaled to fill.
	 * Otherwise the image is fitted inside when it is larger in both dimensions and shares the
	 * orientation of a non-square target, and is scaled to fill and cropped in every other case.
	 * cropCenter then centers the scaled image on the target. The input is recycled on success,
	 * and null comes back when an allocation fails.
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int dstWidth, int dstHeight) {
		float srcRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
		float dstRatio = (float) dstWidth / (float) dstHeight;
		if (Math.abs(dstRatio - srcRatio) < 0.01f) {
			// Image's ratio is close enough to requested ratio.
			// Scale to fill the requested area.
			float scale = Math.max((float) dstWidth / bitmap.getWidth(), (float) dstHeight / bitmap.getHeight());
			Bitmap scaledBitmap = resizeBitmapByScale(bitmap, scale, true);
			return scaledBitmap;
		}

		// Keep same orientation.
		// Scale to fit shorter edge, crop longer edge.
		Bitmap scaledBitmap;
		if (dstWidth < bitmap.getWidth() && dstHeight < bitmap.getHeight()) {
			if (bitmap.getWidth() > bitmap.getHeight() != dstWidth > dstHeight || dstWidth == dstHeight) {
				// Scale to fit shorter edge. Crop longer edge.
				float scale = Math.max((float) dstWidth / bitmap.getWidth(), (float) dstHeight / bitmap.getHeight());
				// Filling crops the longer edge. 1000x2000 into 800x600 has differing orientations
				// and takes max(0.8, 0.3) = 0.8, giving 800x1600, of which cropCenter keeps the
				// middle 600 rows.
				scaledBitmap = resizeBitmapByScale(bitmap, scale, true);
			} else {
				// Scale to fit longer edge. Do not crop shorter edge.
				float scale = Math.min((float) dstWidth / bitmap.getWidth(), (float) dstHeight / bitmap.getHeight());
				// Fitting leaves margins. 2000x1000 into 800x600 takes min(0.4, 0.6) = 0.4, giving
				// 800x400, which cropCenter places with 100-pixel unpainted bands above and below.
				scaledBitmap = resizeBitmapByScale(bitmap, scale, true);
			}
		} else {
			// When the target is not smaller in both dimensions, the source is scaled to fill,
			// enlarging it where needed, and then trimmed by cropCenter.
			float scale = Math.max((float) dstWidth / bitmap.getWidth(), (float) dstHeight / bitmap.getHeight());
			scaledBitmap = resizeBitmapByScale(bitmap, scale, true);
		}
		if (scaledBitmap != null) {
			return cropCenter(scaledBitmap, dstWidth, dstHeight, true);
		}

		return null;
	}

	/**
	 * Centers the bitmap on both axes within the target. The
	 * input is recycled only when recycle is set and the target was allocated.
	 */
	public static Bitmap cropCenter(Bitmap bitmap, int dstWidth, int dstHeight, boolean recycle) {
		Logger.d("PixDpUtil","cropCenter");
		Bitmap target = null;
		
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		
		boolean createSucess = false;
		try{
			target = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
			createSucess = true;
		}
		catch(OutOfMemoryError e)
		{
			e.printStackTrace();
		}
		// When the ARGB_8888 allocation runs out of memory, this falls back to RGB_565, which has
		// no alpha channel and uses half the memory. Null comes back if both allocations fail.
		if( !createSucess )
		{
			try
			{
				target = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.RGB_565);
				createSucess = true;
			}
			catch(OutOfMemoryError e)
			{
				e.printStackTrace();
			}
		}
		
		if( !createSucess )
		{
			target = null;
		}
		else
		{
			Canvas canvas = new Canvas(target);
			
			Logger.d("PixDpUtil", "cropCenter(), width = "+width+", dstW = "+dstWidth +", " +
					"height = "+height+", dstH = "+dstHeight);
			// Negative offsets push the overflow off both edges: a 1000x600 bitmap on an 800x600
			// target is translated by (-100, 0), so the middle 800 columns land. A smaller bitmap
			// gets positive offsets and leaves unpainted margins.
			canvas.translate((float) (dstWidth - width) / 2, (float) (dstHeight - height) / 2);
			Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
			canvas.drawBitmap(bitmap, 0, 0, paint);
			if (recycle) {
				bitmap.recycle();
			}
		}
		
		return target;
	}



	/**
	 * Draws the whole bitmap onto a canvas scaled by scale, with the output sides rounded, so
	 * 1000x750 at 0.4 gives 400x300. When rounding leaves the size unchanged, the same instance
	 * comes back and is not recycled even if recycle is set. Allocation falls back to RGB_565 and
	 * then to null, and in that case the input is not recycled.
	 */
	public static Bitmap resizeBitmapByScale(Bitmap bitmap, float scale, boolean recycle) {
		int width = Math.round(bitmap.getWidth() * scale);
		int height = Math.round(bitmap.getHeight() * scale);
		if (width == bitmap.getWidth() && height == bitmap.getHeight())
			return bitmap;
		Bitmap target = null;
		boolean createSucess = false;
		try{
			target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			createSucess = true;
		}
		catch(OutOfMemoryError e)
		{
			e.printStackTrace();
			Logger.e("PixDpUtil","resizeBitmapByScale() 1",e);
		}
		if( !createSucess )
		{
			try
			{
				target = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
				createSucess = true;
			}
			catch(OutOfMemoryError e)
			{
				e.printStackTrace();
				Logger.e("PixDpUtil","resizeBitmapByScale() 2",e);
			}
		}
		if( !createSucess )
		{
			target = null;
		}
		else
		{
			Canvas canvas = new Canvas(target);
			canvas.scale(scale, scale);
			Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
			// A recycled source is not drawn, so the target stays blank instead of the draw
			// throwing.
			if (!bitmap.isRecycled())
			{
				canvas.drawBitmap(bitmap, 0, 0, paint);
			}
			if (recycle)
			{
				bitmap.recycle();	
			}
		}

		return target;
	}
	
	
	/**
	 * Decodes JPEG bytes, downsampled by computeSampleSizeSmaller against minSideLength, and
	 * rotates them by orientation degrees; bSmall only changes the last argument passed to that
	 * helper. It returns null when the bounds decode is cancelled or fails, or when decoding runs
	 * out of memory. With orientation 0 or a failed decode the decoded bitmap comes back as is;
	 * otherwise it is rotated about the origin through createBitmap and the unrotated copy is
	 * recycled.
	 */
	public static Bitmap makeFitBitmap(byte[] jpegData, int minSideLength, int orientation, boolean bSmall) {
		Bitmap srcBitmap = null;
		Bitmap bmp = null;
		try
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
			if (options.mCancel || options.outWidth == -1|| options.outHeight == -1)
			{
				return null;
			}
			
			if (bSmall)
				options.inSampleSize = computeSampleSizeSmaller(options.outWidth, options.outHeight,minSideLength,650);
			else
				options.inSampleSize = computeSampleSizeSmaller(options.outWidth, options.outHeight,minSideLength,1000);
			
			options.inJustDecodeBounds = false;
			options.inDither = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			srcBitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
			
			if (orientation == 0 || srcBitmap == null) {
				return srcBitmap;
			}
		}
		catch(OutOfMemoryError ex)
		{
			ex.printStackTrace();
			Logger.e("PixDpUtil", "PixDpUtil oom exception ",ex);
			return null;
		}
		Matrix m = new Matrix();
		m.setRotate(orientation);
		bmp = PixDpUtil.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), m);
		srcBitmap.recycle();
		return bmp;
	}
	
	/**
	 * Derives a divisor from the smaller side ratio rounded up. Up to 8 it returns the next power
	 * of two at or above that ratio, and beyond 8 the next multiple of 8. 4000x3000 with
	 * minSideLength 1000 gives ceil(3) = 3 and then 4, while 6000x4500 with 400 gives ceil(11.25)
	 * = 12 and then 16. A ratio of 1 or less gives 1.
	 */
	public static int computeSampleSizeSmaller(int w, int h,int minSideLength, int minSize) {
		double size = Math.min(w / (double) minSideLength,
				h / (double) minSideLength);
		int k;
		int initialSize = (int) Math.ceil(size);
		if (initialSize <= 8) {
			for (k = 1; k < initialSize; k <<= 1) {
			}
		} else {
			k = (initialSize + 7) / 8 * 8;
		}
		return k;
	}
	
	
	 /**
	  * Copies the region (x, y, width, height) of source into a new bitmap and applies m. With no
	  * transform the output is width by height in the source's config. Otherwise the rectangle
	  * (0,0,width,height) is mapped through m and the output takes the rounded size of the mapped
	  * bounds, allocated first in the source's config and then in RGB_565. It returns null if both
	  * allocations run out of memory.
	  */
	 public static Bitmap createBitmap(Bitmap source, Integer x, Integer y, Integer width, 
	        		Integer height, Matrix m){  
		 	Bitmap bitmap;
		 	Canvas canvas = new Canvas();  
		 	Paint paint = null;
		 	
	        if (m == null || m.isIdentity()) {  
	        	bitmap = Bitmap.createBitmap(width, height, source.getConfig());
	            paint = null;   // not needed  
	        }  
	        else {  
	            // TRANSFORM: same procedure used in computing using a matrix  
	        	RectF r = new RectF(0, 0, width.intValue(), height.intValue());  
	            // A 90-degree rotation about the origin maps 400x300 to left -300, top 0, right 0,
	            // bottom 400. The output is therefore 300x400, and the translate below shifts by
	            // 300 to bring the rotated pixels back into view.
	            m.mapRect(r);  
	            try
	            {
	            	bitmap = Bitmap.createBitmap(Math.round(r.width()), Math.round(r.height()), source.getConfig());
	            }
	            catch(OutOfMemoryError e)
	            {
	            	e.printStackTrace();
	            	try
	            	{
	            		bitmap = Bitmap.createBitmap(Math.round(r.width()), Math.round(r.height()), Bitmap.Config.RGB_565);
	            	}
	            	catch(OutOfMemoryError e1)
	            	{
	            		e1.printStackTrace();
	            		return null;
	            	}
	            } 
		        
	            // The canvas takes its bitmap before the transform: from API 26 on, setBitmap
	            // resets the canvas matrix.
	            canvas.setBitmap(bitmap);
	            canvas.translate(-r.left, -r.top);  
	           
	            canvas.concat(m);  
	            paint = new Paint(Paint.FILTER_BITMAP_FLAG);  
	            	
	            // Anti-aliasing is turned on only for matrices that tilt edges, such as a
	            // 45-degree rotation; 90-degree steps and scales keep rectangles rectangular.
	            if (!(m.rectStaysRect())) {  
	                paint.setAntiAlias(true);  
	            }             
	        }    
	          
	        // Copying the density makes the result report the same density as the source.
	        bitmap.setDensity(source.getDensity());
	        // The identity path binds the canvas here; the transform path bound it before applying
	        // its translate.
	        if (paint == null)
	        canvas.setBitmap(bitmap);  
	        // The source region is drawn into (0,0,width,height) in pre-transform space, and the
	        // canvas matrix, when set, moves it into the mapped bounds.
	        Rect srcBounds = new Rect(x.intValue(), y.intValue(), x.intValue()+width.intValue(), y.intValue()+height.intValue());  
	        RectF dstBounds = new RectF(0, 0, width.intValue(), height.intValue());  
	        canvas.drawBitmap(source, srcBounds, dstBounds, paint);  
	        
	        return bitmap;          
	      }  
}
