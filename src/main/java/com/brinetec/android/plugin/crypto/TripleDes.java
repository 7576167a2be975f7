/*
 * Encrypts and decrypts byte arrays with DESede through the JCA Cipher. Both directions share run,
 * which logs any failure's stack trace and returns null.
 */
package com.brinetec.android.plugin.crypto;

import com.brinetec.android.plugin.util.Logger;
import com.brinetec.android.plugin.util.SystemUtil;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** 3DES (DESede, ECB, PKCS5 padding) with a 24-byte key; null where the cipher fails. */
public final class TripleDes {
    private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";

    private TripleDes() {
    }

    public static byte[] encrypt(byte[] key, byte[] data) {
        return run(Cipher.ENCRYPT_MODE, key, data);
    }

    public static byte[] decrypt(byte[] key, byte[] data) {
        return run(Cipher.DECRYPT_MODE, key, data);
    }

    private static byte[] run(int mode, byte[] key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // A bad key length makes init throw, so the caller gets null instead of an exception.
            cipher.init(mode, new SecretKeySpec(key, "DESede"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            Logger.e(SystemUtil.getStackTraceString(e));
            return null;
        }
    }
}
