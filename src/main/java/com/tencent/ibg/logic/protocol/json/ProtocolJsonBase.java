/*
 * Builds a JSON request body and sends it through NetworkRequest. The constructor sets protocol_id
 * and device_id, and subclasses add fields to mJSONRequest. The body can be AES-encrypted and then
 * Base64-encoded. The object registers itself as its own network handler and turns each callback
 * into a subclass hook: onSuccess gets the parsed JSON, and onFailure gets the body text or a
 * fixed message. onStart and onFinish go to listeners through the event producer. mResponse holds
 * the current response only while a callback runs.
 */
package com.tencent.ibg.logic.protocol.json;

import com.tencent.ibg.common.util.CryptoUtil;
import com.tencent.ibg.utils.utils.GenericsUtil;
import com.tencent.zebra.util.logging.Logger;
import com.tencent.ibg.library.event.impl.EventProducerImpl;
import com.tencent.ibg.library.network.INetworkBaseEvent;
import com.tencent.ibg.library.network.NetworkRequest;
import com.tencent.ibg.library.network.NetworkRequestBase;
import com.tencent.ibg.library.network.NetworkResponse;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 协议基类, 完成协议打包解析工作
 */
public abstract class ProtocolJsonBase<IConcreteEvent extends IProtocolJsonBaseEvent> extends NetworkRequest
		implements
		INetworkBaseEvent
{
	/**
	 * Both flags start false, which sends the JSON bytes unchanged.
	 */
	private boolean						mIsEncodeToBase64	= false;
	private boolean						mIsEncodeToAES		= false;
	private NetworkResponse				mResponse			= null;
	protected JSONObject				mJSONRequest		= new JSONObject();

	/**
	 * Dispatcher typed by the concrete subclass's event interface, so listeners are grouped per
	 * protocol type.
	 */
	@SuppressWarnings("unchecked")
	private EventProducerImpl<IConcreteEvent>	mEventProducer		= new EventProducerImpl<IConcreteEvent>(
																		(Class<IConcreteEvent>) GenericsUtil.getSuperClassGenericType(getClass()));

	/**
	 * CMD becomes protocol_id. A JSONException is only logged, so construction still succeeds with
	 * possibly missing fields.
	 */
	public ProtocolJsonBase(String strURL, int CMD)
	{
		super(strURL);
		setRequestType(1);
		try
		{
			mJSONRequest.put("protocol_id", CMD);
			mJSONRequest.put("device_id", 1);
		}
		catch (JSONException e)
		{
			Logger.e("ProtocolJsonBase", e.getMessage());
		}
	}

	@Override
	public String toString()
	{
		return mJSONRequest.toString();
	}

	public abstract void onSuccess(JSONObject json);

	public abstract void onFailure(String errMsg, Throwable exception);

	/**
	 * Returns the token from super.request(), or -1 if any step throws.
	 */
	public int request()
	{

		int ret = -1;
		try
		{
			String strEntity = mJSONRequest.toString();
			// getBytes uses the platform default charset.
			byte[] buf = strEntity.getBytes();
			if (mIsEncodeToAES)
			{
				// AES is applied to the raw JSON first, so with both flags on the Base64 step
				// encodes the ciphertext.
				buf = CryptoUtil.encryptAes(strEntity.getBytes());
			}
			if (mIsEncodeToBase64)
			{
				buf = CryptoUtil.encodeBase64(buf);
			}
			HttpEntity entity = new ByteArrayEntity(buf);
			setEntity(entity);
			// Registers before sending so that network callbacks reach this instance.
			super.addINetworkManagerEventHandler(this);
			ret = super.request();
			Logger.d("ProtocolJsonBase", "token=[" + ret + "] Request=" + strEntity);
			return ret;
		}
		catch (Exception e)
		{
			Logger.e(getClass().getSimpleName(), e.getMessage());
			e.printStackTrace();
		}
		return -1;
	}

	public void onFinish()
	{
	}

	@Override
	public void onStart(NetworkRequestBase<?> request, NetworkResponse response)
	{
		setmResponse(response);
		// mResponse is set only for the listener call, then cleared.
		fireEvent().onStart(ProtocolJsonBase.this);
		setmResponse(null);
	}

	@Override
	public void onFinish(NetworkRequestBase<?> request, NetworkResponse response)
	{
		setmResponse(response);
		fireEvent().onFinish(ProtocolJsonBase.this);
		// Unregisters after the listeners run, then calls the subclass's no-argument onFinish
		// hook.
		super.removeINetworkManagerEventHandler(this);
		onFinish();
		setmResponse(null);
	}

	@Override
	public void onSuccess(NetworkRequestBase<?> request, NetworkResponse response)
	{
		// A null response or body is ignored: neither onSuccess nor onFailure runs.
		if (response != null && response.mResponse != null)
		{
			setmResponse(response);
			try
			{
				JSONObject json = new JSONObject(new String(response.mResponse));
				Logger.d("ProtocolJsonBase", "token=[" + response.mToken + "] OnSuccess: "
						+ json.toString());
				onSuccess(json);
			}
			catch (JSONException e)
			{
				// A body that is not valid JSON goes to onFailure with the parse exception.
				onFailure("decode json object failed!", e);
			}
			setmResponse(null);
		}
	}

	@Override
	public void onFailure(NetworkRequestBase<?> request, NetworkResponse response)
	{
		// With a null response, onFailure still runs, with a fixed message and a null throwable.
		if (null != response)
		{
			setmResponse(response);
			if (response.mResponse != null)
			{
				String strRespone = new String(response.mResponse);
				// The raw body text is passed as the error message.
				onFailure(strRespone, response.mResponseThrowable);
				Logger.d("ProtocolJsonBase", "token=[" + response.mToken + "] OnFailure: "
						+ strRespone);
			}
			else
			{
				onFailure("response == null", response.mResponseThrowable);
			}
			setmResponse(null);
		}
		else
		{
			onFailure("response == null", null);
		}
	}

	@SuppressWarnings("unchecked")
	public IConcreteEvent fireEvent()
	{
		return mEventProducer.fireEvent();
	}

	public void addEventHandler(IConcreteEvent event)
	{
		mEventProducer.addEventHandler(event);
	}

	public void setmResponse(NetworkResponse mResponse)
	{
		this.mResponse = mResponse;
	}
}
