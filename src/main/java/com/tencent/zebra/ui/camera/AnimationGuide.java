/*
 * Builds onboarding overlays by adding hand, arrow, watermark and dot ImageViews to a
 * caller-supplied RelativeLayout root and running view animations on them, most of which restart
 * themselves from their end listeners and so loop until removed. All methods are static and share
 * two fields: mGuideRoot keeps the first root recorded by addFlipGuide or either move-guide
 * method, so stopGuideAnimation can be called with a null root, and showingMoveGuide is raised by
 * addWMMoveGuide and cleared by stopGuideAnimation. Both touch guides call stopGuideAnimation
 * before adding their finger, and a child tagged "1" survives a stop unless all is requested.
 */
package com.tencent.zebra.ui.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.android.camera.CameraActivity;
import com.nineoldandroids.view.ViewHelper;
import com.tencent.ibg.camera.R;
import com.tencent.watermark.WatermarkShow;

public class AnimationGuide {
	/**
	 * True from the start of addWMMoveGuide until the next stopGuideAnimation that finds a root;
	 * addWMMoveGuide_land leaves it unchanged.
	 */
	public static boolean showingMoveGuide = false;
	/**
	 * First root recorded by an add method; later roots do not replace it, and stopGuideAnimation
	 * falls back to it when given null.
	 */
	static RelativeLayout mGuideRoot;

	/**
	 * Shows a finger over a centred arrow that fades in, slides left by one arrow width and fades
	 * out, repeating every 3.5 seconds: alpha 0 to 1 over 0–1000 ms, translate over 1000–2500 ms,
	 * alpha 1 to 0 over 2500–3500 ms.
	 */
	public static void addFlipGuide(RelativeLayout guideRoot, Context context) {
		if (mGuideRoot == null) {
			mGuideRoot = guideRoot;
		}
		guideRoot.setVisibility(View.VISIBLE);
		final ImageView arrow = new ImageView(context);
		arrow.setImageResource(R.drawable.arrow_guide);
		LayoutParams lparrow = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lparrow.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		arrow.setLayoutParams(lparrow);
		// Bottom padding on a centred wrap-content view enlarges its box below the image, so the
		// drawn arrow rises by half the padding, that is a quarter of its height plus half the
		// bottom bar height.
		arrow.setPadding(0, 0, 0,
				arrow.getDrawable().getIntrinsicHeight() / 2 + CameraActivity.bottomBarHeight);
		guideRoot.addView(arrow);
		final ImageView finger = new ImageView(context);

		LayoutParams lpfinger = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpfinger.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		finger.setImageResource(R.drawable.topleft_guide);
		finger.setLayoutParams(lpfinger);
		// Left padding of half the arrow width plus two finger widths plus 10 px; because the view
		// is centred, the image moves right by half of dis, and the translation then carries it
		// left by one arrow width.
		int dis = arrow.getDrawable().getIntrinsicWidth() / 2
				+ 2 * finger.getDrawable().getIntrinsicWidth() + 10;
		finger.setPadding(dis, 0,
				0,
				CameraActivity.bottomBarHeight - arrow.getDrawable().getIntrinsicHeight()/2
						- finger.getDrawable().getIntrinsicHeight()/2);
		guideRoot.addView(finger);
		// With false each child keeps its own interpolator; the three children cover consecutive
		// windows through their start offsets, so one pass of the set lasts 3500 ms.
		AnimationSet set = new AnimationSet(false);
		AlphaAnimation begin = new AlphaAnimation(0, 1.0f);
		begin.setDuration(1000);
		TranslateAnimation ani = new TranslateAnimation(0, -arrow
				.getDrawable().getIntrinsicWidth(), 0, 0);
		ani.setStartOffset(1000);
		ani.setDuration(1500);
		AlphaAnimation end = new AlphaAnimation(1.0f, 0);
		end.setStartOffset(2500);
		end.setDuration(1000);

		set.addAnimation(begin);
		set.addAnimation(ani);
		set.addAnimation(end);
		set.setAnimationListener(new AnimationListener() {

			public void onAnimationStart(Animation arg0) {
				finger.setVisibility(View.VISIBLE);
			}

			public void onAnimationRepeat(Animation arg0) {
			}

			// Hiding the finger and restarting the same set makes the guide loop indefinitely, and
			// onAnimationStart shows the finger again; only removing this listener ends the loop.
			public void onAnimationEnd(Animation arg0) {
				finger.setVisibility(View.GONE);
				finger.startAnimation(set);

			}
		});

		finger.startAnimation(set);
	}
	
