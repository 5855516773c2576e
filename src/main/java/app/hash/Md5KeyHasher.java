/*
 * Hashes a key with MD5 and renders the 16-byte digest as a base-36 string of its absolute signed
 * value.
 */
package app.hash;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.util.ErrorReporter;

public class Md5KeyHasher implements KeyHasher {
    private byte[] md5Digest(byte[] src) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(src);
            return md5.digest();
        } catch (NoSuchAlgorithmException e) {
            ErrorReporter.report(e);
        }
        return null;
    }

    @Override
    public String hash(String key) {
        // getBytes uses the platform default charset, so non-ASCII keys can hash differently under
        // different charsets.
        byte[] bs = md5Digest(key.getBytes());
        BigInteger b = new BigInteger(bs);
        return b.abs().toString(36);
    }
}
