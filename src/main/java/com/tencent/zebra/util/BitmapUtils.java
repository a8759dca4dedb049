/*
 * Static helpers that decode, compose and save bitmaps. The context-taking decoders pick a source
 * (bundled assets, the watermark resource file from WatermarkUtils, a copy under
 * DataManager.DEFAULT_STORATE_PATH, or a plain file path) and hand a stream or a path to the two
 * low-level decodeBitmap overloads. Those overloads run a bounds-only pass to choose a sample
 * size, then decode for real. The drawing helpers build new ARGB_8888 bitmaps: a circular crop,
 * two images anchored at a shared corner, and text laid over an icon or a background. Several
 * drawing helpers recycle the bitmap passed in, so callers must not use it afterwards.
 */
package com.tencent.zebra.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.watermark.WatermarkUtils;
import com.tencent.zebra.logic.mgr.DataManager;
import com.tencent.zebra.util.logging.Logger;
import com.tencent.zebra.util.data.database.DatabaseItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapUtils
{
  /**
   * Corner codes for mergeBitmap; the values 1 to 4 are the cases its switch matches.
   */
  public static final int BITMAP_MERGE_POINT_BOTTOM_LEFT = 3;
  public static final int BITMAP_MERGE_POINT_BOTTOM_RIGHT = 4;
  private static final String TAG = "BitmapUtils";
  public static final int BITMAP_MERGE_POINT_TOP_LEFT = 1;
  public static final int BITMAP_MERGE_POINT_TOP_RIGHT = 2;

  /**
   * The guard checks item.getPath(), but the asset lookup opens folder/fileName instead, and only
   * the fallbacks use folder/path. The fallback runs in the inner finally only when the asset
   * could not be opened, so is is still null. If the asset opens but decoding fails, the result
   * stays null and no fallback is tried. Errors are printed, not thrown, so any failure returns
   * null.
   */
  public static Bitmap decodeBGBitmap(Context context, DatabaseItem item, int size)
  {
    BufferedInputStream bis = null;
    InputStream is = null;
    Bitmap bitmap = null;
    if (item.getPath() != null) {
        try {
            try {
                is = context.getResources().getAssets()
                        .open(item.getFolder() + File.separator + item.getFileName());
                if (is != null) {
                    bis = new BufferedInputStream(is);
                    bitmap = decodeBitmap(bis, size, size, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // not in the assets: try the downloaded copy, then the path itself
                if (is == null) {
                    // Reached only when the asset open threw. The downloaded copy is tried first;
                    // otherwise the raw path is tried, and the path overload returns null if no
                    // such file exists.
                    File file = new File(DataManager.DEFAULT_STORATE_PATH + File.separator + item.getFolder() + File.separator
                            + item.getPath());
                    if (file.exists()) {
                        bitmap = decodeBitmap(file.getAbsolutePath(), size, size, null);
                    } else {
                        bitmap = decodeBitmap(item.getPath(), size, size, null);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs whether or not any decode succeeded. A close failure is only printed and does
            // not change the returned bitmap.
            try {
                if (bis != null) {
                    bis.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    return bitmap;
  }

  /**
   * Decodes a square-bounded image: size is both the width and the height target. Lookup order is
   * WatermarkUtils.getWatermarkResFile first, then the assets under sid/filename.
   */
  public static Bitmap decodeBitmap(Context context, String sid, String filename, int size, Options options)
  {
    Logger.log("BitmapUtils", "decodeBitmap(), sid = " + sid + ", filename = " + filename);
    BufferedInputStream bis = null;
    InputStream is = null;
    Bitmap bitmap = null;
    try {
        // Names under "common/" are read only from the assets and never looked up through
        // WatermarkUtils.getWatermarkResFile.
        if (filename.startsWith("common/")) {
            is = context.getResources().getAssets().open(filename);
            Logger.log("BitmapUtils", "decodeBitmap(), sid = " + sid + ", filename = " + filename + " is in common res folder");
            if (is != null) {
                bis = new BufferedInputStream(is);
                bitmap = decodeBitmap(bis, size, size, options);
            }
        } else {
            // loaded records whether the watermark file produced a bitmap. The fallback sits in a
            // finally, so it also runs when getWatermarkResFile or the file decode throws. If
            // opening the asset then fails, the IOException reaches the outer catch and null is
            // returned.
            boolean loaded = false;
            try {
                File watermark = WatermarkUtils.getWatermarkResFile(sid, filename);
                if ((watermark != null) && (watermark.exists())) {
                    bitmap = decodeBitmap(watermark.getAbsolutePath(), size, size, options);
                }
                loaded = bitmap != null;
            } catch (Exception e) {
                Logger.log("BitmapUtils", "decodeBitmap when read from sdcard got exception", e);
            } finally {
                // not found on the sdcard: fall back to the bundled assets
                if (!loaded) {
                    is = context.getResources().getAssets().open(sid + File.separator + filename);
                    if (is != null) {
                        bis = new BufferedInputStream(is);
                        bitmap = decodeBitmap(bis, size, size, options);
                    }
                }
            }
        }
    } catch (Exception e) {
        e.printStackTrace();
    } finally {
        try {
            if (bis != null) {
                bis.close();
            }
            if (is != null) {
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    return bitmap;
  }

  /**
   * Same lookup order as the square overload above (common/ names from assets only, else the
   * watermark file, then the assets at sid/fileName), but with separate width and height targets
   * for the sample-size calculation.
   */
  public static Bitmap decodeBitmap(Context context, String sid, String fileName, int width, int height, Options options) {
    Logger.log("BitmapUtils", "decodeBitmap(), sid = " + sid + ", filename = " + fileName);
    BufferedInputStream bis = null;
    InputStream is = null;
    Bitmap bitmap = null;
    try {
        if (fileName.startsWith("common/")) {
            is = context.getResources().getAssets().open(fileName);
            Logger.log("BitmapUtils", "decodeBitmap(), sid = " + sid + ", filename = " + fileName + " is in common res folder");
            if (is != null) {
                bis = new BufferedInputStream(is);
                bitmap = decodeBitmap(bis, width, height, options);
            }
        } else {
            // A watermark file that exists but decodes to null still counts as not loaded, so the
            // asset copy gets its chance.
            boolean loaded = false;
            try {
                File watermark = WatermarkUtils.getWatermarkResFile(sid, fileName);
                if ((watermark != null) && (watermark.exists())) {
                    bitmap = decodeBitmap(watermark.getAbsolutePath(), width, height, options);
                }
                loaded = bitmap != null;
            } catch (Exception e) {
                Logger.log("BitmapUtils", "decodeBitmap when read from sdcard got exception", e);
            } finally {
                // not found on the sdcard: fall back to the bundled assets
                if (!loaded) {
                    is = context.getResources().getAssets().open(sid + File.separator + fileName);
                    if (is != null) {
                        bis = new BufferedInputStream(is);
                        bitmap = decodeBitmap(bis, width, height, options);
                    }
                }
            }
        }
    } catch (Exception e) {
        e.printStackTrace();
    } finally {
        try {
            if (bis != null) {
                bis.close();
            }
            if (is != null) {
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    return bitmap;
  }

  /**
   * Builds folder/path from the item and delegates to the path overload below. A null item or a
   * null path gives null without touching assets or files.
   */
  public static Bitmap decodeBitmap(Context context, DatabaseItem item, int size)
  {
    if ((item != null) && (item.getPath() != null))
      return decodeBitmap(context, item.getFolder() + File.separator + item.getPath(), size);
    return null;
  }

  /**
   * The path is tried as an asset name first. Only if that open throws does the code try
   * DEFAULT_STORATE_PATH/path and then path as an absolute file. An empty or null path returns
   * null. The size is used as both width and height target.
   */
  public static Bitmap decodeBitmap(Context context, String path, int size)
  {
    BufferedInputStream bis = null;
    InputStream is = null;
    Bitmap bitmap = null;
    if (!TextUtils.isEmpty(path))
    {
      try
      {
        try
        {
          is = context.getResources().getAssets().open(path);
          if (is != null)
          {
            bis = new BufferedInputStream(is);
            bitmap = decodeBitmap(bis, size, size, null);
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        finally
        {
          // not in the assets: try the downloaded copy, then the path itself
          if (is == null)
          {
            File file = new File(DataManager.DEFAULT_STORATE_PATH + File.separator + path);
            if (file.exists())
              bitmap = decodeBitmap(file.getAbsolutePath(), size, size, null);
            else
              bitmap = decodeBitmap(path, size, size, null);
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      finally
      {
        try
        {
          if (bis != null)
            bis.close();
          if (is != null)
            is.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }
    return bitmap;
  }

  /**
   * When the caller passes options, they are used unchanged with no bounds pass, so the caller's
   * own inSampleSize decides the scale. Otherwise a bounds-only decode reads outWidth and
   * outHeight and sets inSampleSize before the real decode. A missing path or a directory yields
   * null.
   */
  public static Bitmap decodeBitmap(String path, int width, int height, Options options)
  {
    Bitmap bitmap = null;
    File file = new File(path);
    if ((file.isFile()) && (file.exists()))
    {
      if (options == null)
      {
        options = new Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int outHeight = options.outHeight;
        int outWidth = options.outWidth;
        int sampleSize = 1;
        // Scaling happens only when both targets are non-zero and the image exceeds either one.
        // For example, a 4000x3000 image with a 1000x1000 target gives widthRatio round(4.0)=4 and
        // heightRatio round(3.0)=3. The smaller ratio, 3, is used, so neither side drops below its
        // target by the ratio alone. A 1100x900 image gives ratios 1 and 1, so it is not reduced.
        if ((height != 0) && (width != 0) && ((outHeight > height) || (outWidth > width)))
        {
          int heightRatio = Math.round((float) outHeight / height);
          int widthRatio = Math.round((float) outWidth / width);
          sampleSize = heightRatio >= widthRatio ? widthRatio : heightRatio;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
      }
      bitmap = BitmapFactory.decodeFile(path, options);
    }
    return bitmap;
  }

  /**
   * Cuts the centred square whose side is the shorter source dimension. For example, 300x200 gives
   * side 200 and source rect (50,0,250,200). The code first paints a filled circle, then draws the
   * source with SRC_IN, so only pixels inside the circle keep the source colour and the corners
   * stay transparent. The source is not recycled.
   */
  public static Bitmap getCircleBitmap(Bitmap source)
  {
    int size = source.getWidth();
    int height = source.getHeight();
    if (size >= height)
    {
      size = height;
    }
    Bitmap circleBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(circleBitmap);
    Paint paint = new Paint();
    Rect srcRect = new Rect((source.getWidth() - size) / 2, (source.getHeight() - size) / 2, (source.getWidth() + size) / 2, (source.getHeight() + size) / 2);
    Rect dstRect = new Rect(0, 0, size, size);
    paint.setAntiAlias(true);
    // Clears the new bitmap to fully transparent so that SRC_IN leaves the area outside the circle
    // empty.
    canvas.drawARGB(0, 0, 0, 0);
    paint.setColor(-12434878);
    canvas.drawCircle(size / 2, size / 2, size / 2, paint);
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    canvas.drawBitmap(source, srcRect, dstRect, paint);
    return circleBitmap;
  }

  /**
   * Low-level stream decoder shared by all the asset and watermark paths. A null stream returns
   * null. On SDK 19 the width, height and options are all ignored, and the image is decoded at
   * full size.
   */
  public static Bitmap decodeBitmap(BufferedInputStream bis, int width, int height, Options options)
    throws IOException
  {
    Bitmap bitmap;
    if (bis == null)
    {
      bitmap = null;
    }
    else if (Build.VERSION.SDK_INT == 19)
    {
      // on API 19 the stream is decoded directly, without the bounds pass
      bitmap = BitmapFactory.decodeStream(bis, null, null);
    }
    else
    {
      if (options == null)
      {
        options = new Options();
        options.inJustDecodeBounds = true;
        // The mark limit of Integer.MAX_VALUE lets the buffered stream keep every byte the bounds
        // pass reads, so the reset below can rewind to the start however large the header scan
        // was.
        bis.mark(Integer.MAX_VALUE);
        BitmapFactory.decodeStream(bis, null, options);
        int outHeight = options.outHeight;
        int outWidth = options.outWidth;
        try
        {
          // The bounds pass has already read from the stream, so it is rewound to the mark set
          // before it; a failed rewind is only logged and decoding goes on from wherever the stream
          // stands.
          bis.reset();
        }
        catch (Exception e)
        {
          Logger.log("zebra", "bis.reset error.", e);
        }
        // Same rule as the path overload. With a 3000x3000 image and a 1000x1000 target, both
        // ratios are 3, so inSampleSize is 3. A zero target or an image that fits leaves it at 1.
        int sampleSize = 1;
        if ((height != 0) && (width != 0) && ((outHeight > height) || (outWidth > width)))
        {
          int heightRatio = Math.round((float) outHeight / height);
          int widthRatio = Math.round((float) outWidth / width);
          sampleSize = heightRatio >= widthRatio ? widthRatio : heightRatio;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
      }
      try
      {
        bitmap = BitmapFactory.decodeStream(bis, null, options);
      }
      catch (OutOfMemoryError e)
      {
        // After an OutOfMemoryError the sample size doubles, for example 3 to 6, and one more
        // decode is tried. A second OutOfMemoryError propagates to the caller.
        options.inSampleSize *= 2;
        bitmap = BitmapFactory.decodeStream(bis, null, options);
      }
    }
    return bitmap;
  }

  /**
   * The canvas takes the larger width and the larger height of the two inputs. Both images are
   * aligned to the same corner, and second is drawn over first. For example, first 100x50 and
   * second 40x80 with code 4 give a 100x80 canvas, first at (0,30) and second at (60,0). Any other
   * code returns that canvas blank. Neither input is recycled.
   */
  public static Bitmap mergeBitmap(Bitmap first, Bitmap second, int mergePoint)
  {
    if ((first == null) || (second == null))
      return null;
    int width;
    if (first.getWidth() > second.getWidth())
        width = first.getWidth();
    else
        width = second.getWidth();
    int height;
    if (first.getHeight() > second.getHeight())
        height = first.getHeight();
    else
        height = second.getHeight();
    Bitmap merged = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(merged);
    switch (mergePoint) {
        default:
          break;
        case 1:
          canvas.drawBitmap(first, 0.0F, 0.0F, null);
          canvas.drawBitmap(second, 0.0F, 0.0F, null);
          break;
        case 2:
          canvas.drawBitmap(first, width - first.getWidth(), 0.0F, null);
          canvas.drawBitmap(second, width - second.getWidth(), 0.0F, null);
          break;
        case 3:
          canvas.drawBitmap(first, 0.0F, height - first.getHeight(), null);
          canvas.drawBitmap(second, 0.0F, height - second.getHeight(), null);
          break;
        case 4:
          canvas.drawBitmap(first, width - first.getWidth(), height - first.getHeight(), null);
          canvas.drawBitmap(second, width - second.getWidth(), height - second.getHeight(), null);
      }
      return merged;
  }

  /**
   * A null or empty array returns null without calling the decoder. A decode that throws is logged
   * and also yields null.
   */
  public static Bitmap bytes2Bimap(byte[] b) {
    Bitmap bitmap = null;
    if ((b != null) && (b.length != 0)) {
        try {
            bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
        } catch (Exception e) {
            Logger.log("zebra", "Bytes2Bimap decodeByteArray error.", e);
        }
    }
      return bitmap;
  }

  /**
   * Builds a canvas as wide as the wider of the icon and the text, and as tall as the icon plus a
   * 16-pixel gap plus one line of text. The icon is centred at the top, and the text is centred
   * horizontally with its baseline at ih + 16 + textHeight/2. For example, a 48x48 icon with text
   * 80 wide gives an 80-wide canvas with the icon at x 16 to 64. A textSize of 0 or less uses 20.
   * The source bitmap is recycled, and a null source returns null.
   */
  public static Bitmap makeText4Icon(Bitmap sourceBitmap, String text, int textSize) {
    Bitmap targetBitmap = null;
    Rect srcRect = null;
    if (sourceBitmap == null) {
        return targetBitmap;
    }
    int iw = sourceBitmap.getWidth();

    int ih = sourceBitmap.getHeight();
    Paint paint = new Paint();
    paint.setAntiAlias(true);

    if (textSize > 0) {
        paint.setTextSize(textSize);
    } else {
        paint.setTextSize(20.0F);
    }
    int textWidth = (int)paint.measureText(text);
    Paint.FontMetrics fm = paint.getFontMetrics();
    int textHeight = (int)Math.ceil(fm.descent - fm.ascent);

    int tw = iw > textWidth ? iw : textWidth;
    int th = ih + 16 + textHeight;

    srcRect = new Rect(tw / 2 - iw / 2, 0, tw / 2 + iw / 2, ih);
    Rect iconRect = new Rect(0, 0, iw, ih);
    targetBitmap = Bitmap.createBitmap(tw, th, Bitmap.Config.ARGB_8888);

    Canvas canvas = new Canvas(targetBitmap);
    canvas.drawBitmap(sourceBitmap, iconRect, srcRect, paint);
    sourceBitmap.recycle();
    int x = tw / 2 - textWidth / 2;

    paint.setColor(-1);
    canvas.drawText(text, x, ih + 16 + textHeight / 2, paint);
    return targetBitmap;
  }

  /**
   * With flag true, sourceBitmap is used as a nine-patch stretched to the text box, and every line
   * is drawn. With flag false, sourceBitmap is stretched plainly, and only the first line is
   * drawn, vertically centred. Empty text returns null; a null source gives text on a transparent
   * bitmap. A textSize of 0 or less keeps the Paint's default size. The source bitmap is recycled
   * after drawing.
   */
  public static Bitmap makeTextBitmap(String text, Bitmap sourceBitmap, boolean flag, int textSize) {
    Bitmap targetBitmap = null;
    Rect srcRect = null;
    if (TextUtils.isEmpty(text)) {
        return targetBitmap;
    }

    Paint paint = new Paint();
    paint.setAntiAlias(true);
    if (textSize > 0) {
        paint.setTextSize(textSize);
    }
    paint.setColor(-1);
    String[] strArray = text.split("\n");
    if ((strArray != null) && (strArray.length >= 0))
    {
      int textWidth = 0;
      for (int j = 0; j < strArray.length; ++j) {
        int lineWidth = (int)paint.measureText(strArray[j]);
        if (textWidth < lineWidth){
            textWidth = lineWidth;
        }
      }
      Paint.FontMetrics fm = paint.getFontMetrics();
      int th = (int)Math.ceil(fm.descent - fm.ascent);
      // Line pitch is one text height plus a quarter-height gap, with a gap above the first line
      // and below the last. For example, th 20 and two lines give spacing 5 and height 20*2 + 5*3
      // = 55. The width is the widest line plus 14 pixels of padding.
      int lineSpacing = th / 4;
      textWidth += 14;
      int textHeight = th * strArray.length + lineSpacing * (strArray.length + 1);
      if (!flag) {
        if (sourceBitmap != null) {
                // In the plain-background mode, if the text box is smaller than the source in
                // either dimension, both dimensions are replaced by the source's size. A box wider
                // but shorter than the source therefore takes the source's width.
                if ((textWidth < sourceBitmap.getWidth()) || (textHeight < sourceBitmap.getHeight())) {
                    textWidth = sourceBitmap.getWidth();
                    textHeight = sourceBitmap.getHeight();
                }
            }
      }
      targetBitmap = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(targetBitmap);
      if (sourceBitmap != null) {
          srcRect = new Rect(0, 0, textWidth, textHeight);
          if (flag) {
            NinePatch ninePatch = new NinePatch(sourceBitmap, sourceBitmap.getNinePatchChunk(), null);
            if (canvas != null) {
                ninePatch.draw(canvas, srcRect);
            }
          }
          else if (canvas != null) {
            canvas.drawBitmap(sourceBitmap, null, srcRect, paint);
          }
        sourceBitmap.recycle();
      }
      int x;
      int y;
      if (flag) {
        for (int k = 0; k < strArray.length; ++k) {
          x = textWidth / 2 - (int)paint.measureText(strArray[k]) / 2;
          y = k * th + (k + 1) * lineSpacing + th / 2 + th / 4;
          canvas.drawText(strArray[k], x, y, paint);
        }
      }
      else
      {
        x = textWidth / 2 - (int)paint.measureText(strArray[0]) / 2;
        // Centres the single line by putting its baseline a quarter of th below the bitmap's
        // vertical midpoint.
        y = textHeight / 2 + th / 4;
        canvas.drawText(strArray[0], x, y, paint);
      }
    }
    return targetBitmap;
  }

  /**
   * Identical layout, sizing and recycling to the overload above, except the text is painted in
   * textColor instead of a fixed colour.
   */
  public static Bitmap makeTextBitmap(String text, Bitmap sourceBitmap, boolean flag, int textSize, int textColor)
  {
    Bitmap targetBitmap = null;
    Rect srcRect = null;
    if (TextUtils.isEmpty(text)) {
        return targetBitmap;
    }

    Paint paint = new Paint();
    paint.setAntiAlias(true);
    if (textSize > 0) {
        paint.setTextSize(textSize);
    }
    paint.setColor(textColor);
    String[] strArray = text.split("\n");
    if ((strArray != null) && (strArray.length >= 0))
    {
      int textWidth = 0;
      for (int j = 0; j < strArray.length; ++j) {
          int lineWidth = (int)paint.measureText(strArray[j]);
          if (textWidth < lineWidth){
              textWidth = lineWidth;
          }
      }

      Paint.FontMetrics fm = paint.getFontMetrics();
      int th = (int)Math.ceil(fm.descent - fm.ascent);
      int lineSpacing = th / 4;
      textWidth += 14;
      int textHeight = th * strArray.length + lineSpacing * (strArray.length + 1);
      if (!flag) {
          if (sourceBitmap != null) {
                if ((textWidth < sourceBitmap.getWidth()) || (textHeight < sourceBitmap.getHeight())) {
                    textWidth = sourceBitmap.getWidth();
                    textHeight = sourceBitmap.getHeight();
                }
          }
      }
      targetBitmap = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(targetBitmap);
      if (sourceBitmap != null) {
          srcRect = new Rect(0, 0, textWidth, textHeight);
          if (flag) {
            NinePatch ninePatch = new NinePatch(sourceBitmap, sourceBitmap.getNinePatchChunk(), null);
            if (canvas != null) {
                ninePatch.draw(canvas, srcRect);
            }
          } else if (canvas != null) {
              canvas.drawBitmap(sourceBitmap, null, srcRect, paint);
          }
          sourceBitmap.recycle();
      }
      int x;
      int y;
      if (flag) {
          for (int k = 0; k < strArray.length; ++k) {
              x = textWidth / 2 - (int)paint.measureText(strArray[k]) / 2;
              y = k * th + (k + 1) * lineSpacing + th / 2 + th / 4;
              canvas.drawText(strArray[k], x, y, paint);
          }
      } else {
          x = textWidth / 2 - (int)paint.measureText(strArray[0]) / 2;
          y = textHeight / 2 + th / 4;
          canvas.drawText(strArray[0], x, y, paint);
      }
    }
    return targetBitmap;
  }

  /**
   * Writes dir/name.jpg at JPEG quality 90, and dir must already exist. Each failure is logged and
   * swallowed rather than thrown. If the stream cannot be opened the method just returns. If the
   * bitmap is null or recycled, the file is still created or truncated but left empty. Opening the
   * FileOutputStream truncates any existing file of that name.
   */
  public static void saveBitmap2JPG(String dir, String name, Bitmap bitmap) {
    String str = dir + "/" + name + ".jpg";
    File file = new File(str);
    try {
        file.createNewFile();
    } catch (IOException e) {
        Log.v("saveMyBitmap", "createNewFile出错！" + " 路径： " + str);
        e.printStackTrace(System.out);
    }
    FileOutputStream stream = null;
    try {
        stream = new FileOutputStream(file);
    } catch (FileNotFoundException e) {
        Log.v("saveMyBitmap", "FileOutputStream出错！" + " 路径： " + str);
        e.printStackTrace(System.out);
    }
    if (stream == null) {
        return;
    }
    if ((bitmap != null) && (!bitmap.isRecycled())) {
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
    } else {
        Log.e("saveMyBitmap", "mBitmap is null");
    }
    try {
        stream.flush();
    } catch (IOException e) {
        Log.v("saveMyBitmap", "flush出错！" + " 路径： " + str);
        e.printStackTrace();
    }
    try {
        stream.close();
    } catch (IOException e) {
        Log.v("saveMyBitmap", "close出错！" + " 路径： " + str);
        e.printStackTrace();
    }
  }

  /**
   * Returns true only when this call actually recycled the bitmap. Null and already-recycled
   * bitmaps return false and are left alone.
   */
  public static boolean recycle(Bitmap bitmap)
  {
    boolean flag = false;
    if ((bitmap != null) && (!bitmap.isRecycled())) {
        flag = true;
    }
    if (flag) {
        bitmap.recycle();
    }
    return flag;
  }

}
