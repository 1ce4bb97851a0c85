/* Stand-in for the BlowfishJ library, which no package registry here serves: only the members that
   Trusty Keychain calls, handing the work on to the JDK's own Blowfish cipher. */
package BlowfishJ;

import java.io.IOException;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

/** Encrypts everything written to it with Blowfish (CBC, PKCS5 padding) under a key made from a
 password.  The random IV goes first in the wrapped stream. */
public class BlowfishOutputStream
    extends CipherOutputStream
{
    /** Create a stream that encrypts into another.
     @param password		The password to make the key from.
     @param out		The stream that receives the IV and the encrypted bytes. */
    public BlowfishOutputStream(String password, OutputStream out)
        throws IOException
    {
        this(out, BlowfishInputStream.createCipher(Cipher.ENCRYPT_MODE, password, null));
    }

    private BlowfishOutputStream(OutputStream out, Cipher c)
        throws IOException
    {
        super(out, c);
        out.write(c.getIV());
    }
}
