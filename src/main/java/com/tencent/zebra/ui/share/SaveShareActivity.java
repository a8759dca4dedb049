/*
 * Shows a just-saved photo with a row of share targets and sends it to WeChat, Facebook, Twitter,
 * Instagram, mail or any other app that accepts images. onCreate reads the photo path from the
 * launching intent, sizes an on-screen thumbnail, and starts a worker thread that writes a smaller
 * temporary copy; smallImagePath points at the full photo until that copy exists, and onDestroy
 * deletes the copy. Share buttons route through onClick: WeChat goes through the WXAPI client,
 * Facebook and Twitter log in first when needed and then open ShareEditActivity, and the rest fire
 * ACTION_SEND intents. Login results arrive through the two listener fields, which are registered
 * in onResume and removed in onPause. Tapping the thumbnail toggles between the normal layout and
 * a full-screen view of the photo.
 */
package com.tencent.zebra.ui.share;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.tencent.LL.BackPressHandler;
import com.tencent.ibg.common.util.DensityUtil2;
import com.tencent.zebra.util.logging.Logger;
import com.tencent.ibg.camera.R;
import com.tencent.ibg.camera.logic.sharemodule.FacebookListener;
import com.tencent.ibg.camera.logic.sharemodule.FacebookManager;
import com.tencent.ibg.camera.logic.sharemodule.InstagramHelper;
import com.tencent.ibg.camera.logic.sharemodule.TwitterListener;
import com.tencent.ibg.camera.logic.sharemodule.TwitterManager;
import com.tencent.ibg.camera.ui.widget.actionbar.ActionBar;
import com.tencent.ibg.camera.ui.widget.actionbar.IconActionItem;
import com.tencent.ibg.camera.ui.widget.actionbar.TextActionItem;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.watermark.WatermarkShow;
import com.tencent.zebra.logic.mgr.DataManager;
import com.tencent.zebra.util.QPUtil;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.exception.SdCardFullException;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;
import com.tencent.zebra.util.report.jpreport.JPReportManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SaveShareActivity extends Activity implements View.OnClickListener, IWXAPIEventHandler{
    /**
     * Sent as the "platform" extra to ShareEditActivity by openShareEditor; the values are used as
     * they stand and are not interpreted anywhere in this class.
     */
    private static int facebookPlatform = 3;
    private static int twitterPlatform  = 16;
    private ActionBar actionBar;
    private IconActionItem saveItem;

    private TextActionItem rightTextItem;
    private Button instagramButton;
    private Button wechatButton;
    private Button facebookButton;
    private Button twitterButton;
    private Button mailButton;
    private Button otherButton;
    private ImageView backToCameraView;
    private ImageView thumbImage;
    private IWXAPI wxApi;

    /**
     * Full path of the saved photo, taken from the IMAGEPATH extra; Instagram, mail and other-app
     * shares send this file, not the small copy.
     */
    private String imagePath;
    /**
     * Path used for WeChat, Facebook, Twitter and share-size reporting; it starts equal to
     * imagePath and is replaced by the temporary copy only when saveTempThumbnail succeeds.
     */
    private String smallImagePath;

    /**
     * Pixel size of the decoded thumbnail bitmap, stored by layoutThumbnail so showChrome can
     * repeat the same sizing; both stay 0 when no bitmap was decoded.
     */
    private int imageWidth;
    private int imageHeight;
    
    HorizontalScrollView scrollView;
    TextView shareToLabel;
    RelativeLayout bottomBar;
    RelativeLayout thumbLayout;
    
    /**
     * Held in a field so the two option listeners inside the WeChat dialog can check whether it is
     * still showing and dismiss it.
     */
    private Dialog shareDialog;
  
    private boolean awaitingTwitterLogin = false;
    /**
     * The two values currentMode takes: modeShown while buttons and bars are visible, modeHidden
     * while the photo fills the screen.
     */
    private int modeHidden = 0;
    private int modeShown = 1;
    
    /**
     * Builds a WeChat transaction id by appending the current time in milliseconds, so "img"
     * becomes "img" followed by a value such as 1234567890123; a null name yields the bare time
     * string.
     */
    private String appendTimestamp(String fileName) {    	
    	if (null == fileName) {
    		fileName  = String.valueOf(System.currentTimeMillis());
    	} else {
    		fileName += System.currentTimeMillis();
    	}
    	return fileName;
    }
    /**
     * getApplicationInfo throws NameNotFoundException when the package is absent, which leaves the
     * flag false; only a successful lookup sets it to true.
     */
    private boolean isWechatInstalled(Activity activity)
    {
        boolean bTeneEngueInstalled = false;
        // 检查是否安装了微信
        try
        {
            activity.getPackageManager().getApplicationInfo("com.tencent.mm", 0);
            bTeneEngueInstalled = true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }

        return bTeneEngueInstalled;
    }
    
    /**
     * Init activity view
     */
    private void bindViews() {
        // Each lookup needs setContentView to have run first, which onCreate does before calling
        // this.
        actionBar = (ActionBar) findViewById(R.id.id_action_bar);
        instagramButton = (Button) findViewById(R.id.saveshare_instagram);
        wechatButton = (Button) findViewById(R.id.saveshare_wechat);
        facebookButton = (Button) findViewById(R.id.saveshare_facebook);
        twitterButton = (Button) findViewById(R.id.saveshare_twitter);
        mailButton = (Button) findViewById(R.id.saveshare_mail);
        otherButton = (Button) findViewById(R.id.saveshare_other);
        scrollView = (HorizontalScrollView) findViewById(R.id.scroll);
        shareToLabel = (TextView) findViewById(R.id.shareTo);
        bottomBar = (RelativeLayout) findViewById(R.id.saveshare_bottom_bar);
        thumbLayout = (RelativeLayout) findViewById(R.id.thuimLayout);
        thumbImage = (ImageView) findViewById(R.id.thuim);
        thumbImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Tapping the photo flips between the two layouts; currentMode records which one
				// is active, so each tap calls the opposite method.
				if(currentMode==modeShown)
					hideChrome();
				else if(currentMode==modeHidden)
					showChrome();
				
			}
		});
        backToCameraView = (ImageView) findViewById(R.id.saveshare_go_back_to_camera);
        backToCameraView.setOnClickListener(this);
    }

    /**
     * Starts ShareEditActivity with the platform code, the account's display name and the image
     * path under the extras "platform", "screenname" and "path".
     */
    private void openShareEditor(int platform, String screenName, String imagePath) {
    	Intent intent = new Intent();
    	intent.setClass(this, ShareEditActivity.class);
    	intent.putExtra("platform", platform);
    	intent.putExtra("screenname", screenName);
    	intent.putExtra("path", imagePath);
    	startActivity(intent);
    }

    private void setupWechatApi() {
        // Creates the WeChat client and registers the app with it; both share methods call wxApi,
        // so this must run before any click can reach them.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        
        PreferenceManager.getDefaultSharedPreferences(this);

        // Switches the action bar's icon item to the save-succeeded icon and its text item to the
        // saved label with right padding; the whole step is skipped when no action bar was found.
        if (actionBar != null ){
            saveItem = actionBar.getItem(IconActionItem.class);
            saveItem.setIcon(R.drawable.save_sucessful);
            actionBar.setItemIcon(saveItem, R.drawable.save_sucessful);

            rightTextItem = actionBar.getItem(TextActionItem.class);
            rightTextItem.setText(R.string.share_page_right_text_saved);
            rightTextItem.setPadding(0, 0, DensityUtil2.dip2px(20.0F), 0);
            actionBar.setItemText(rightTextItem, R.string.share_page_right_text_saved);
        }
        
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the active Facebook Session so a login that returns through
        // onActivityResult can complete; with no session only super sees it.
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        }
	}

	@Override
    public void onClick(View view) {
        // Dispatches on the clicked view id; most branches first send a usage report through
        // DataReport and then start the share.
        Util.DisplayInfo("SaveShareActivity onClick " + view.getId());
        switch (view.getId()) {
            case R.id.saveshare_go_back_to_camera:
                DataReport.getInstance().report(ReportInfo.create(5, 19));
                // back to home
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case R.id.saveshare_friends:
            	shareToMoments();
            	break;
            case R.id.saveshare_wechat:
            {	
                // Inflates a small dialog offering a friends chat or the moments timeline; each
                // option acts only while the dialog is still showing, so a late second tap does
                // nothing.
                LayoutInflater lyfInflater = getLayoutInflater();
                View sharecontent = lyfInflater.inflate(R.layout.dialog_share_wechat, null);

                shareDialog = new Dialog(this, R.style.dialog_style_2);
                shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                shareDialog.setContentView(sharecontent);
                shareDialog.setCanceledOnTouchOutside(true);

                TextView sharetofriends = (TextView) sharecontent.findViewById(R.id.share_to_friends);
                TextView sharetomoments = (TextView) sharecontent.findViewById(R.id.share_to_moments);
                sharetofriends.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (shareDialog != null && shareDialog.isShowing()) {
                        	shareToWechatFriends();
                            shareDialog.dismiss();
                        }
                    }
                });

                sharetomoments.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (shareDialog != null && shareDialog.isShowing()) {
                        	shareToMoments();
                            shareDialog.dismiss();
                        }
                    }
                });

                shareDialog.show();
                WindowManager.LayoutParams params = shareDialog.getWindow().getAttributes();
                // Sets the dialog window to the screen width minus 60 pixels, e.g. 1020 on a
                // 1080-pixel-wide screen; the window attributes are changed after show().
                params.width = WatermarkShow.getInstance().Screen_w - 60;
                shareDialog.getWindow().setAttributes(params);
            }
                break;
                
            case R.id.saveshare_facebook:
            {
                DataReport.getInstance().report(ReportInfo.createWithCurrentWatermarkInfo(5, 5));

                // Logged out: start login and let facebookCallback open the editor when
                // authorization succeeds; logged in: open the editor directly with the small
                // image.
                FacebookManager myFacebook = FacebookManager.getInstance();
                if (!myFacebook.isLoggedIn(this)) {
                    myFacebook.login(this);
                } else {
                    openShareEditor(facebookPlatform, FacebookManager.getUserName(), smallImagePath);
                }
            }
                break;
                
            case R.id.saveshare_twitter:
            {
                DataReport.getInstance().report(ReportInfo.createWithCurrentWatermarkInfo(5, 6));

                // Same pattern as Facebook: unauthorized starts authorization and twitterCallback
                // opens the editor on success; otherwise the editor opens at once with the current
                // screen name.
                TwitterManager myTwitter = TwitterManager.getInstance();
                if (!myTwitter.isAuthorized()) {
                    awaitingTwitterLogin = true;
                    myTwitter.authorize(this);
                } else {
                    openShareEditor(twitterPlatform, myTwitter.getScreenName(), smallImagePath);
                }
            }
                break;
                
            case R.id.saveshare_instagram:
                DataReport.getInstance().report(ReportInfo.createWithCurrentWatermarkInfo(5, 7));
                // When Instagram is present, a second report is sent and the full-size file goes
                // out as an ACTION_SEND pinned to the Instagram package with a caption; otherwise
                // the install prompt appears.
                if (InstagramHelper.isInstalled(this)) {                	
                    DataReport.getInstance().report(
                            ReportInfo.createWithCurrentWatermarkInfo(8, 3));
                    Intent shareIntent = new Intent("android.intent.action.SEND");
                    shareIntent.setType("image/*");
                    Uri imageUri = Uri.fromFile(new File(imagePath));
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);	                    
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.instagram_share_text));
                    shareIntent.setPackage("com.instagram.android");
                    startActivity(shareIntent);
                } else {
                    showInstagramInstallPrompt();
                }
                break;
                
            case R.id.saveshare_mail:
                DataReport.getInstance().report(ReportInfo.createWithCurrentWatermarkInfo(5, 8));
                // The second setType replaces the first, so the intent goes out as message/rfc822,
                // which limits the chooser to apps handling that type while the photo still
                // travels as EXTRA_STREAM.
                Intent mailIntent = new Intent(Intent.ACTION_SEND);               
                mailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mail_share_subject));
                mailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath))); 
                mailIntent.setType("image/*");
                mailIntent.setType("message/rfc822");
                mailIntent.putExtra(Intent.EXTRA_TEXT,  getString(R.string.mail_share_content_text));
                startActivity(Intent.createChooser(mailIntent, "Please select a mail application"));
                break;
                
            case R.id.saveshare_other:
                DataReport.getInstance().report(ReportInfo.createWithCurrentWatermarkInfo(5, 24));
                
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                List<ResolveInfo> shareActivityInfo = getPackageManager().queryIntentActivities(shareIntent, 0);

                if(!shareActivityInfo.isEmpty()) {

                    List<Intent> targetIntents = new ArrayList<Intent>();

                    // one share intent per target app, leaving WeChat out
                    for (ResolveInfo info : shareActivityInfo) {
                        Intent targetIntent = new Intent(Intent.ACTION_SEND);
                        targetIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.mail_share_subject));
                        targetIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.saveshare_item_other_content));
                        targetIntent.setType("image/*");
                        targetIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + imagePath));
                        ActivityInfo activityInfo = info.activityInfo;

                        // Apps whose package contains the WeChat package name or whose activity
                        // name contains "wechat" are dropped; each kept intent is pinned to its
                        // own package so the chooser shows one entry per app.
                        if(!activityInfo.packageName.contains("com.tencent.mm") && !activityInfo.name.contains("wechat")){
                            targetIntent.setPackage(activityInfo.packageName);
                            targetIntents.add(targetIntent);
                        }
                    }

                    // If every candidate was filtered out, this break leaves the switch without
                    // showing a chooser.
                    if (targetIntents.isEmpty()) {
                        break;
                    }
                    // The first kept intent seeds the chooser and the rest go into
                    // EXTRA_INITIAL_INTENTS; with three kept apps that is one base intent plus two
                    // extra entries, with one kept app the extra array is empty.
                    Intent chooserIntent = Intent.createChooser(targetIntents.remove(0), "Select app to share");

                    if (chooserIntent != null) {
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents.toArray(new Parcelable[] {}));
                        try {
                            startActivity(chooserIntent);
                        } catch(ActivityNotFoundException ex) {
                            Toast.makeText(this, "Can't find share component to share", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
                
            default:
            	break;
        }
    }
   
    /**
     * Checks WeChat twice: the package manager lookup leads to the install prompt, and the WXAPI
     * check together with the API level decides between sending to the timeline and a toast.
     */
    private void shareToMoments() 
    {
    	if(!isWechatInstalled(this))
    	{
    		showWechatInstallPrompt();
    	}
    	else
    	{
    		reportShareEvent("friends");
    		Util.DisplayInfo("SaveShareActivity saveshare_friends ");
    		DataReport.getInstance().report(ReportInfo.createWithCurrentWatermarkInfo(5, 17));
    		// The Handler is created on the UI thread, so the follow-up report runs there two
    		// seconds later whatever the share outcome.
    		new Handler().postDelayed(new Runnable(){  
    			@Override  
    			public void run() {  
    				DataReport.getInstance().report(ReportInfo.createWithCurrentWatermarkInfo(8, 30));
    			}  
    		}, 2000);  
    		// the timeline needs a minimum WeChat API level
    		boolean shouldUseGroup = wxApi.isWXAppInstalled() && wxApi.getWXAppSupportAPI() >= 553779201;
    		if( shouldUseGroup ){
    			// A null bitmap ends the method silently; the share reports above have already
    			// been sent by then.
    			Bitmap thumb = QPUtil.getOrResizeBitmap(smallImagePath,true);
    			if (thumb == null) {
    				return;
    			}
    			Logger.log("SaveShareActivity", "SaveShareActivity smallImgPath = " + smallImagePath + "; bmp = " + thumb);
    			WXImageObject imgObj = new WXImageObject(thumb);

    			WXMediaMessage msg = new WXMediaMessage();

    			SendMessageToWX.Req req = new SendMessageToWX.Req();

    			msg.mediaObject = imgObj;

    			// The thumbnail is fitted within 120 by 120 and turned into bytes for
    			// msg.thumbData, while the WXImageObject was built from the decoded bitmap.
    			Bitmap thumbBmp = QPUtil.correctImageToFitIn(thumb, 120, 120);

    			thumb.recycle();
    			msg.thumbData = QPUtil.bmpToByteArray(thumbBmp, true);

    			// req.scene picks the target: WXSceneTimeline posts to moments, whereas
    			// shareToWechatFriends uses WXSceneSession for a chat.
    			req.transaction = appendTimestamp("img");
    			req.message = msg;
    			req.scene = SendMessageToWX.Req.WXSceneTimeline;
    			wxApi.sendReq(req);
    		}
    		else{
    			// Below the API threshold the toast tells apart a client the WXAPI does not see
    			// from one too old for the timeline.
    			if(!wxApi.isWXAppInstalled()){
	                Toast.makeText(this, getResources().getString(R.string.wechatnotinstalled), Toast.LENGTH_SHORT).show();
    			}
    			else {
    				Toast.makeText(this, getResources().getString(R.string.wechat_timeline_unsupported), Toast.LENGTH_SHORT).show();
    			}
    		}
    	}
    }
    
    /**
     * Unlike shareToMoments, this returns with a toast when the WXAPI reports no client, bounds
     * the image to 960 before sending, and targets a chat session.
     */
    private void shareToWechatFriends() 
    {
 		if(!isWechatInstalled(this))
 		{
 			showWechatInstallPrompt();
 		}
 		else
 		{
 			reportShareEvent("wechart");
            DataReport.getInstance().report(ReportInfo.createWithCurrentWatermarkInfo(5, 16));
            new Handler().postDelayed(new Runnable(){  
                @Override  
                public void run() {  
                    DataReport.getInstance().report(ReportInfo.createWithCurrentWatermarkInfo(8, 29));
                }  
            }, 2000);  
            if (!wxApi.isWXAppInstalled()){
                Toast.makeText(this, getResources().getString(R.string.wechatnotinstalled), Toast.LENGTH_SHORT).show();
                return;
            }

            Bitmap thumb = QPUtil.getOrResizeBitmap(smallImagePath,true);
            if (thumb == null) {
                return;
            }
            // Two copies are made from thumb, one bounded by 960 for the image and one by 120 for
            // the thumbnail; thumb and the 960 copy are then recycled and only thumbBmp is
            // converted to bytes.
            Bitmap mRealBmp = QPUtil.correctImageToFitIn(thumb, 960 , 960);
            WXImageObject imgObj = new WXImageObject(mRealBmp);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            Bitmap thumbBmp = QPUtil.correctImageToFitIn(thumb, 120, 120);
            mRealBmp.recycle();
            thumb.recycle();
            msg.thumbData = QPUtil.bmpToByteArray(thumbBmp, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = appendTimestamp("img");
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            wxApi.sendReq(req);
 		}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When fixKilledBySystem handles a restore, the method returns before any view is set up.
        if (Util.fixKilledBySystem(savedInstanceState, this)) {
            return;
        }

        if (!DataManager.getInstance().isSingletonLegal()) {
            Logger.log("SaveShareActivity", "singleton is illegal, finish this activity:" + getClass().getName());
            setResult(Activity.RESULT_CANCELED);
            finish();
        }

        Util.DisplayInfo("SaveShareActivity onCreate");
        // Order matters: bindViews fills actionBar and the buttons, which setupWechatApi and
        // setButtonListeners use, and layoutThumbnail needs both imagePath and thumbImage.
        setContentView(R.layout.layout_saveshare);
        bindViews();
        setupWechatApi();
        setButtonListeners();
        
        imagePath = getIntent().getStringExtra("IMAGEPATH");
        layoutThumbnail();
        
        // Until the worker finishes, smallImagePath is the full photo, so an early share sends the
        // full file; the isEmpty check keeps that fallback when saving returns null.
        smallImagePath = imagePath;
        new Thread(new Runnable() {

            @Override
            public void run() {
                String smallPath = saveTempThumbnail();
                if (!TextUtils.isEmpty(smallPath)) {
                    smallImagePath = smallPath;
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        // Only the small copy is deleted, never the photo itself.
        if (smallImagePath != null && !smallImagePath.equals(imagePath)) {
            // If the worker never replaced the path, the two paths are equal and nothing is
            // deleted.
            File thumbnail = new File(smallImagePath);
            if (thumbnail.exists()) {
                thumbnail.delete();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the listeners here and adding them in onResume means login callbacks open the
        // editor only while this screen is in the foreground.
        TwitterManager.getInstance().removeEventHandler(twitterCallback);
        FacebookManager.getInstance().removeEventHandler(facebookCallback);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Treats the incoming request as a SendMessageToWX request and sets its scene to the
        // timeline.
        SendMessageToWX.Req req = (SendMessageToWX.Req)baseReq;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Maps the WeChat result code to a message: success, user cancel and auth denied each have
        // their own string, and every other code falls to the unknown message, shown as a short
        // toast.
        int result = 0;

        switch (baseResp.errCode) {

            case BaseResp.ErrCode.ERR_OK:
                result = R.string.errcode_success;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.errcode_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.errcode_deny;
                break;
            default:
                result = R.string.errcode_unknown;
                break;
        }
        Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TwitterManager.getInstance().addEventHandler(twitterCallback);
        FacebookManager.getInstance().addEventHandler(facebookCallback);
    }

    /**
     * Records one share through JPReportManager between collectingBegin and collectingEnd;
     * "extend" carries a tag such as "photo|friends|", and "size" is the byte length of
     * smallImagePath, cast to int, only when it names an existing file.
     */
    private void reportShareEvent(String item) {
        JPReportManager manager = JPReportManager.getInstance();
        manager.collectingBegin();
        Bundle param = new Bundle();
        param.putString("url", null);

        File thumb = new File(smallImagePath);
        if (thumb != null && thumb.isFile()) {
            param.putInt("size", (int)thumb.length());
        }
        param.putInt("errcode", 0);
        param.putString("extend", "photo|" + item + "|");
        param.putString("msg", null);
        manager.collectingEnd(0, param);
    }

    /**
     * Runs on the worker thread from onCreate; returns the saved copy's path, or null when
     * decoding yields no bitmap or saving throws, and recycles the decoded bitmap in every case.
     */
    private String saveTempThumbnail() {
        Util.DisplayInfo("SaveShareActivity before save small bitmap");
        String smallPath = null;

        Bitmap smallBitmap = QPUtil.getOrResizeBitmap(imagePath, false);
        if (smallBitmap != null) {
            try {
                smallPath = QPUtil.saveMyBitmap("tmp", smallBitmap);
            } catch (IOException e) {
                Util.DisplayInfo("SaveShareActivity save small bitmap failed");
                Util.DisplayInfo("SaveShareActivity exception:" + e.toString());
            } catch (SdCardFullException e) {
                // runs on a worker thread, so the toast goes to the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SaveShareActivity.this, getString(R.string.sdcard_full_error_msg),
                                Toast.LENGTH_LONG).show();
                    }
                });
            } finally {
                if (smallBitmap != null) {
                    smallBitmap.recycle();
                }
            }
        }

        Util.DisplayInfo("SaveShareActivity after save small bitmap");
        return smallPath;
    }

    /**
     * Set buttons listener
     */
    private void setButtonListeners() {
        if (instagramButton != null) {
            instagramButton.setOnClickListener(this);
        }
        if (wechatButton != null) {
            wechatButton.setOnClickListener(this);
        }
        if (facebookButton != null) {
            facebookButton.setOnClickListener(this);
        }
        if (twitterButton != null) {
            twitterButton.setOnClickListener(this);
        }
        if (mailButton != null) {
            mailButton.setOnClickListener(this);
        }
        if (otherButton != null) {
            otherButton.setOnClickListener(this);
        }
        // Only an action whose resId equals 0xFFFFFFFF closes the screen with RESULT_CANCELED;
        // every other action item is ignored by this listener.
        actionBar.setOnActionListener(new ActionBar.ActionListener() {

            @Override
            public void onActionClick(int id, int resId, View itemView) {
                if (resId == 0xFFFFFFFF)
				{
				   	setResult(Activity.RESULT_CANCELED);
				    finish();
				 }

            }
        });
    }

    @SuppressLint("NewApi")
	private void showInstagramInstallPrompt() {
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setIconAttribute(android.R.attr.alertDialogIcon)
				.setMessage(R.string.install_instagram_msg)
				.setPositiveButton(R.string.btn_ok, new Dialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent marketIntent = new Intent();
						marketIntent.setData(Uri.parse("market://details?id=com.instagram.android"));
						marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	           		if (marketIntent.resolveActivity(getPackageManager()) !=null)
    	           		{
    	           			startActivity(marketIntent);
    	           		}else{
    	           			// no market app, open the store page instead
    	           			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
    	           			browserIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.instagram.android"));
    	           			startActivity(browserIntent);
    	           		}
					}
				}).setNegativeButton(R.string.cancel, null).create().show();
	}
    
	@TargetApi(11)
	private void showWechatInstallPrompt() {
		AlertDialog.Builder builder;
		// Below Honeycomb the themed Builder constructor and setIconAttribute are not available,
		// so a plain builder without an icon is used; both branches open the WeChat market page on
		// OK.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.install_wechat_msg)
					.setPositiveButton(R.string.btn_ok,
							new Dialog.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent marketIntent = new Intent();
									marketIntent.setData(Uri.parse("market://details?id=com.tencent.mm"));
									marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	           			startActivity(marketIntent);
								}
							}).setNegativeButton(R.string.cancel, null)
					.create().show();
		} else {
			builder = new AlertDialog.Builder(this,
					AlertDialog.THEME_HOLO_LIGHT);
			builder.setIconAttribute(android.R.attr.alertDialogIcon)
					.setMessage(R.string.install_wechat_msg)
					.setPositiveButton(R.string.btn_ok, new Dialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent marketIntent = new Intent();
							marketIntent.setData(Uri.parse("market://details?id=com.tencent.mm"));
							marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	           			startActivity(marketIntent);
						}
					}).setNegativeButton(R.string.cancel, null).create().show();
		}
	}
    
    private void layoutThumbnail() 
    {
    	// With a null path nothing is decoded, no layout is set and both stored dimensions stay 0.
    	if(imagePath != null){

    		Bitmap thumb = QPUtil.getOrResizeBitmap(imagePath,true);
    		if (thumb == null) {
    			return;
    		}
    		int width = thumb.getWidth(); 
    		int height = thumb.getHeight(); 
    		imageWidth = width;
    		imageHeight = height;
    		// Landscape: width becomes 504/800 of the screen width and height keeps the ratio,
    		// e.g. on a 1080-wide screen a 1600x1200 bitmap gets 680 by 510.
    		if(width>height)//横图
    		{
    			int targetWidth = (int) (504*WatermarkShow.getInstance().Screen_w/800.0);
    			int targetHeight = (int)(targetWidth*1.0/width*height);
    			RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(targetWidth, targetHeight);
    			thumbImage.setLayoutParams(linearParams);
    		}
    		else//竖图
    		{
    			// Portrait and square: height becomes 428/1280 of the screen height and width
    			// keeps the ratio, e.g. on a 1920-high screen a 1200x1600 bitmap gets 481 by 642.
    			int targetHeight = (int) (428*WatermarkShow.getInstance().Screen_h/1280.0);
    			int targetWidth = (int)(targetHeight*1.0/height*width);
    			RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(targetWidth, targetHeight);
    			thumbImage.setLayoutParams(linearParams);
    		}    
            thumbImage.setImageBitmap(thumb);
    	}
    }
    
    /**
     * Hides the share row, its label, the bottom bar and the action bar, then lets the photo match
     * its parent and sizes thumbLayout to the full screen.
     */
    private void hideChrome()
    {
        scrollView.setVisibility(View.GONE);
        shareToLabel.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
    	actionBar.setVisibility(View.GONE);
    	RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(
    			RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    	thumbImage.setLayoutParams(linearParams);
    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( WatermarkShow.getInstance().Screen_w, WatermarkShow.getInstance().Screen_h);
    	thumbLayout.setLayoutParams(layoutParams);
    	currentMode = modeHidden;
    }  
    
    /**
     * Field initializers run in textual order, so modeShown is already 1 here and the screen
     * starts in the shown mode.
     */
    private int currentMode = modeShown;
    
    private void showChrome()
    {
    	scrollView.setVisibility(View.VISIBLE);
    	shareToLabel.setVisibility(View.VISIBLE);
    	bottomBar.setVisibility(View.VISIBLE);
    	actionBar.setVisibility(View.VISIBLE);
    	// Repeats the layoutThumbnail sizing from the stored dimensions; if both are 0 the
    	// portrait branch computes 0/0, which is NaN and casts to a width of 0.
    	if(imageWidth>imageHeight)//横图
    	{

    		int targetWidth = (int) (504*WatermarkShow.getInstance().Screen_w/800.0);
    		int targetHeight = (int)(targetWidth*1.0/imageWidth*imageHeight);
    		RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(targetWidth, targetHeight);
    		thumbImage.setLayoutParams(linearParams);
    	}
    	else//竖图
    	{
    		int targetHeight = (int) (428*WatermarkShow.getInstance().Screen_h/1280.0);
    		int targetWidth = (int)(targetHeight*1.0/imageHeight*imageWidth);
    		RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(targetWidth, targetHeight);
    		thumbImage.setLayoutParams(linearParams);
    	}    
    	// thumbLayout goes back to wrapping its content and is centred, undoing the full-screen
    	// size set in hideChrome.
    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	layoutParams.gravity = Gravity.CENTER;
    	thumbLayout.setLayoutParams(layoutParams);
    	currentMode = modeShown;
    }    
    
    /**
     * Only authorization success acts: it opens the editor through runOnUiThread, which posts to
     * the UI thread whatever thread the manager calls from; share and failure events are ignored
     * here.
     */
    private TwitterListener twitterCallback = new TwitterListener() {

        @Override
        public void onTwitterShareSucceed() {
        }

        @Override
        public void onTwitterShareFail() {
        }

        @Override
        public void onTwitterShareDoing() {
        }

        @Override
        public void onTwitterAuthorizeSucceed() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    openShareEditor(twitterPlatform, TwitterManager.getInstance().getScreenName(), smallImagePath);
                }
            });
        }

        @Override
        public void onTwitterAuthorizeFail() {
        	
        }
    };

    /**
     * Mirrors twitterCallback: authorization success opens the editor on the UI thread with the
     * Facebook user name and current small path, and every other event is ignored.
     */
    private FacebookListener facebookCallback = new FacebookListener() {

        @Override
        public void onFacebookShareSucceed() {
        }

        @Override
        public void onFacebookShareDoing() {
        }

        @Override
        public void onFacebookAuthorizeSucceed() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    openShareEditor(facebookPlatform, FacebookManager.getUserName(), smallImagePath);
                }
            });
        }

        @Override
        public void onFacebookRequestUsername() {
        }

        @Override
        public void onFacebookRequestPublicPermission() {
        	
        }

	};

	@Override
	public void onBackPressed() {
        // Back is handed to BackPressHandler instead of super, so the default finish does not run
        // here.
        BackPressHandler.handleBackPress(this);
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
