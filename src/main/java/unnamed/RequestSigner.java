/*
 * Builds a timestamp, a random nonce and a hex signature from a code, a sequence id and a caller
 * nonce. sign packs the code's last four bytes, the sequence id length and a folded form of the
 * caller nonce into ten bytes, then hashes them with MD5. It overwrites the hash's first four
 * bytes with the random value XOR the timestamp, then XORs each later block with them.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * 签名的生成
 */
public final class RequestSigner {

	private static Logger LOG = new Logger(RequestSigner.class.getSimpleName());

	private static String PREFIX = "01";

	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * code must hold at least four bytes or the copy loop indexes below zero; on an encoding
	 * failure the returned params keep their empty-string defaults.
	 */
	public static SignedParams sign(String code,String sequenceId,String nonces) {
		SignedParams params = new SignedParams();
		try {
			byte[] codes = code.getBytes("UTF-8");
			byte[] _sequenceId = sequenceId.getBytes("UTF-8");
			byte[] nonce = nonces.getBytes("UTF-8");

			byte[] v1 = new byte[10];

			// Copy the last four bytes of the code into v1[0..3]
			for (int i = 3, j = codes.length - 1; j >= codes.length - 4; j--, i--) {
				v1[i] = codes[j];
			}

			// Store the sequence id length big-endian in v1[4:5]
			int length = _sequenceId.length;
			v1[4] = (byte) ((length & 0xFF00) >> 8);
			v1[5] = (byte) (length & 0x00FF);

			// mixKey writes into v1 itself, filling v1[6..9] from the caller nonce; an empty nonce
			// leaves those bytes zero.
			byte[] v3 = mixKey(nonce, v1);
			byte[] _a = md5(new String(v3));

			long timestamp = System.currentTimeMillis();

			params.setTimestamp(String.valueOf(timestamp));
			int random = RANDOM.nextInt(Integer.MAX_VALUE);
			params.setNonce(String.valueOf(random));

			// timestamp is in milliseconds, so it is reduced to seconds before the XOR; the loop
			// below stores the bytes reversed, putting the high byte at _a[0].
			byte[] xor4le = toLittleEndianBytes(random ^ (int) (timestamp / 1000));

			for (int i = 0; i < xor4le.length; i++) {
				_a[3 - i] = xor4le[i];
			}

			byte[] _sign = scramble(_a);
			// The 16-byte digest gives 32 hex characters, so the sign is 34 characters including
			// the prefix.
			params.setSign(PREFIX + toHex(_sign));
		} catch (UnsupportedEncodingException e) {
			LOG.logThrowable(e);
		}

		return params;
	}

	private static byte[] toLittleEndianBytes(int intValue) {
		byte[] v4le = new byte[4];
		v4le[0] = (byte) ((intValue & 0x000000FF));
		v4le[1] = (byte) ((intValue & 0x0000FF00) >> 8);
		v4le[2] = (byte) ((intValue & 0x00FF0000) >> 16);
		v4le[3] = (byte) ((intValue & 0xFF000000) >> 24);
		return v4le;
	}

	private static byte byteAt(int i, byte[] key) {
		if (i >= key.length) {
			return 0;
		}
		return key[i];
	}

	private static byte[] md5(String s) {
		MessageDigest md = null;
		byte[] digest = null;
		if (s != null && s.length() != 0) {
			try {
				md = MessageDigest.getInstance("MD5");
				md.reset();
				md.update(s.getBytes("UTF-8"));
				digest = md.digest();
			} catch (Exception e) {
			}
		}

		return digest;
	}

	/**
	 * Folds the key into _a[6..9] four bytes at a time: with a six-byte key, the first pass copies
	 * key[0..3] and the second XORs in key[4], key[5] and two zero pads.
	 */
	private static byte[] mixKey(byte[] key, byte[] _a) {
		for (int i = 3; i < key.length + 3; i = i + 4) {
			if (i < 4) {
				for (int j = 3; j >= 0; j--) {
					_a[9 - j] = byteAt(i - j, key);
				}
			} else {
				for (int j = 3; j >= 0; j--) {
					_a[9 - j] = (byte) (_a[9 - j] ^ byteAt(i - j, key));
				}
			}
		}

		return _a;
	}

	/**
	 * For a 16-byte array, the blocks starting at 4, 8 and 12 are each XORed with bytes 0..3,
	 * which stay unchanged.
	 */
	private static byte[] scramble(byte[] _sign) {
		for (int i = 4; i <= _sign.length - 4; i = i + 4) {
			for (int j = 3; j >= 0; j--) {
				_sign[i + 3 - j] = (byte) (_sign[3 - j] ^ byteAt(i + 3 - j, _sign));
			}
		}

		return _sign;
	}

	private static String toHex(byte[] b) {
		StringBuilder sb = new StringBuilder("");

		for (int n = 0; n < b.length; n++) {
			String stmp = Integer.toHexString(b[n] & 0xFF);
			sb.append((stmp.length() == 1) ? "0" + stmp : stmp);
		}

		return sb.toString().toUpperCase().trim();
	}

	public static class SignedParams {
		private String timestamp = "";
		private String nonce = "";
		private String sign = "";

		public SignedParams() {
			super();
		}

		public String getTimestamp() {
			return timestamp;
		}

		public String getNonce() {
			return nonce;
		}

		public String getSign() {
			return sign;
		}

		public void setTimestamp(String timestamp) {
			this.timestamp = timestamp;
		}

		public void setNonce(String nonce) {
			this.nonce = nonce;
		}

		public void setSign(String sign) {
			this.sign = sign;
		}

	}
}
