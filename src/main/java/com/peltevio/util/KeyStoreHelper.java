/*
 * Protects key bytes handed in as Base64 by encrypting them with an RSA key pair held in the
 * Android Keystore, and stores only the encrypted form, Base64-encoded, in a private preferences
 * file. The private key never leaves the keystore, and getStoredKey decrypts the stored value back
 * to the original bytes. The expected order is: construct the helper, which loads the keystore;
 * check hasStoredKey and call initialize if it returns false; call storeKey at least once; then
 * call getStoredKey. storeKey and getStoredKey must use the same transformation that the key was
 * generated for.
 */
package com.peltevio.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

class KeyStoreHelper {

    /**
     * KEY_ALIAS names the keystore entry, while ENCRYPTION_KEY is the preferences key under which
     * the encrypted bytes are kept.
     */
    private static final String KEY_ALIAS = "cake_key";
    private static final String ENCRYPTION_KEY = "encryption_key";

    private SharedPreferences prefs;
    private KeyStore keyStore;
    private Context context;

    KeyStoreHelper(Context context) throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
        this.context = context;
        keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The Android Keystore has no file or password, but it still must be loaded, with null,
        // before aliases or entries can be read.
        keyStore.load(null);
        prefs = context.getSharedPreferences("CakeMixFile", Context.MODE_PRIVATE);
    }

    boolean hasStoredKey() throws KeyStoreException {
        // Checks only the keystore entry, not whether storeKey has saved a value. A key pair can
        // exist while the preference is still empty.
        return keyStore.containsAlias(KEY_ALIAS);
    }

    /**
     * Call this only when hasStoredKey() is false. storeKey and getStoredKey expect an entry under
     * KEY_ALIAS.
     */
    void initialize() throws NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmParameterException {
        // Binding the generator to the "AndroidKeyStore" provider makes generateKeyPair save the
        // pair inside the keystore under the alias from the spec.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On M and later, the key is usable only with the paddings declared here. PKCS1 must
            // stay in step with "RSA/ECB/PKCS1Padding" in storeKey and getStoredKey.
            KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT)
                    .setDigests(KeyProperties.DIGEST_SHA512)
                    .setCertificateSerialNumber(BigInteger.ONE)
                    .setUserAuthenticationRequired(false)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .build();
            generator.initialize(spec);
        } else {
            // The else branch covers API levels before M, which use the older
            // KeyPairGeneratorSpec. Its self-signed certificate is valid from now until 3000 years
            // later.
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            end.add(Calendar.YEAR, 3000);
            KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                    .setAlias(KEY_ALIAS)
                    .setSubject(new X500Principal("CN=Sample, O=Sample Labs"))
                    .setSerialNumber(BigInteger.ONE)
                    .setStartDate(start.getTime())
                    .setEndDate(end.getTime())
                    .build();
            generator.initialize(spec);
        }
        // The returned pair is discarded, because the keystore entry it creates is what storeKey
        // and getStoredKey look up.
        generator.generateKeyPair();
    }

    void storeKey(String base64Key) throws NoSuchAlgorithmException, UnrecoverableEntryException, KeyStoreException, NoSuchPaddingException, InvalidKeyException, IOException {
        // The null argument means no protection parameter is used. If initialize has not run,
        // getEntry returns null and the next line fails.
        KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)keyStore.getEntry(KEY_ALIAS, null);
        RSAPublicKey publicKey = (RSAPublicKey) privateKeyEntry.getCertificate().getPublicKey();
        // RSA with PKCS1 padding encrypts in a single block, so the decoded key can be at most the
        // modulus size minus 11 bytes, for example 245 bytes for a 2048-bit key.
        Cipher input = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        input.init(Cipher.ENCRYPT_MODE, publicKey);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, input);
        cipherOutputStream.write(Base64.decode(base64Key, Base64.DEFAULT));
        // close() runs the cipher's final step. Reading the buffer before closing would give no
        // ciphertext.
        cipherOutputStream.close();
        byte [] vals = outputStream.toByteArray();
        // commit writes synchronously, and its success flag is not checked. Base64.DEFAULT adds
        // line breaks, which the DEFAULT decode in getStoredKey accepts.
        prefs.edit().putString(ENCRYPTION_KEY, Base64.encodeToString(vals, Base64.DEFAULT)).commit();
    }

    byte[] getStoredKey() throws NoSuchAlgorithmException, UnrecoverableEntryException, KeyStoreException, NoSuchPaddingException, InvalidKeyException, IOException {
        KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)keyStore.getEntry(KEY_ALIAS, null);
        Cipher output = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        output.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());

        // storeKey must have run first, because otherwise this string is null and there is nothing
        // to decode.
        String stringEncryptionKey = prefs.getString(ENCRYPTION_KEY, null);
        byte [] encryptionKey = Base64.decode(stringEncryptionKey, Base64.DEFAULT);

        CipherInputStream cipherInputStream = new CipherInputStream(new ByteArrayInputStream(encryptionKey), output);
        ArrayList<Byte> values = new ArrayList<Byte>();
        int nextByte;
        // CipherInputStream decrypts as it reads and finishes the cipher when the input runs out.
        // The bytes are collected into a list first because the plaintext length is not known in
        // advance.
        while ((nextByte = cipherInputStream.read()) != -1) {
            values.add((byte)nextByte);
        }

        byte[] bytes = new byte[values.size()];
        for(int i = 0; i < bytes.length; i++) {
            bytes[i] = values.get(i).byteValue();
        }
        return bytes;
    }
}
