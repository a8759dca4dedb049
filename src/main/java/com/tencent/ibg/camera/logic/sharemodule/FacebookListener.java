/*
 * IEvent callbacks for Facebook sharing: in progress, success, authorization, and requests for
 * publish permission and a username.
 */
package com.tencent.ibg.camera.logic.sharemodule;

import com.tencent.ibg.library.event.IEvent;

public interface FacebookListener extends IEvent
{
	void onFacebookShareDoing();
	
	void onFacebookShareSucceed();
	
	void onFacebookAuthorizeSucceed();
	
	void onFacebookRequestPublicPermission();
	
	void onFacebookRequestUsername();
}
