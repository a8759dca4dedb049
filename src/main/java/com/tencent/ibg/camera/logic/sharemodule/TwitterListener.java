/*
 * IEvent callbacks that TwitterManager fires for sharing (in progress, success, failure) and for
 * authorization success or failure.
 */
package com.tencent.ibg.camera.logic.sharemodule;

import com.tencent.ibg.library.event.IEvent;

public interface TwitterListener extends IEvent
{
	void onTwitterShareDoing();
	
	void onTwitterShareSucceed();
	
	void onTwitterShareFail();
	
	void onTwitterAuthorizeSucceed();
	
	void onTwitterAuthorizeFail();
}
