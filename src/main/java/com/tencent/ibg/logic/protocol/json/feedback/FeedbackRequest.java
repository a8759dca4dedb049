/*
 * Builds a user feedback message as JSON fields and reports the server's verdict to listeners
 * through onResponseFeedbackResult. Each setter puts one field into the base class's mJSONRequest,
 * replacing any earlier value under that key. onSuccess and onFailure are the overridden hooks for
 * a parsed reply and a failed request; both always report through the same callback.
 */
package com.tencent.ibg.logic.protocol.json.feedback;

import com.tencent.ibg.logic.protocol.json.ProtocolJsonBase;
import com.tencent.zebra.util.AddressUtil;
import com.tencent.zebra.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户反馈协议：POST到反馈地址，应答{"result":0}表示成功，其他值或网络错误表示失败
 */
public class FeedbackRequest extends ProtocolJsonBase<ProtocolCallback>
{
	public static final int	CMD_FEEDBACK	= 1;

	public FeedbackRequest()
	{
		super(AddressUtil.FEEDBACK_ADDRESS, CMD_FEEDBACK);
	}

	public void setContact(String contact)
	{
		putValue("contact", contact);
	}

	public void setContent(String content)
	{
		putValue("content", content);
	}

	public void setPlatform(String platform)
	{
		putValue("platform", platform);
	}

	public void setDevice(String device)
	{
		putValue("device", device);
	}

	public void setAppVersion(String appVersion)
	{
		putValue("app_version", appVersion);
	}

	public void setCountry(String country)
	{
		putValue("country", country);
	}

	public void setLanguage(String language)
	{
		putValue("language", language);
	}

	public void setResolution(String resolution)
	{
		putValue("resolution", resolution);
	}

	public void setNetworkType(int networkType)
	{
		putValue("network_type", networkType);
	}

	/**
	 * A JSONException, for example from a non-finite number, is only logged, so that field is
	 * simply left out.
	 */
	private void putValue(String key, Object value)
	{
		try
		{
			mJSONRequest.put(key, value);
		}
		catch (JSONException e)
		{
			Logger.e("FeedbackRequest", e.getMessage());
		}
	}

	@Override
	public void onSuccess(JSONObject json)
	{
		// A missing or non-numeric result reads as -1, and every value but 0 is folded to -1: a
		// reply {"result":3,"msg":"busy"} reaches listeners as (-1, "busy").
		int result = json.optInt("result", -1);
		fireEvent().onResponseFeedbackResult(result == 0 ? 0 : -1, json.optString("msg"));
	}

	@Override
	public void onFailure(String errMsg, Throwable exception)
	{
		// Failures report -1 with errMsg; the Throwable itself is not passed on.
		fireEvent().onResponseFeedbackResult(-1, errMsg);
	}
}
