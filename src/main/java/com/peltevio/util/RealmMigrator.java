package com.peltevio.util;

import android.content.Context;
import android.util.Base64;

import com.peltevio.pojo.User;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import app.logging.ErrorLogger;

/**
 * Moves the default Realm into an encrypted file named CakeEnc, then deletes the unencrypted files
 * that older installs left behind.
 */
public class RealmMigrator {

    /**
     * At most one move runs. A key already in the keystore is used first, and a new random key is
     * made for a signed-in user only when none is stored. With no stored key and a null user,
     * nothing changes.
     */
    public static void migrateRealm(Context context, User user) {
        RealmConfiguration config = Realm.getDefaultConfiguration();
        File f = new File(config.getPath());
        byte[] key = loadStoredKey(context);
        // Once the default file is already named CakeEnc, only the leftover unencrypted files need
        // removing.
        if (!f.getName().equals("CakeEnc")) {
            if (key != null) {
                RealmConfiguration keyConf = openEncryptedRealm(key);
                moveRealmFile(key, config, keyConf);
            } else if (user != null) {
                key = loadOrCreateKey(context, user);
                RealmConfiguration keyConf = openEncryptedRealm(key);
                moveRealmFile(key, config, keyConf);
            }
        } else {
            deleteLegacyFiles();
        }
    }

    /**
     * The copy happens only when the old file exists and the encrypted one does not, so running
     * again never overwrites encrypted data. The default configuration is switched in every case.
     */
    private static void moveRealmFile(byte[] key, RealmConfiguration oldConfig, RealmConfiguration config) {
        File oldFile = new File(oldConfig.getPath());
        File newFile = new File(config.getPath());
        if (oldFile.exists() && !newFile.exists()) {
            Realm oldRealm = Realm.getInstance(oldConfig);
            // The encrypted copy must be written before the old file is closed and deleted;
            // deleting first would lose the data.
            oldRealm.writeEncryptedCopyTo(newFile, key);
            oldRealm.close();
            oldFile.delete();
        }
        Realm.removeDefaultConfiguration();
        Realm.setDefaultConfiguration(config);
        deleteLegacyFiles();
    }

    /**
     * SHA-512 gives 64 bytes, which encode to 88 Base64 characters plus the line breaks that
     * DEFAULT inserts.
     */
    private static String sha512Base64(String id) throws UnsupportedEncodingException {
        MessageDigest md = null;
        byte[] digest = null;
        try {
            md = MessageDigest.getInstance("SHA-512");
            md.update(id.getBytes("UTF-8"));
            digest = md.digest();
        } catch (NoSuchAlgorithmException e) {
            ErrorLogger.logException(e);
        }
        return Base64.encodeToString(digest, Base64.DEFAULT);
    }

    private static byte[] loadStoredKey(Context context) {
        byte[] key = null;
        try {
            KeyStoreHelper helper = new KeyStoreHelper(context);
            if (helper.hasStoredKey()) {
                key = helper.getStoredKey();
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return key;
    }

    /**
     * Any failure is logged and null is returned. An existing stored key always wins over making
     * a new one.
     */
    private static byte[] loadOrCreateKey(Context context, User user) {
        byte[] key = null;
        // The key source is random, so nothing known about the user can rebuild the key; the
        // stored key is what opens the file afterwards.
        byte[] seed = new byte[64];
        new SecureRandom().nextBytes(seed);
        String id = Base64.encodeToString(seed, Base64.NO_WRAP);
        try {
            KeyStoreHelper helper = new KeyStoreHelper(context);
            if (helper.hasStoredKey()) {
                key = helper.getStoredKey();
            } else {
                helper.initialize();
                helper.storeKey(sha512Base64(id));
                key = helper.getStoredKey();
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return key;
    }

    /**
     * This also replaces the default configuration, so later default instances open the encrypted
     * file. Schema version 7 must match the last step in TabRealmMigration, which goes from 6 to
     * 7.
     */
    private static RealmConfiguration openEncryptedRealm(byte[] key) {
        RealmConfiguration mRealmConfig = new RealmConfiguration.Builder()
                .name("CakeEnc")
                .schemaVersion(7L)
                .encryptionKey(key)
                .migration(new TabRealmMigration())
                .build();
        Realm.removeDefaultConfiguration();
        Realm.setDefaultConfiguration(mRealmConfig);
        return mRealmConfig;
    }

    // Removes the unencrypted realm files left from older versions
    private static void deleteLegacyFiles() {
        File localFile = new File("data/user/0/com.peltevio/files/Cake");
        File defaultFile = new File("data/user/0/com.peltevio/files/default.realm");
        File defaultFileM = new File("data/user/0/com.peltevio/files/default.realm.management");
        File defaultFileL = new File("data/user/0/com.peltevio/files/default.realm.lock");
        if (localFile.exists()) {
            localFile.delete();
        }
        if (defaultFile.exists()) {
            defaultFile.delete();
        }
        if (defaultFileM.exists()) {
            defaultFileM.delete();
        }
        if (defaultFileL.exists()) {
            defaultFileL.delete();
        }
    }
}
