package com.tencent.zebra.util;

/**
 * Server addresses. Each one is fixed once, when the class loads, by Util.URL_TEST_MODE. Changing
 * that flag later has no effect on these values.
 */
public final class AddressUtil {

	/** App来源上报地址 */
	public static final String APP_SOURCE_REPORT_ADDRESS = "http://stats.example/androidSourceSummary/android_source_summary.php";

	/** 在线升级地址 */
	public static final String UPDATE_ADDRESS;
	static {
		String updateTest = "http://203.0.113.10/onlineUpdate/update.php";
		String updateRelease = "http://support.example/onlineupdate/update.php";
		UPDATE_ADDRESS = Util.URL_TEST_MODE ? updateTest : updateRelease;
	}

	/** 反馈上报地址 */
	public static final String FEEDBACK_ADDRESS;
	static {
		String feedbackTest = "http://203.0.113.10/custFeedback/feedback.php";
		String feedbackRelease = "http://support.example/index.php/feedback_collector";
		FEEDBACK_ADDRESS = Util.URL_TEST_MODE ? feedbackTest
				: feedbackRelease;
	}

	/**
	 * For this address and the stamp log addresses below, the test and release values are the
	 * same. The flag therefore makes no difference to them.
	 */
	public static final String MM_REPORT_URL;
	static {
		String reportTestUrl = "http://metrics.example/w.cgi";
		String reportReleaseUrl = "http://metrics.example/w.cgi";
		MM_REPORT_URL = Util.URL_TEST_MODE ? reportTestUrl : reportReleaseUrl;
	}

	public static final String JP_REPORT_DOWN_URL;
	static {
		String reportTestUrl = "http://stamplog.example/wmc?op=down";
		String reportReleaseUrl = "http://stamplog.example/wmc?op=down";
		JP_REPORT_DOWN_URL = Util.URL_TEST_MODE ? reportTestUrl : reportReleaseUrl;
	}

	public static final String JP_REPORT_UP_URL;
	static {
		String reportTestUrl = "http://stamplog.example/wmc?op=upload";
		String reportReleaseUrl = "http://stamplog.example/wmc?op=upload";
		JP_REPORT_UP_URL = Util.URL_TEST_MODE ? reportTestUrl : reportReleaseUrl;
	}

	/** JceServer通用地址 */
	public static final String JCE_COMMON_URL;
	static {
		// The test gateway sets an explicit port. The release address uses the scheme's default
		// port.
		String testJceCommonUrl = "http://203.0.113.10:19527";
		String releaseJceCommonUrl = "http://gateway.example";
		JCE_COMMON_URL = Util.URL_TEST_MODE ? testJceCommonUrl : releaseJceCommonUrl;
	}
	
	public static final String RES_SERVER_URL;
	static {
		String testResUrl = "http://203.0.113.10";
		String releaseResUrl = "http://files.example";
		RES_SERVER_URL = Util.URL_TEST_MODE ? testResUrl : releaseResUrl;
	}
}
