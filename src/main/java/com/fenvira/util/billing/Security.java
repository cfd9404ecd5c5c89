/*
 * Verifies purchase data against a signature using the app's RSA public key. verifyPurchase
 * rejects empty input, then builds the key with generatePublicKey, which turns decoding errors
 * into IOException. verify then checks the signature and turns its own errors into false.
 */
package com.fenvira.util.billing;

import android.text.TextUtils;
import android.util.Base64;

import com.fenvira.util.NLog;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the signature of a purchase against the app's public key.
 */
public class Security {
    private static final String TAG = "Security";

    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * True only when signature is the Base64 SHA1withRSA signature of signedData under the
     * Base64 X.509 public key. An empty argument gives false; a key that can't be decoded or read
     * throws IOException.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature)
            throws IOException {
        // TextUtils.isEmpty treats null and empty alike, so a missing value fails before the key
        // is parsed.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            NLog.w(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        PublicKey key = generatePublicKey(base64PublicKey);
        return verify(key, signedData, signature);
    }

    private static PublicKey generatePublicKey(String encodedPublicKey) throws IOException {
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, which is caught
            // below together with InvalidKeySpecException.
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // Keeps the cause, while the key-spec branch below passes on only its text.
            throw new IOException(e);
        } catch (InvalidKeySpecException | IllegalArgumentException e) {
            throw new IOException("Invalid key specification: " + e);
        }
    }

    private static boolean verify(PublicKey publicKey, String signedData, String signature) {
        try {
            // A malformed signature gives false here instead of an exception, unlike a malformed
            // key.
            byte[] signatureBytes = Base64.decode(signature, Base64.DEFAULT);
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(publicKey);
            // Encoded with the platform default charset, UTF-8 on Android, so signedData must be
            // exactly the text that was signed.
            verifier.update(signedData.getBytes());
            return verifier.verify(signatureBytes);
        } catch (IllegalArgumentException | NoSuchAlgorithmException | InvalidKeyException | SignatureException e) {
            NLog.w(TAG, "Signature verification failed: " + e);
            return false;
        }
    }
}
