package com.tencent.zebra.util;

/**
 * Server addresses. Each one is fixed once, when the class loads, by Util.URL_TEST_MODE. Changing
 * that flag later has no effect on these values. When the system property "zebra.server" holds a
 * base address (such as http://127.0.0.1:8080), every address keeps its path and takes that host.
 */
public final class AddressUtil {

	/** The one server setting; null keeps the hosts written below. */
	public static final String SERVER = System.getProperty("zebra.server");

	/** The address on the server of the setting: "http://host/a/b" becomes SERVER + "/a/b". */
	public static String onServer(String url) {
		if (SERVER == null || url == null) {
			return url;
		}
		int start = url.indexOf("://");
		int path = start < 0 ? -1 : url.indexOf('/', start + 3);
		return SERVER + (path < 0 ? "" : url.substring(path));
	}

	/** App来源上报地址 */
	public static final String APP_SOURCE_REPORT_ADDRESS = onServer("http://stats.example/androidSourceSummary/android_source_summary.php");

	/** 在线升级地址 */
	public static final String UPDATE_ADDRESS;
	static {
		String updateTest = "http://203.0.113.10/onlineUpdate/update.php";
		String updateRelease = "http://support.example/onlineupdate/update.php";
		UPDATE_ADDRESS = onServer(Util.URL_TEST_MODE ? updateTest : updateRelease);
	}

	/** 反馈上报地址 */
	public static final String FEEDBACK_ADDRESS;
	static {
		String feedbackTest = "http://203.0.113.10/custFeedback/feedback.php";
		String feedbackRelease = "http://support.example/index.php/feedback_collector";
		FEEDBACK_ADDRESS = onServer(Util.URL_TEST_MODE ? feedbackTest : feedbackRelease);
	}

	/**
	 * For this address and the stamp log addresses below, the test and release values are the
	 * same. The flag therefore makes no difference to them.
	 */
	public static final String MM_REPORT_URL;
	static {
		String reportTestUrl = "http://metrics.example/w.cgi";
		String reportReleaseUrl = "http://metrics.example/w.cgi";
		MM_REPORT_URL = onServer(Util.URL_TEST_MODE ? reportTestUrl : reportReleaseUrl);
	}

	public static final String JP_REPORT_DOWN_URL;
	static {
		String reportTestUrl = "http://stamplog.example/wmc?op=down";
		String reportReleaseUrl = "http://stamplog.example/wmc?op=down";
		JP_REPORT_DOWN_URL = onServer(Util.URL_TEST_MODE ? reportTestUrl : reportReleaseUrl);
	}

	public static final String JP_REPORT_UP_URL;
	static {
		String reportTestUrl = "http://stamplog.example/wmc?op=upload";
		String reportReleaseUrl = "http://stamplog.example/wmc?op=upload";
		JP_REPORT_UP_URL = onServer(Util.URL_TEST_MODE ? reportTestUrl : reportReleaseUrl);
	}

	/** JceServer通用地址 */
	public static final String JCE_COMMON_URL;
	static {
		// The test gateway sets an explicit port. The release address uses the scheme's default
		// port.
		String testJceCommonUrl = "http://203.0.113.10:19527";
		String releaseJceCommonUrl = "http://gateway.example";
		JCE_COMMON_URL = onServer(Util.URL_TEST_MODE ? testJceCommonUrl : releaseJceCommonUrl);
	}
	
	public static final String RES_SERVER_URL;
	static {
		String testResUrl = "http://203.0.113.10";
		String releaseResUrl = "http://files.example";
		RES_SERVER_URL = onServer(Util.URL_TEST_MODE ? testResUrl : releaseResUrl);
	}
}
