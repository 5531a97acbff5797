/*
 * Wraps two Cipher objects, one for encrypting and one for decrypting, both built from the same
 * 16-byte key derived from a string, either the decoded class secret or one passed in. The hex
 * helpers convert between byte arrays and text, so encryptToHex and decryptFromHex pair up as a
 * string round trip. Transformation and key algorithm names come from decoded strings.
 */
package app.util2;

import android.util.Log;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.strings.StringDecoder;

public class AesCipher {
    private static String secret = StringDecoder.xorToString(new byte[]{ }
		,"");
   
	private Cipher encryptor=null;
	private Cipher decryptor=null;
	
	public static String toHex(byte[] buf) throws Exception {
			int len = buf.length;
	        StringBuffer buff = new StringBuffer(2*len);
			
			for(int i = 0; i < len; i++)
			{
				int data = buf[i];
				// Maps a negative byte into 0..255, e.g. -1 becomes 255 and prints as "ff".
				while (data < 0){
					data += 256;
				}

				// Integer.toString(data, 16) gives a single digit below 16, e.g. 10 gives "a";
				// this branch appends a decoded string before it.
				if (data < 16)
				{
					buff.append(StringDecoder.xorToString(new byte[]{ }
		,""));
				}
	
				buff.append(Integer.toString(data,16));
			}

	        return buff.toString();
	}
	
	/**
	 * Reads two characters per byte; an odd-length input makes the last new String(bytes, i, 2)
	 * run past the array and throw.
	 */
	public static byte[] fromHex(String src) throws Exception {
			byte[] bytes = src.getBytes();
		int len = bytes.length;
		byte[] res = new byte[len/2];
		
		
		for(int i=0;i<len;i+=2)
		{
			res[i/2] = (byte)Integer.parseInt( new String(bytes, i, 2), 16 );
		}
		
		return res;
	}
	
	
	
	public AesCipher() throws Exception {
		this(secret);
	}
	
    public AesCipher(String key) throws Exception {
        // getBytes uses the platform default charset, so non-ASCII keys may produce different key
        // bytes on different platforms.
        Key aesKey = buildKey(key.getBytes());

		encryptor = Cipher.getInstance(StringDecoder.xorToString(new byte[]{ }
		,""));
		encryptor.init(Cipher.ENCRYPT_MODE, aesKey);

        decryptor = Cipher.getInstance(StringDecoder.xorToString(new byte[]{ }
		,""));
		decryptor.init(Cipher.DECRYPT_MODE, aesKey);
    }

	public byte[] encrypt(byte[] data) throws Exception {
		return encryptor.doFinal(data);
	}
	
	public String encryptToHex(String data) throws Exception {
		return toHex( encrypt( data.getBytes() ) );
	}
	
	public byte[] decrypt(byte[] data) throws Exception {
		// Cipher objects keep state between calls, so decrypts sharing this instance are
		// serialised on the decryptor.
		synchronized (decryptor){
			return decryptor.doFinal(data);
		}
	}
	
	public String decryptFromHex(String data) throws Exception {
		// Any failure is printed and logged and the empty string is returned, so callers see ""
		// both for a failed decrypt and for empty plaintext.
		String decryptData	= "";
		try{
			decryptData	= new String( decrypt( fromHex( data ) ) );
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.d( StringDecoder.xorToString(new byte[]{ }
		,""), ex.getMessage() );
		}
		return decryptData;
	}
	
    // the key is cut or zero-padded to 16 bytes, an AES-128 key
    private Key buildKey(byte[] key) throws Exception {
        byte[] keyBytes = new byte[16];
        for (int i = 0; i < key.length && i < keyBytes.length; i++) {
            keyBytes[i] = key[i];
        }

        return new SecretKeySpec(keyBytes, StringDecoder.xorToString(new byte[]{ }
		,""));
    }
}
