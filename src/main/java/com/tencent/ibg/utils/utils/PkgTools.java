package com.tencent.ibg.utils.utils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * @ClassName PkgTools
 * @brief Package Tools class. Define some public method used in Pkg
 * 
 */
public class PkgTools {

	/**
	 * Convert Unicode String to UTF8 bytes
	 * 
	 * @param instr
	 *            Unicode String
	 * @return UTF8 bytes
	 */
	public static byte[] convertUnicode2UTF8Byte(String instr) {
		// Since every char may get 3 bytes, using 4 for rounding.
		int len = instr.length();
		byte buffer[] = new byte[len << 2];
		char c;
		int i, j;
		// Each UTF-16 char is encoded on its own, so a surrogate pair becomes two three-byte
		// sequences. Example: 'é' (0xE9) gives 0xC3 0xA9.
		for (i = 0, j = 0; i < len; i++) {
			c = instr.charAt(i);
			if (c < 0x80) {
				buffer[j++] = (byte) c;
			} else if (c < 0x800) {
				buffer[j++] = (byte) (0xC0 | ((c >> 6) & 0x1f));
				buffer[j++] = (byte) (0x80 | (c & 0x3f));
			} else if (c < 0x10000) {
				buffer[j++] = (byte) (0xE0 | ((c >> 12) & 0xf));
				buffer[j++] = (byte) (0x80 | ((c >> 6) & 0x3f));
				buffer[j++] = (byte) (0x80 | (c & 0x3f));
			} else if (c < 0x200000) {
				buffer[j++] = (byte) (0xF0 | (c >> 18 & 0x7));
				buffer[j++] = (byte) (0x80 | ((c >> 12) & 0x3f));
				buffer[j++] = (byte) (0x80 | ((c >> 6) & 0x3f));
				buffer[j++] = (byte) (0x80 | (c & 0x3f));
			}
		}

		// Copy out only the j bytes written; an empty string yields an empty array.
		byte[] retbyte = new byte[j];

		for (i = 0; i < j; i++) {
			retbyte[i] = buffer[i];
		}

		return retbyte;
	}

