/*
 * Percent-encodes and decodes strings, classifies a link by its scheme prefix, and resolves
 * relative links against the current page URL. getFullUrl first calls getRequestType; links of
 * unknown type are joined with the host or directory of the current URL (its query removed), http
 * and https links come back trimmed, and other schemes come back unchanged. The static homePage is
 * shared by all callers as the base when no current URL is given and as the result when resolving
 * throws.
 */
package com.tencent.ibg.utils.utils;

/**
 * @ClassName URLNameUtil
 * 
 */
public class URLNameUtil {

	/**
	 * Unknown request type
	 */
    public static final short URL_UNKNOWN = 0x0000;

    /**
     * Http request
     */
    public static final short URL_HTTP = 0x0001;

    /**
     * Telphone request
     */
    public static final short URL_TEL = 0x0002;

    /**
     * EMail request
     */
    public static final short URL_MAIL = 0x0003;
    
    /**
     * Javascript request
     */
    public static final short URL_JAVASCRIPT = 0x0004;

    /**
     * Https request
     */
    public static final short URL_HTTPS = 0x0005;	
	// default host
	private static String homePage = "home.example";

	/**
	 * Affects every later resolution, since the field is static.
	 */
	public static void setHomePage(String homepage) {
		URLNameUtil.homePage = homepage;
	}

	public static String escapeString(String inputValue, boolean isUTF8) {
		
		String out = null;
		
		// A null or empty input returns null rather than an empty string.
		if (inputValue != null && inputValue.length() > 0) {
			byte[] src = null;
			
			if (isUTF8) {
				src = PkgTools.convertUnicode2UTF8Byte(inputValue);
			} else { 
				src = inputValue.getBytes();
			}
			
			// Worst case each byte becomes the three characters "%XX".
			byte[] dest = new byte[src.length * 3 + 1];
			
			int j = 0;
			for (int i=0; i<src.length; i++) {
				if ((src[i] >= 'a' && src[i] <= 'z') ||
					(src[i] >= 'A' && src[i] <= 'Z') || 
					(src[i] >= '0' && src[i] <= '9') || 
					 src[i] == '.' || src[i] == '-' || src[i] == '*' || 
					 src[i] == '_') {
					dest[j++] = src[i];
				}
				else if ( src[i] == ' '){
					dest[j++] = '+';
				}
				else {
					dest[j++] = '%';
					// Bytes are signed, so the mask keeps only the high nibble: byte 0xC3 gives
					// 0xC, written as 'C', then low nibble 3, producing "%C3".
					int hValue = (src[i] >> 4) & 0x0F;
					if (hValue < 10) {
						dest[j++] = (byte)('0' + hValue);
					}
					else {
						dest[j++] = (byte)('A' + hValue - 10);
					}
					
					int lValue = src[i] & 0x0F;
					if (lValue < 10) {
						dest[j++] = (byte)('0' + lValue);
					}
					else {
						dest[j++] = (byte)('A' + lValue - 10);
					}
				}
			}
			
			out = new String(dest, 0, j);
		}
		
		return out;
	}
	
