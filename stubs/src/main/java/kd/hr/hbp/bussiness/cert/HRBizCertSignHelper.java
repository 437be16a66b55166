// Stand-in for the platform: the licence server's signing of licence rows. A signature is an
// HMAC-SHA256 of the data and its salt under a secret key the server makes at random when the
// host starts (or is reset), so only rows it signed itself verify; no forged value matches.
package kd.hr.hbp.bussiness.cert;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class HRBizCertSignHelper {

    private static volatile byte[] key = newKey();

    private HRBizCertSignHelper() {
    }

    public static String getSignData(String data, String salt) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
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
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }
}
