package standin;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.taltavik.rvs.jni.NativeBlowfish;

/**
 * Stand-in for the native Blowfish: javax.crypto Blowfish/ECB/NoPadding with a key of the
 * stand-in's own, which the stand-in server shares. Whole 8-byte blocks are ciphered; bytes past
 * the last whole block are copied as they are.
 */
@Implements(value = NativeBlowfish.class, isInAndroidSdk = false)
public class ShadowNativeBlowfish {
	private static final byte[] KEY = "stand-in relay key".getBytes();

	@Implementation
	protected int encrypt(byte[] src, byte[] dest) {
		return crypt(Cipher.ENCRYPT_MODE, src, dest);
	}

	@Implementation
	protected int decrypt(byte[] src, byte[] dest) {
		return crypt(Cipher.DECRYPT_MODE, src, dest);
	}

	public static byte[] crypt(boolean encrypt, byte[] src) {
		byte[] dest = new byte[src.length];
		crypt(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, src, dest);
		return dest;
	}

	private static int crypt(int mode, byte[] src, byte[] dest) {
		int whole = Math.min(src.length, dest.length) / 8 * 8;
		try {
			Cipher cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
			cipher.init(mode, new SecretKeySpec(KEY, "Blowfish"));
			if (whole > 0) {
				cipher.doFinal(src, 0, whole, dest, 0);
			}
			System.arraycopy(src, whole, dest, whole, Math.min(src.length, dest.length) - whole);
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}
}
