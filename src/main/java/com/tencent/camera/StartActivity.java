/*
 * Entry screen that checks the device before opening CameraActivity and then shows the picture
 * that comes back. A button click runs four checks in order: SDK level 8 or above with device
 * support by manufacturer, model and display size; mounted external storage; and at least 20000000
 * bytes free. The first failing check shows a toast and stops. When all checks pass,
 * CameraActivity starts for a result with request code 1 and picture size extras, and
 * onActivityResult displays the "SaveURI" image.
 */
package com.tencent.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.camera.CameraActivity;
import com.android.camera.Storage;
import com.tencent.camera_sdk.DeviceMatchParse;
import com.tencent.ibg.camera.R;

public class StartActivity extends Activity {
	private Button takePictureButton;
	private ImageView showPictureView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);
		takePictureButton=(Button)findViewById(R.id.take_picture);
		showPictureView=(ImageView)findViewById(R.id.show_picture);
		takePictureButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Because && short-circuits, isDeviceSupport is called only when the SDK level is
				// at least 8.
				boolean isSupport = (Build.VERSION.SDK_INT >= 8 && DeviceMatchParse.isDeviceSupport(
					StartActivity.this,
					Build.MANUFACTURER,
					Build.MODEL,
					getWindowManager().getDefaultDisplay().getWidth(),
					getWindowManager().getDefaultDisplay().getHeight()));
				 if (!isSupport){
	                    Toast.makeText(StartActivity.this, "not support",  Toast.LENGTH_LONG).show();
	                }
		        else if (!Environment.getExternalStorageState().equals("mounted")){
		            Toast.makeText(StartActivity.this, "no sdcard",  Toast.LENGTH_LONG).show();
		            }
				else if (Storage.getAvailableSpace() < 20000000L){
		            Toast.makeText(StartActivity.this, "no enough space",  Toast.LENGTH_LONG).show();
		            }
		        else
		        {
	                      Intent intent = new Intent();
	                      intent.setClass(StartActivity.this, CameraActivity.class); 
	                      // The extras ask for a 1600 by 1200 picture, with height given first.
	                      intent.putExtra("PicHeight",1600);
	                      intent.putExtra("PicWidth",1200);
	                      startActivityForResult(intent, 1);
	                      // Clears the previous picture so that it is not shown while a new one is
	                      // being taken.
	                      showPictureView.setImageURI(null);    
		        }
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Only result code 10001 is handled, and the request code is not checked. Any other result
	    // code, a missing intent or a missing "SaveURI" leaves the view empty.
	    if (resultCode == 10001 ) {
	        if(data!=null){
	            Uri tempUri=data.<Uri>getParcelableExtra(
	            		"SaveURI");
	            if(tempUri!=null){
	        	Log.d("StartActivity", tempUri.toString());
	        	showPictureView.setImageURI(tempUri);
	        }
	      }
	  }
	}
}
