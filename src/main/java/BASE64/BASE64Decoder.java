/*
 * Decodes Base64 text with the MIME decoder and reports malformed input as an IOException.
 */
package BASE64;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {

	public byte[] decodeBuffer(String str) throws IOException {
		try {
			return Base64.getMimeDecoder().decode(str);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
	}
}
