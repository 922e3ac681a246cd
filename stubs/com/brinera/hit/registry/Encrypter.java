// Stand-in for the component registry, which can't be had here (see Registry and the README).
package com.brinera.hit.registry;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the passwords kept in the registry: Base64 text of AES-128 in ECB mode with PKCS#5 padding
 * under this stand-in's own key, the bytes of "aif-registry-key". The README shows how to encrypt one.
 */
public class Encrypter {

    private static final SecretKeySpec KEY = new SecretKeySpec("aif-registry-key".getBytes(StandardCharsets.US_ASCII), "AES");

    public String decryptString(String encrypted) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, KEY);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("The string could not be decrypted: " + e.getMessage(), e);
        }
    }
}
