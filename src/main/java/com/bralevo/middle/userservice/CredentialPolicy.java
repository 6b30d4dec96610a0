package com.bralevo.middle.userservice;

import android.text.TextUtils;

import com.bralevo.middle.model.config.LicenseeEnvironmentConfig;
import com.bralevo.unified.utils.Logger;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Applies the licensee's credential policies before credentials are sent: the user name case
 * policy ("uppercase" / "lowercase", anything else keeps the name as typed) and the password
 * encryption policy (the name of a digest such as "MD5" or "SHA-256"; empty or "none" sends the
 * password as typed).
 */
public class CredentialPolicy {

    private static final String LOG_TAG = CredentialPolicy.class.getSimpleName();

    private static final String USERNAME_UPPERCASE = "uppercase";
    private static final String USERNAME_LOWERCASE = "lowercase";
    private static final String PASSWORD_PLAIN = "none";
    private static final String USER_HASH_ALGORITHM = "SHA-256";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public String convertUsername(String userName, LicenseeEnvironmentConfig config) {
        if (userName == null || config == null) {
            return userName;
        }
        String policy = config.getUsernameCaseSensitivityPolicy();
        if (USERNAME_UPPERCASE.equalsIgnoreCase(policy)) {
            return userName.toUpperCase(Locale.ROOT);
        } else if (USERNAME_LOWERCASE.equalsIgnoreCase(policy)) {
            return userName.toLowerCase(Locale.ROOT);
        }
        return userName;
    }

    public String convertPassword(String userName, String password, LicenseeEnvironmentConfig config) {
        if (TextUtils.isEmpty(password) || config == null) {
            return password;
        }
        String policy = config.getPasswordEncryptionPolicy();
        if (TextUtils.isEmpty(policy) || PASSWORD_PLAIN.equalsIgnoreCase(policy)) {
            return password;
        }
        try {
            return hex(MessageDigest.getInstance(policy).digest(password.getBytes(UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            Logger.e(LOG_TAG, "Unknown password encryption policy " + policy + ": password sent as typed");
            return password;
        }
    }

    /**
     * Identifies a user and password pair without holding the password: SHA-256 of the lower-case
     * user name and the password.
     */
    public String generateUserHashId(String userName, String password) {
        String name = userName == null ? "" : userName.toLowerCase(Locale.ROOT);
        try {
            MessageDigest digest = MessageDigest.getInstance(USER_HASH_ALGORITHM);
            return hex(digest.digest((name + ":" + (password == null ? "" : password)).getBytes(UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            Logger.e(e);
            return null;
        }
    }

    private static String hex(byte[] bytes) {
        return String.format("%0" + (bytes.length * 2) + "x", new BigInteger(1, bytes));
    }
}
