// Stand-in for Decoder.BASE64Encoder, a repackaged copy of sun.misc.BASE64Encoder that no registry
// serves: MIME base64 in lines of 76 characters, handed on to the JDK's java.util.Base64.
package Decoder;

import java.util.Base64;

public class BASE64Encoder {

	public String encode(byte[] data) {
		return Base64.getMimeEncoder(76, new byte[] { '\n' }).encodeToString(data);
	}
}
