/*
 * Encrypts and decrypts short strings with PBEWithMD5AndDES and carries the ciphertext as Base64
 * text. Every call derives a key from PBE_PASSWORD_CHARS with 20 iterations. The WithDeviceId pair
 * uses the device's ANDROID_ID bytes as salt, so decryption needs the same ANDROID_ID that
 * encryption used. encrypt uses a fixed salt instead. Null input returns null, and any failure is
 * rethrown as a RuntimeException.
 */
package com.evrinex.helpers.intentaccessor;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public final class CipherUtil {

    /**
     * Password for every key derivation here; the same characters must be used to decrypt what was
     * encrypted.
     */
    public static final char[] PBE_PASSWORD_CHARS = "PBE_PASSWORD_PLACEHOLDER".toCharArray();

    public static String encryptWithDeviceId(Context context, String privateString) {
        if (privateString == null) {
            return null;
        } else {
            try {
                byte data[] = privateString != null ? privateString.getBytes("utf-8") : new byte[0];
                // ANDROID_ID is read on every call and serves as the salt, so its bytes must match
                // between encryption and decryption.
                byte deviceId[] = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID).getBytes("utf-8");
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
                SecretKey key = keyFactory.generateSecret(new PBEKeySpec(PBE_PASSWORD_CHARS));
                Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
                pbeCipher.init(Cipher.ENCRYPT_MODE, key, new PBEParameterSpec(deviceId, 20));
                // NO_WRAP keeps the output on one line; decryptWithDeviceId decodes with DEFAULT,
                // which also accepts that form.
                return new String(Base64.encode(pbeCipher.doFinal(data), Base64.NO_WRAP), "utf-8");
            } catch (Exception e) {
                // Checked crypto and encoding exceptions are wrapped, so callers see an unchecked
                // exception rather than a null result.
                throw new RuntimeException(e);
            }
        }
    }

    public static String encrypt(String privateString) {
        if (privateString == null) {
            return null;
        } else {
            try {
                byte data[] = privateString != null ? privateString.getBytes("utf-8") : new byte[0];
                // The salt is a fixed string rather than the device id, so the output depends only
                // on the input and the password, not the device.
                byte deviceId[] = "ANDROID".getBytes("utf-8");
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
                SecretKey key = keyFactory.generateSecret(new PBEKeySpec(PBE_PASSWORD_CHARS));
                Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
                pbeCipher.init(Cipher.ENCRYPT_MODE, key, new PBEParameterSpec(deviceId, 20));
                return new String(Base64.encode(pbeCipher.doFinal(data), Base64.NO_WRAP), "utf-8");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static String decryptWithDeviceId(Context context, String text) {
        if (text == null) {
            return null;
        } else {
            try {
                byte data[] = text != null ? Base64.decode(text, Base64.DEFAULT) : new byte[0];
                byte deviceId[] = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID).getBytes("utf-8");
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
                SecretKey key = keyFactory.generateSecret(new PBEKeySpec(PBE_PASSWORD_CHARS));
                Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
                pbeCipher.init(Cipher.DECRYPT_MODE, key, new PBEParameterSpec(deviceId, 20));
                // Decrypting with a different ANDROID_ID or altered text usually fails the padding
                // check, which is rethrown as a RuntimeException.
                return new String(pbeCipher.doFinal(data), "utf-8");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

}