	/**
	 * False if either string is null, even both, or if lengths differ; otherwise chars match
	 * directly, by upper case, or by lower case of the upper case.
	 */
	public static boolean equalsIgnoreCase(String pattern, String test) {
		boolean result = false;

		if (pattern != null && test != null) {
			if (pattern.length() == test.length()) {
				int to = 0;
				int po = 0;
				int pc = pattern.length();
				boolean ignoreCase = true;

				char pa[] = pattern.toCharArray();
				char ta[] = test.toCharArray();
				result = true;
				// This body runs exactly once: both offsets start at 0, pc equals both lengths,
				// and the final break always exits.
				while (true) {

					if (po < 0 || to < 0) {
						break;
					}

					int pco = pc;

					if ( to > (long) test.length() - pco	|| po > (long) pattern.length() - pco) {
						break;
					}
					while (pco-- > 0) {
						char c1 = pa[po++];
						char c2 = ta[to++];

						if (c1 != c2) {
							if (ignoreCase) {
								// If characters don't match but case may be
								// ignored, try converting both characters to
								// uppercase. If the resulting characters are
								// equal, go on with the next pair.
								char u1 = Character.toUpperCase(c1);
								char u2 = Character.toUpperCase(c2);
								if (u1 == u2) {
									continue;
								}

								// Otherwise compare the lowercase forms
								// before reporting a non-match.
								if (Character.toLowerCase(u1) == Character
										.toLowerCase(u2)) {
									continue;
								}
							}
							result = false;
							break;
						}

					}
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Remove blank in str's head and tail, do not deal with middle blank
	 * 
	 * @param str
	 *            string
	 * @return trim result
	 */
	public static String trim(String str) {
		int len = str.length();
		int st = 0;
		int off = 0; /* avoid getfield opcode */
		char[] val = str.toCharArray(); /* avoid getfield opcode */

		// Every char at or below ' ', control characters included, counts as blank. str must not
		// be null.
		while ((st < len) && (val[off + st] <= ' ')) {
			st++;
		}
		// The st < len guard makes an all-blank string end as empty.
		while ((st < len) && (val[off + len - 1] <= ' ')) {
			len--;
		}
		return ((st > 0) || (len < str.length())) ? str.substring(st, len)
				: str;
	}

	/**
	 * Convert utf8Byte sequence to string
	 * 
	 * @param utf8byte
	 *            Data
	 * @param fromIndex
	 *            Start index
	 * @param size
	 *            Size of bytes
	 * @return String
	 */
	public static String utf8Byte2String(byte[] utf8byte, int fromIndex,
			int size) {
		// Any failure, such as a bad byte sequence or range, leaves the result as the empty
		// string.
		String res = "";
		ByteArrayInputStream strmBytes = null;
		DataInputStream strmDataType = null; // input stream

		boolean isStreamValid = false;
		try {
			// Prefix the two-byte length that readUTF expects
			byte[] data = new byte[size+2];
			// size must be 0 to 65535 to fit the big-endian prefix; 300 gives 0x01 0x2C.
			data[0] = (byte) (size >> 8);
			data[1] = (byte) size;
			System.arraycopy(utf8byte, fromIndex, data, 2, size);
			
			strmBytes = new ByteArrayInputStream(data);
			strmDataType = new DataInputStream(strmBytes);
			// Marks both streams open, so the finally block closes them only when readUTF or the
			// first close threw.
			isStreamValid = true;
			res = strmDataType.readUTF();
			strmDataType.close();
			isStreamValid = false;
			strmBytes.close();

		} catch (IOException e) {

		} catch (Exception ex) {

		} finally {
			if (isStreamValid) {
				try {
					strmDataType.close();
				} catch (IOException ex) {

				}
				try {
					strmBytes.close();
				} catch (IOException ex) {

				}
			}
		}

		return res;
	}

	/**
	 * Escape input value of utf8 code
	 * 
	 * @param inputValue
	 *            inputValue
	 * @return Escaped utf8 code
	 */
	public static String escapeUtf8(String inputValue) {
		// Letters, digits and . - * _ pass through, space becomes '+', other bytes become %XX; 'é'
		// gives %C3%A9.
		byte[] src = convertUnicode2UTF8Byte(inputValue);

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < src.length; i++) {
			if ((src[i] >= 'a' && src[i] <= 'z')
					|| (src[i] >= 'A' && src[i] <= 'Z')
					|| (src[i] >= '0' && src[i] <= '9') || src[i] == '.'
					|| src[i] == '-' || src[i] == '*' || src[i] == '_') {
				sb.append((char) src[i]);
			} else if (src[i] == ' ') {
				sb.append('+');
			} else {
				sb.append('%').append(
						Integer.toHexString((src[i] & 0xFF) | 0x100).substring(1).toUpperCase());
			}
		}
		return sb.toString();
	}

	/**
	 * Unescape input value of utf8 code
	 * 
	 * @param inputValue
	 *            inputValue
	 * @return original value
	 */
	public static String unescapeUtf8(String inputValue) {
		char[] data = inputValue.toCharArray();
		// Four bytes per char is enough: a plain char needs at most three, and a %XX escape writes
		// one byte for three chars.
		byte[] buf = new byte[data.length << 2];

		int j = 0;

		for (int i = 0; i < data.length; i++) {
			if (data[i] == '%') {
				// A '%' without two chars after it is kept as a literal byte.
				if (i + 2 < data.length) {
					buf[j++] = (byte) (parseHexChar(data[i + 1]) << 4 | (parseHexChar(data[i + 2]) & 0xF));
					i += 2;
				} else {
					buf[j++] = '%';
				}
			} else {

				j += convertChar2Utf8(data[i], buf, j);

			}
		}
		
		return utf8Byte2String(buf, 0, j);
	}

	public static int parseHexChar(char c) {
		if (c >= '0' && c <= '9') {
			return c - '0';
		} else if (c >= 'a' && c <= 'f') {
			return c - 'a' + 10;
		} else if (c >= 'A' && c <= 'F') {
			return c - 'A' + 10;
		}

		return -1;

	}

	/**
	 * Writes one to four bytes at index and returns the count, so the caller must leave room.
	 * Values of 2097152 and above write nothing and return 0.
	 */
	public static int convertChar2Utf8(int c, byte[] abyte, int index) {
		int j = 0;
		if (c < 128) {
			abyte[index + (j++)] = (byte) c;
		} else if (c < 2048) {
			abyte[index + (j++)] = (byte) (0xc0 | c >> 6 & 0x1f);
			abyte[index + (j++)] = (byte) (0x80 | c & 0x3f);
		} else if (c < 65536) {
			abyte[index + (j++)] = (byte) (0xe0 | c >> 12 & 0xf);
			abyte[index + (j++)] = (byte) (0x80 | c >> 6 & 0x3f);
			abyte[index + (j++)] = (byte) (0x80 | c & 0x3f);
		} else if (c < 2097152) {
			abyte[index + (j++)] = (byte) (0xf0 | c >> 18 & 0x7);
			abyte[index + (j++)] = (byte) (0x80 | c >> 12 & 0x3f);
			abyte[index + (j++)] = (byte) (0x80 | c >> 6 & 0x3f);
			abyte[index + (j++)] = (byte) (0x80 | c & 0x3f);
		}
		return j;
	}

	/**
	 * Two nulls are equal and one null is not; otherwise same reference, or same length and bytes.
	 */
	public static boolean equals(byte data1[], byte data2[]) {
		boolean result = false;
		if (data1 == null && data2 == null) {
			result = true;
		} else if (data1 == null || data2 == null) {
			result = false;
		} else if (data1 == data2) {
			result = true;
		} else if (data1.length == data2.length) {

			result = true;
			for (int i = 0; i < data1.length; i++) {
				if (data1[i] != data2[i]) {
					result = false;
					break;
				}

			}
		}

		return result;
	}

	public static boolean contain(int x, int y, int rectx, int recty,
			int rectw, int recth) {
		// Half-open bounds: a rectangle at x 10 with width 5 contains x 10 to 14, not 15.
		return !(x < rectx || x >= rectx + rectw || y < recty || y >= recty
				+ recth);
	}

	public static void writeLog(String info) {
		System.out.println(info);
	}
}
