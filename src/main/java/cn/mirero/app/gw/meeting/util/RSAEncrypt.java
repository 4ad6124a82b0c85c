/*
 * Holds one RSA public key read from PEM text and encrypts byte arrays with a key passed in.
 * getPublicKey returns null until loadPublicKey has succeeded.
 */
package cn.mirero.app.gw.meeting.util;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 公钥加密：从 PEM 文件加载公钥，用公钥加密登录密码
 */
public class RSAEncrypt {

	/** 公钥 */
	private RSAPublicKey publicKey;

	public RSAPublicKey getPublicKey() {
		return publicKey;
	}

	/**
	 * 从输入流（PEM 格式，X.509 SubjectPublicKeyInfo）加载公钥，"-----" 开头的行被跳过
	 */
	public void loadPublicKey(InputStream in) throws Exception {
		// Lines starting with "-" are the BEGIN/END armour and are skipped; every other line is
		// trimmed and joined into one Base64 string.
		BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		StringBuilder sb = new StringBuilder();
		String line;
		try {
			while ((line = br.readLine()) != null) {
				if (line.startsWith("-")) {
					continue;
				}
				sb.append(line.trim());
			}
		} finally {
			// Closing the reader in finally also closes the stream passed in.
			br.close();
		}
		byte[] buffer = Base64.decode(sb.toString(), Base64.DEFAULT);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		// X509EncodedKeySpec expects SubjectPublicKeyInfo DER; invalid Base64 or a key in another
		// encoding throws, and publicKey then keeps its earlier value.
		publicKey = (RSAPublicKey) keyFactory.generatePublic(new X509EncodedKeySpec(buffer));
	}

	/**
	 * 用公钥加密（RSA/ECB/PKCS1Padding）
	 */
	public byte[] encrypt(RSAPublicKey publicKey, byte[] plainTextData) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		// With PKCS#1 v1.5 padding, the input may be at most the key size in bytes minus 11, e.g.
		// 117 bytes for a 1024-bit key, and longer data throws. The key comes from the parameter,
		// not from the field.
		return cipher.doFinal(plainTextData);
	}
}
