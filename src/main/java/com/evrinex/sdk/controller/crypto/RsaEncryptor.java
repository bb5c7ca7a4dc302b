/*
 * Encrypts a string with an RSA public key built from a fixed modulus and exponent and returns the
 * ciphertext as Base64. encrypt loads the key on every call, encodes the text as UTF-8 and hands
 * it to encryptBytes, which uses PKCS#1 v1.5 padding. A failed key load and a failed encryption
 * lead to different results.
 */
package com.evrinex.sdk.controller.crypto;

import android.util.Base64;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * RsaEncryptor encrypts a string using the Public RSA Key.
 */
public final class RsaEncryptor {

    /**
     * Encrypt method to encrypt data.
     * @param unencryptedString String to be encrypted.
     * @return the Base64 of the encrypted bytes, null if the key can't be loaded,
     * or the unencrypted input if the encryption fails.
     */
    public static String encrypt(final String unencryptedString) {

        String encryptedString = null;
        // The cast holds because an RSA KeyFactory builds an RSAPublicKey from an
        // RSAPublicKeySpec; a failed load gives null, which the check below turns into a null
        // result.
        final RSAPublicKey key = (RSAPublicKey) loadPublicKey();

        if (key != null) {
            // The input must not be null. PKCS#1 v1.5 padding accepts at most the key's byte
            // length minus 11 bytes, so longer UTF-8 text makes doFinal fail.
            final byte[] utf8Bytes = unencryptedString.getBytes(Charset.forName("UTF-8"));
            final byte[] encryptedBytes = encryptBytes(utf8Bytes, key);

            if (encryptedBytes != null) {
                // NO_WRAP keeps the Base64 text on one line; the output is ASCII, so the default
                // charset used by new String decodes it unchanged.
                encryptedString = new String(Base64.encode(encryptedBytes, Base64.NO_WRAP));
            } else {
                // An encryption failure returns the input as given, unlike a key-load failure,
                // which returns null.
                encryptedString = unencryptedString;
            }
        }

        return encryptedString;
    }

    /**
     * Load the RSA key to be used on encryption.
     * @return Public RSA Key object, or null if it can't be created.
     */
    private static PublicKey loadPublicKey(){

        PublicKey publicKey = null;

        try {
            final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // Both numbers are parsed in base 10; any exception from the factory or the spec is
            // caught and leaves publicKey null.
            final BigInteger modulus = new BigInteger("9912780639622131523653174114034328629928892078376217394757335443037928992162950678170151236053591975673750009127209394347182766159939653396284554694838079", 10);
            final BigInteger exponent = new BigInteger("65537", 10);
            final RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modulus, exponent);

            publicKey = keyFactory.generatePublic(keySpec);
        } catch (Exception exception) {
            exception.toString();
        }

        return publicKey;
    }

    /**
     * This method encrypts the bytes of the data with the key provided.
     * @param rawBytes data bytes to be encrypted.
     * @param key PublicKey to be used to encrypt the bytes.
     * @return encrypted bytes, or null if the encryption fails.
     */
    private static byte[] encryptBytes(final byte[] rawBytes, final PublicKey key){

        byte[] encryptedBytes = null;

        try {
            // With RSA, ECB mode encrypts one block, so the whole input goes through a single
            // doFinal call; PKCS1Padding adds random padding, so the same input gives a different
            // ciphertext each time.
            final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            encryptedBytes = cipher.doFinal(rawBytes);
        } catch (Exception exception) {
            exception.toString();
        }

        return encryptedBytes;
    }
}
