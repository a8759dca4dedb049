/*
 * Holds one request report record: terminal, client version, network types, user id, start time in
 * seconds, URL, size, delay, extension, error code, message, flow and retry. JPReportManager fills
 * it in two steps, at collectingBegin and at collectingEnd, and then turns it into JSON. Each key_
 * constant is the JSON name of the matching field, and five of them are also the Bundle keys that
 * collectingEnd reads. The class has plain fields with getters and setters and does no validation.
 */
package com.tencent.zebra.util.report.jpreport;

public class JPData {

	/**
	 * 终端类型
	 */
	private String terminal;

	/**
	 * 客户端版本号
	 */
	private String terminalver;

	/**
	 * 请求方网络类型
	 */
	private int refer;

	/**
	 * 网络类型
	 */
	private int network;

	/**
	 * 请求方用户唯一标识
	 */
	private String uin;

	/**
	 * 请求时间，10位时间戳
	 */
	private int time;

	/**
	 * 请求 URL
	 */
	private String url;

	/**
	 * 请求大小
	 */
	private int size;

	/**
	 * 请求响应时间（单位：ms）
	 */
	private int delay;

	/**
	 * 扩展字段
	 */
	private String extend;

	/**
	 * 错误码
	 */
	private int errorcode;

	/**
	 * 返回描述
	 */
	private String msg;

	/**
	 * 总流量
	 */
	private int flow;

	/**
	 * 重试次数
	 */
	private int retry;

	/**
	 * collectingBegin always sets this to S_TERMINAL_ANDROID.
	 */
	public String getTerminal() {
		return terminal;
	}

	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	public int getNetwork() {
		return network;
	}

	public void setNetwork(int network) {
		this.network = network;
	}

	public int getErrorcode() {
		return errorcode;
	}

	public void setErrorcode(int errorcode) {
		this.errorcode = errorcode;
	}

	/**
	 * Nothing in JPReportManager sets uin, so it stays null there and the key is dropped from the
	 * JSON.
	 */
	public String getUin() {
		return uin;
	}

	public void setUin(String uin) {
		this.uin = uin;
	}

	/**
	 * Seconds since the epoch, truncated from milliseconds; for example, a start of
	 * 1,234,567,890,123 ms is stored as 1,234,567,890.
	 */
	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	/**
	 * Milliseconds between collectingBegin and collectingEnd, narrowed from a long difference to
	 * an int.
	 */
	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public String getTerminalver() {
		return terminalver;
	}

	public void setTerminalver(String terminalver) {
		this.terminalver = terminalver;
	}

	/**
	 * collectingEnd always writes 0 here.
	 */
	public int getFlow() {
		return flow;
	}

	public void setFlow(int flow) {
		this.flow = flow;
	}

	/**
	 * collectingEnd always writes 0 here too, because the send is never retried.
	 */
	public int getRetry() {
		return retry;
	}

	public void setRetry(int retry) {
		this.retry = retry;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getExtend() {
		return extend;
	}

	public void setExtend(String extend) {
		this.extend = extend;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * collectingBegin always sets refer to 0.
	 */
	public int getRefer() {
		return refer;
	}

	public void setRefer(int refer) {
		this.refer = refer;
	}

	/**
	 * Platform name values; JPReportManager sets none of them.
	 */
	public static final String S_PLAT_QQ = "QQ";
	public static final String S_PLAT_QZONE = "qzone";
	public static final String S_PLAT_FRIENDS = "friends";
	public static final String S_PLAT_WECHART = "wechart";
	public static final String S_PLAT_TENCENT_WEIBO = "tencent_weibo";
	public static final String S_PLAT_SINA_WEIBO = "sina_weibo";
	public static final String S_PLAT_XINLANG = "xinlang";

	/**
	 * Content type names; JPReportManager does not use these either.
	 */
	public static final String S_TYPE_PICTURE = "picture";
	public static final String S_TYPE_FONT = "font";
	public static final String S_TYPE_BANNER = "banner";
	public static final String S_TYPE_SPLASH = "splash";
	public static final String S_TYPE_WATERMARK = "watermark";
	public static final String S_TYPE_PHOTO = "photo";

	public static final String S_TERMINAL_ANDROID = "Android";

	/**
	 * These strings serve both as Bundle keys for collectingEnd (url, size, errcode, extend, msg)
	 * and as JSON names in generateParams, so renaming one changes the wire format and what
	 * callers must put in the Bundle.
	 */
	public static final String key_terminal = "terminal";
	public static final String key_terminalver = "terminalver";
	public static final String key_refer = "refer";
	public static final String key_network = "network";
	public static final String key_uin = "uin";
	public static final String key_time = "time";
	public static final String key_url = "url";
	public static final String key_size = "size";
	public static final String key_delay = "delay";
	public static final String key_extend = "extend";
	/**
	 * The value is "errcode", not the field name, so callers must build the Bundle with this
	 * constant.
	 */
	public static final String key_errorcode = "errcode";
	public static final String key_msg = "msg";
	public static final String key_flow = "flow";
	public static final String key_retry = "retry";

	@Override
	public String toString() {
		// Used by the debug logs; unset string fields print as "null" and unset ints print as 0.
		return "JPData [terminal=" + terminal + ", terminalver=" + terminalver
				+ ", refer=" + refer + ", network=" + network + ", uin=" + uin
				+ ", time=" + time + ", url=" + url + ", size=" + size
				+ ", delay=" + delay + ", extend=" + extend + ", errorcode="
				+ errorcode + ", msg=" + msg + ", flow=" + flow + ", retry="
				+ retry + "]";
	}
}
