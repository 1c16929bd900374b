/*
 * Hashes a string to its 32-character lowercase hex MD5 digest using Commons Codec.
 */
package tw.brareto.com.cayennearklogin;

import org.apache.commons.codec.digest.DigestUtils;

public class Authenticator {
    public static String getMD5EncryptedString(String input) {
        return DigestUtils.md5Hex(input);
    }
}
