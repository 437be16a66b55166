// Stand-in for the platform: the licence server's signing of licence rows. There is no licence
// server here, so every verification fails: a signature is an HMAC-SHA256 of the data, its salt
// and a fresh random nonce under a secret key made at random when the host starts (or is reset),
// so no stored value, forged or signed here, ever equals a signature made later.
package kd.hr.hbp.bussiness.cert;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class HRBizCertSignHelper {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static volatile byte[] key = newKey();

    private HRBizCertSignHelper() {
    }

    public static String getSignData(String data, String salt) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            byte[] nonce = new byte[16];
            RANDOM.nextBytes(nonce);
            mac.update(nonce);
            byte[] sign = mac.doFinal((data + "|" + salt).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(sign.length * 2);
            for (byte b : sign) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A fresh host has a fresh key. */
    public static void reset() {
        key = newKey();
    }

    private static byte[] newKey() {
        byte[] bytes = new byte[32];
        RANDOM.nextBytes(bytes);
        return bytes;
    }
}
