// Stand-in for the bundled list's decryption: the list and its key are hidden by the project and
// are not part of it, so this always refuses and the list stays empty.
package app.kpop.playlist;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class PlaylistCrypto {

    public static String decrypt(String text, String key) throws UnsupportedEncodingException,
            BadPaddingException, NoSuchAlgorithmException, InvalidKeyException,
            InvalidAlgorithmParameterException, NoSuchPaddingException, IllegalBlockSizeException {
        throw new InvalidKeyException("the bundled list's key is not part of this project");
    }
}
