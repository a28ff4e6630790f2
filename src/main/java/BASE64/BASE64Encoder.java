package BASE64;

import java.util.Base64;

/**
 * Encodes bytes as basic Base64 text with no line breaks.
 */
public class BASE64Encoder {

	public static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}
}
