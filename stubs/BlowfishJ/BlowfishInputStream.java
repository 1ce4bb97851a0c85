/* Stand-in for the BlowfishJ library, which no package registry here serves: only the members that
   Trusty Keychain calls, handing the work on to the JDK's own Blowfish cipher. */
package BlowfishJ;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Decrypts what a BlowfishOutputStream wrote with the same password.  With another password the
 bytes read are garbage or reading fails at the end of the stream. */
public class BlowfishInputStream
    extends CipherInputStream
{
    /** Length of the IV at the start of the stream, one Blowfish block. */
    private static final int IV_LENGTH = 8;

    /** Create a stream that decrypts another.
     @param password		The password to make the key from.
     @param in		The stream holding the IV and the encrypted bytes. */
    public BlowfishInputStream(String password, InputStream in)
        throws IOException
    {
        super(in, createCipher(Cipher.DECRYPT_MODE, password, readIV(in)));
    }

    private static byte[] readIV(InputStream in)
        throws IOException
    {
        byte[] iv = in.readNBytes(IV_LENGTH);
        if(iv.length != IV_LENGTH)
            throw new IOException("Stream too short to be encrypted.");
        return iv;
    }

    /** Make a Blowfish cipher whose key is the SHA-1 digest of the password's UTF-8 bytes.
     @param mode		Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE.
     @param password		The password.
     @param iv		The IV, or null to have a random one made (encryption only).
     @return The initialised cipher. */
    static Cipher createCipher(int mode, String password, byte[] iv)
        throws IOException
    {
        try
        {
            byte[] key = MessageDigest.getInstance("SHA-1").digest(password.getBytes(StandardCharsets.UTF_8));
            Cipher c = Cipher.getInstance("Blowfish/CBC/PKCS5Padding");
            SecretKeySpec spec = new SecretKeySpec(key, "Blowfish");
            if(iv == null)
                c.init(mode, spec);
            else
                c.init(mode, spec, new IvParameterSpec(iv));
            return c;
        }
        catch(GeneralSecurityException e)
        {
            throw new IOException(e);
        }
    }
}