	public static void addWMMoveGuide(RelativeLayout guideRoot, Context context, int wmhandx, int wmhandy, boolean isPortrait) {
        showingMoveGuide = true;
		if (mGuideRoot == null) {
			mGuideRoot = guideRoot;
		}
		
		// Layout numbers below are in a 320-unit-wide design space scaled to the watermark
		// viewport width; for example a viewport of 640 gives pixel_scale 2.0, so the portrait
		// hand_x of 160 becomes 320 px.
		float pixel_scale = WatermarkShow.getInstance().Camera_viewport_w/320.0f;
		
		int width = isPortrait?160:50;
		int hand_x = (int) (width*pixel_scale);
		// The dimension value, already in pixels, is also multiplied by pixel_scale.
		int hand_y = (int) (context.getResources().getDimension(isPortrait?R.dimen.guide_watermark_hand_top:R.dimen.guide_watermark_hand_top_land)*pixel_scale);
		guideRoot.setVisibility(View.VISIBLE);
		final ImageView watermark = new ImageView(context);
		// The watermark sits inside a full-size wrapper whose alpha, not the watermark's, sets its
		// transparency; alpha 0 here keeps it hidden until the press dot finishes.
		final RelativeLayout rl = new RelativeLayout(context);
		rl.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		rl.addView(watermark);
		
		if(isPortrait){
			watermark.setBackgroundResource(R.drawable.move_guide_watermark);
		}
		else{
			// Landscape uses the same picture, scaled by 1.5 and rotated 90 degrees into a new
			// bitmap; the cast requires the resource to be a BitmapDrawable.
			BitmapDrawable resourceBD = (BitmapDrawable)context.getResources().getDrawable(R.drawable.move_guide_watermark);
			Bitmap resourceBitmap = resourceBD.getBitmap();
			Matrix matrix = new Matrix();
			matrix.setScale(1.5f, 1.5f);
			matrix.postRotate(90);
			resourceBitmap = Bitmap.createBitmap(resourceBitmap, 0, 0, resourceBitmap.getWidth(), resourceBitmap.getHeight(), matrix, true);
			watermark.setImageBitmap(resourceBitmap);
		}
		
		ViewHelper.setAlpha(rl, 0.0f);
		watermark.setVisibility(View.INVISIBLE);
		
		// Size in design units: 172×82 in portrait and 88×180 in landscape, matching the
		// orientation of the rotated picture.
		int lp_width = (int)((isPortrait?172:88)*pixel_scale);
		int lp_height = (int)((isPortrait?82:180)*pixel_scale);
		LayoutParams lpWatermark = new LayoutParams(lp_width, lp_height);;
		lpWatermark.setMargins((int)context.getResources().getDimension(isPortrait?R.dimen.guide_watermark_move_x:R.dimen.guide_watermark_move_x_land), 
				(int)context.getResources().getDimension(isPortrait?R.dimen.guide_watermark_move_y:R.dimen.guide_watermark_move_y_land), 0, 0);
		watermark.setLayoutParams(lpWatermark);
		guideRoot.addView(rl);
		
		final ImageView pressDot = new ImageView(context);
        pressDot.setImageResource(R.drawable.hand_press_dot);
		// A 1×1 px view; the scale animation enlarges its drawing up to 50 times, so the dot
		// appears to swell from nothing to about 50 px at the hand's touch point.
		LayoutParams lpDot = new LayoutParams(1, 1);
		// Dot offset from the hand position: (3, 12) design units in portrait, (35, 0) in
		// landscape.
		int dot_x = (int)((isPortrait?3:35)*pixel_scale);
        int dot_y = (int)(isPortrait?12*pixel_scale:0);
		lpDot.setMargins(hand_x + dot_x, hand_y + dot_y, 0, 0);
		pressDot.setLayoutParams(lpDot);
		guideRoot.addView(pressDot);
		
		final ImageView finger = new ImageView(context);
        LayoutParams lpfinger = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        finger.setImageResource(isPortrait?R.drawable.topleft_guide:R.drawable.righttop_guide);
        finger.setLayoutParams(lpfinger);
        // Padding places the image at (hand_x, hand_y) inside a wrap-content view anchored at the
        // root's top-left corner.
        finger.setPadding(hand_x, hand_y, 0, 0);
        guideRoot.addView(finger);
        
        // Drag offset in design units: portrait moves 40 right and 200 up, landscape 130 right and
        // 85 down; with pixel_scale 2.0 the portrait drag is 80 px right and 400 px up.
        int move_distance_X = isPortrait?40:130;
		int move_distance_Y = isPortrait?-200:85;
		
		
		TranslateAnimation translationOfWatermark = new TranslateAnimation(0, move_distance_X*pixel_scale, 0, move_distance_Y*pixel_scale);
		translationOfWatermark.setStartOffset(0);
		translationOfWatermark.setDuration(2000);
		
		// The 0.5 px pivot is the centre of the 1×1 dot; with its offset and duration the scale
		// runs from 1200 ms to 2700 ms.
		ScaleAnimation scale = new ScaleAnimation(0, 50, 0, 50,0.5f,0.5f);
		scale.setStartOffset(1200);
		scale.setDuration(1500);
		// When the dot finishes it is hidden, and the watermark is shown at half opacity through
		// its wrapper and starts its 2000 ms slide.
		scale.setAnimationListener(new AnimationListener(){

			@Override
			public void onAnimationEnd(Animation arg0) {
				pressDot.setVisibility(View.INVISIBLE);
				watermark.setVisibility(View.VISIBLE);
				ViewHelper.setAlpha(rl, 0.5f);
				watermark.startAnimation(translationOfWatermark); 
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
			
		});
		pressDot.startAnimation(scale);
		
		TranslateAnimation translationOfFinger = new TranslateAnimation(0, move_distance_X*pixel_scale, 0, move_distance_Y*pixel_scale);
        // The 2700 ms offset equals the scale's offset plus duration, so the finger starts moving
        // when the watermark does and both cover the same distance in 2000 ms.
        translationOfFinger.setStartOffset(2700);
        translationOfFinger.setDuration(2000);
        translationOfFinger.setAnimationListener(new AnimationListener(){

            @Override
            public void onAnimationEnd(Animation arg0) {
            	finger.startAnimation(translationOfFinger);
            	watermark.setVisibility(View.INVISIBLE);
            	pressDot.startAnimation(scale);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }

            @Override
            public void onAnimationStart(Animation animation) {
            	watermark.setVisibility(View.INVISIBLE);
            }
            
        });
        finger.startAnimation(translationOfFinger); 
        
        // setAnimation attaches this constant half-opacity animation without starting it; the
        // watermark's startAnimation in the scale listener replaces it.
        AlphaAnimation aa = new AlphaAnimation(0.5f, 0.5f);
        watermark.setAnimation(aa);
        
	}
	/**
	 * Runs the same sequence as addWMMoveGuide with isPortrait false, except that showingMoveGuide
	 * is not set.
	 */
	public static void addWMMoveGuide_land(RelativeLayout guideRoot, Context context, int wmhandx, int wmhandy) {
		if (mGuideRoot == null) {
			mGuideRoot = guideRoot;
		}
		
		float pixel_scale = WatermarkShow.getInstance().Camera_viewport_w/320.0f;
		
		int width = 50;
		int hand_x = (int) (width*pixel_scale);
		int hand_y = (int) (context.getResources().getDimension(R.dimen.guide_watermark_hand_top_land)*pixel_scale);
		guideRoot.setVisibility(View.VISIBLE);
		final ImageView watermark = new ImageView(context);
		final RelativeLayout rl = new RelativeLayout(context);
		rl.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		rl.addView(watermark);
		
		BitmapDrawable resourceBD = (BitmapDrawable)context.getResources().getDrawable(R.drawable.move_guide_watermark);
    	Bitmap resourceBitmap = resourceBD.getBitmap();
    	Matrix matrix = new Matrix();
    	matrix.setScale(1.5f, 1.5f);
    	matrix.postRotate(90);
    	resourceBitmap = Bitmap.createBitmap(resourceBitmap, 0, 0, resourceBitmap.getWidth(), resourceBitmap.getHeight(), matrix, true);
		watermark.setImageBitmap(resourceBitmap);
		
		ViewHelper.setAlpha(rl, 0.0f);
		watermark.setVisibility(View.INVISIBLE);

		int lp_width = (int)((88)*pixel_scale);
		int lp_height = (int)((180)*pixel_scale);
		LayoutParams lpWatermark = new LayoutParams(lp_width, lp_height);;
		lpWatermark.setMargins((int)context.getResources().getDimension(R.dimen.guide_watermark_move_x_land), 
				(int)context.getResources().getDimension(R.dimen.guide_watermark_move_y_land), 0, 0);
		watermark.setLayoutParams(lpWatermark);
		guideRoot.addView(rl);
		
		final ImageView pressDot = new ImageView(context);
        pressDot.setImageResource(R.drawable.hand_press_dot);
		LayoutParams lpDot = new LayoutParams(1, 1);
		int dot_x = (int)((35)*pixel_scale);
        int dot_y = 0;
		lpDot.setMargins(hand_x + dot_x, hand_y + dot_y, 0, 0);
		pressDot.setLayoutParams(lpDot);
		guideRoot.addView(pressDot);
		
		final ImageView finger = new ImageView(context);

        LayoutParams lpfinger = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        
        finger.setImageResource(R.drawable.righttop_guide);
        
        finger.setLayoutParams(lpfinger);
        
        finger.setPadding(hand_x, hand_y, 0, 0);
        guideRoot.addView(finger);
        
		int move_distance_X = 130;
		int move_distance_Y = 85;
		
		TranslateAnimation translationOfWatermark = new TranslateAnimation(0, move_distance_X*pixel_scale, 0, move_distance_Y*pixel_scale);
		translationOfWatermark.setStartOffset(0);
		translationOfWatermark.setDuration(2000);
		
		ScaleAnimation scale = new ScaleAnimation(0, 50, 0, 50,0.5f,0.5f);
		scale.setStartOffset(1200);
		scale.setDuration(1500);
		scale.setAnimationListener(new AnimationListener(){

			@Override
			public void onAnimationEnd(Animation arg0) {
				pressDot.setVisibility(View.INVISIBLE);
				watermark.setVisibility(View.VISIBLE);
				ViewHelper.setAlpha(rl, 0.5f);
				watermark.startAnimation(translationOfWatermark); 
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
			
		});
		pressDot.startAnimation(scale);
		
		TranslateAnimation translationOfFinger = new TranslateAnimation(0, move_distance_X*pixel_scale, 0, move_distance_Y*pixel_scale);
        translationOfFinger.setStartOffset(2700);
        translationOfFinger.setDuration(2000);
        translationOfFinger.setAnimationListener(new AnimationListener(){

            @Override
            public void onAnimationEnd(Animation arg0) {
            	finger.startAnimation(translationOfFinger);
            	watermark.setVisibility(View.INVISIBLE);
            	pressDot.startAnimation(scale);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }

            @Override
            public void onAnimationStart(Animation animation) {
            	watermark.setVisibility(View.INVISIBLE);
            }
            
        });
        finger.startAnimation(translationOfFinger); 
        
        AlphaAnimation aa = new AlphaAnimation(0.5f, 0.5f);
        watermark.setAnimation(aa);
        
	}

	/**
	 * Removes every guide child not tagged "1", then shows a finger with the bottomleft image at
	 * padding (px, py).
	 */
	public static void addWMTouchGuide(RelativeLayout guideRoot,
			Context context, int px ,int py) {

		stopGuideAnimation(guideRoot, context);
		
		guideRoot.setVisibility(View.VISIBLE);
		final ImageView finger = new ImageView(context);

		LayoutParams lpfinger = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		finger.setImageResource(R.drawable.bottomleft_guide);
		finger.setLayoutParams(lpfinger);
		
		finger.setPadding(px, py, 0, 0);
		guideRoot.addView(finger);
		
		// 点击按钮动画
		TranslateAnimation ani = new TranslateAnimation(50, 0, -50, 0);
        ani.setDuration(500);
        ani.setRepeatMode(Animation.REVERSE);
        ani.setRepeatCount(Animation.INFINITE);
        finger.startAnimation(ani);
        
	}
	/**
	 * Like addWMTouchGuide, but first clears every guide child, tagged ones included, and tags its
	 * own finger "1" so a plain stopGuideAnimation leaves it running.
	 */
	public static void addImageFilterTouchGuide(RelativeLayout guideRoot,
			Context context, int px ,int py) {
		stopGuideAnimation(guideRoot, context,true);
		guideRoot.setVisibility(View.VISIBLE);
		final ImageView finger = new ImageView(context);
		LayoutParams lpfinger = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		finger.setImageResource(R.drawable.rightbottom_guide);
		finger.setLayoutParams(lpfinger);
		
		finger.setPadding(px, py, 0, 0);
		guideRoot.addView(finger);
		
		// 点击按钮动画
		TranslateAnimation ani = new TranslateAnimation(50, 0, 50, 0);
        ani.setDuration(500);
        ani.setRepeatMode(Animation.REVERSE);
        ani.setRepeatCount(Animation.INFINITE);
        finger.setTag("1");
        finger.startAnimation(ani);
       
	}

	/**
	 * Removes only children with no tag or a tag other than "1".
	 */
	public static void stopGuideAnimation(RelativeLayout guideRoot,Context context){
		stopGuideAnimation(guideRoot,context,false);
	}
	/**
	 * A null root falls back to mGuideRoot; if both are null nothing happens and showingMoveGuide
	 * keeps its value.
	 */
	public static void stopGuideAnimation(RelativeLayout guideRoot,Context context,boolean all) {
		if (guideRoot == null) {
			guideRoot = mGuideRoot;
		}
		if (guideRoot != null) {
			Log.d("guide","---------stopGuideAnimation: "+guideRoot.getChildCount());
			// Walks from the last child down so that removing a child does not shift the indices
			// still to be visited.
			for (int i = guideRoot.getChildCount()-1;i>=0;i--) {
				View child = guideRoot.getChildAt(i);
				if(all || child.getTag()==null || !child.getTag().toString().equals("1")){
					// Clearing ends the animation, so its listener goes first: the guides' end
					// callbacks restart the loop and would keep the removed view animating.
					if (child.getAnimation() != null) {
						child.getAnimation().setAnimationListener(null);
					}
					child.clearAnimation();
					guideRoot.removeView(child);
				}
				
			}
			
			// Hides the root only when no child remains, including any tagged finger that was
			// kept.
			if (guideRoot.getChildCount() <= 0) {
				guideRoot.setVisibility(View.GONE);
			}
			
			showingMoveGuide = false;
		}
		
	}
	/**
	 * Adds a full-size mask stretched with FIT_XY whose bottom margin equals the bottom bar
	 * height, so it stops above the bar; it is untagged, so any stopGuideAnimation removes it, and
	 * it does not record mGuideRoot.
	 */
	public static void addFaceMask(RelativeLayout guideRoot, Context context, boolean v) {
		guideRoot.setVisibility(View.VISIBLE);
		final ImageView faceMask = new ImageView(context);
		if(v)
			faceMask.setImageResource(R.drawable.mask_hastitlebar);
		else
			faceMask.setImageResource(R.drawable.mask_hastitlebar);
		faceMask.setScaleType(ScaleType.FIT_XY);
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lp.setMargins(0, 0, 0, CameraActivity.bottomBarHeight);
		faceMask.setLayoutParams(lp);
		guideRoot.addView(faceMask);
		
	}
}