	public static String unescapeString(String inputValue, boolean isUTF8) {
		
		String out = null;
		byte[] src = inputValue.getBytes();
		// Decoding only shrinks the data, so the input length is enough.
		byte[] dest = new byte[src.length];
		
		int j = 0;
		for (int i=0; i<src.length; i++) {
			// A '%' without two following characters is copied literally, as in "a%4".
			if (src[i] == '%' && i + 2 < src.length) {
				int total = 0;
				for (int k=1; k<3; k++) {
					// Characters that are not hex digits are skipped without shifting, so "%G1"
					// decodes to byte 1.
					if (src[i+k] <= '9' && src[i+k] >= '0') {
						total = total * 16 + (src[i+k] - '0');
					}
					else if (src[i+k] <= 'F' && src[i+k] >= 'A') {
						total = total * 16 + (src[i+k] - 'A' + 10);
					}
					else if (src[i+k] <= 'f' && src[i+k] >= 'a') {
						total = total * 16 + (src[i+k] - 'a' + 10);
					}
				}
				
				dest[j++] = (byte) total;
				i += 2;
			}
			else {
				dest[j++] = src[i];
			}
		}
		
		try {
			if (isUTF8) {
				// utf8Byte2String returns "" instead of throwing when the bytes are not valid
				// UTF-8.
				out = PkgTools.utf8Byte2String(dest, 0, j);
			}
			else {
				out = new String(dest, 0, j);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return out;
	}
	
	public static short getRequestType(String requestUrl) {
		short type = URL_UNKNOWN;
		// Padded so that the prefix checks below never index past a short url such as "http".
		char[] start = (requestUrl.trim() + "          ").toCharArray();
		
		// Only the leading letters are tested, case-insensitively, so anything starting "http"
		// counts, and "https" upgrades it.
		if ((start[0] == 'h' || start[0] == 'H')
				&& (start[1] == 't' || start[1] == 'T')
				&& (start[2] == 't' || start[2] == 'T')
				&& (start[3] == 'p' || start[3] == 'P')) {
			type = URL_HTTP;
			if ((start[4] == 's' || start[4] == 'S')) {
				type = URL_HTTPS;
			}
		} 
		else if ((start[0] == 'w' || start[0] == 'W') 
				&& (start[1] == 't' || start[1] == 'T')
				&& (start[2] == 'a' || start[2] == 'A')
				&& (start[3] == 'i' || start[3] == 'I')) {
			type = URL_TEL;
		} 
		else if ((start[0] == 'm' || start[0] == 'M')
				&& (start[1] == 'a' || start[1] == 'A') 
				&& (start[2] == 'i' || start[2] == 'I')
				&& (start[3] == 'l' || start[3] == 'L') 
				&& (start[4] == 't' || start[4] == 'T')
				&& (start[5] == 'o' || start[5] == 'O')) {
			type = URL_MAIL;
		}
		else if ((start[0] == 'j' || start[0] == 'J') 
				&& (start[1] == 'a' || start[1] == 'A')
				&& (start[2] == 'v' || start[2] == 'V')
				&& (start[3] == 'a' || start[3] == 'A') 
				&& (start[4] == 's' || start[4] == 'S')
				&& (start[5] == 'c' || start[5] == 'C') 
				&& (start[6] == 'r' || start[6] == 'R')
				&& (start[7] == 'i' || start[7] == 'I') 
				&& (start[8] == 'p' || start[8] == 'P')
				&& (start[9] == 't' || start[9] == 'T')) {
			type = URL_JAVASCRIPT;
		}

		return type;
	}
	
	public static String getFullUrl(String requestUrl, String currentUrl) {
		short type = getRequestType(requestUrl);
		
		return getFullUrl(requestUrl, type, currentUrl);
	}
	
	/**
	 * Dependent on Url request type to modify it
	 */
	public static String getFullUrl(String requestUrl, short type, String currentUrl) {
		String out = requestUrl;
		
		try {
			/*
			 * Only http(s) and unknown urls are resolved, others are kept as they are
			 */
			boolean isSpecialScheme = false;
			switch (type) {
			case URL_HTTP:
			case URL_HTTPS:
				isSpecialScheme = true;
				break;

			case URL_UNKNOWN:
				break;

			// Tel, mail and javascript links are returned unchanged.
			default:
				return out;
			}
			
			/*
			 * Request Url is NULL
			 */
			if (requestUrl == null || requestUrl.length() <= 0) {
				out = null;
				return out;
			}
			
			/*
			 * Trimmed request url is empty
			 */
			String partUrl = requestUrl.trim();
			if (partUrl == null || partUrl.length() <= 0) {
				return out;
			}
			
			/*
			 * Do fliter of current url
			 */
			String preUrl = null;
			if (currentUrl == null || currentUrl.length() <= 0) {
				preUrl = homePage;
			}
			else {
				preUrl = currentUrl.trim();
				
				if (preUrl == null || preUrl.length() <= 0) {
					// A current URL of only blanks returns requestUrl untrimmed, even for http
					// links.
					return out;
				}

				int signUrl = preUrl.indexOf('?');
				if (signUrl > 0) { // check '?' sign
					preUrl = preUrl.substring(0, signUrl);
				}
			}
			
			// http(s) urls are already full, no need to resolve them
			if( isSpecialScheme ) {
				return partUrl;
			}
			
			/*
			 * Get the host and the url path
			 */
			int httpSign = 0;
			// A base shorter than four characters makes substring throw, which the catch turns
			// into homePage.
			if (preUrl.substring(0, 4).toLowerCase().compareTo("http") == 0) {				
				// Searching from index 8 skips the scheme's "//" so the first '/' found ends the
				// host.
				httpSign = 8;
			}
			int firstSign;
			if (httpSign > 0) {
				firstSign = preUrl.indexOf('/', httpSign);
			} else {
				firstSign = preUrl.indexOf('/', 0);
			}
			// Without a slash after the host, the whole base counts as the host.
			if (firstSign <= 0) {
				firstSign = preUrl.length();
			}
			
			int lastSign = preUrl.lastIndexOf('/');
			if (lastSign < httpSign) {
				lastSign = preUrl.length();
			}
			
			
			String retPath = "";
			if (partUrl.length() > 0 && partUrl.charAt(0) == '/') {
				// abs path
				retPath = preUrl.substring(0, firstSign);
			} else if (partUrl.length() <= 0 || partUrl.charAt(0) != '.') {
				// relative path
				retPath = preUrl.substring(0, lastSign);
			} else {
				// ./ or ../
				boolean sameSign = false;
				int level = -1;

				
				while (!sameSign) {
					level++;
					if (partUrl.length() > 3) {
						int index = partUrl.substring(0, 3).compareTo("../");
						if (!(sameSign = (index != 0))) {
							partUrl = partUrl.substring(3, partUrl.length());
						}

					} else {
						sameSign = true;
					}
				}
				
				/*
				 * Find the cut host path
				 */
				retPath = preUrl.substring(0, lastSign);
				while (level-- > 0) {
					lastSign = retPath.lastIndexOf('/');
					if (lastSign > 0) {
						retPath = retPath.substring(0, lastSign);
					}
				}
			}
			
			// Joins with exactly one slash between the path and the link.
			if (partUrl.charAt(0) != '/' && 
				retPath.charAt(retPath.length() - 1) != '/') {
				out = retPath + "/" + partUrl;
			}
			else  if (partUrl.charAt(0) == '/' && 
					  retPath.charAt(retPath.length() - 1) == '/') {
				out = retPath + partUrl.substring(1, partUrl.length());
			}
			else {
				out = retPath + partUrl;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			out = homePage;
		}
		
		return out;
	}
	
	/**
	 * Get the host from an absolute path
	 */
	public static String getHost(String requestUrl) {
		int sign = requestUrl.indexOf('/', 8);
		if (sign > 0) {
			requestUrl = requestUrl.substring(0, sign);
		}
		
		return requestUrl;
	}
}
