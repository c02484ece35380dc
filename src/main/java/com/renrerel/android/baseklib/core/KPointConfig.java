package com.renrerel.android.baseklib.core;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.renrerel.android.baseklib.pojos.DomainPreferences;
import com.renrerel.android.baseklib.pojos.User;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * KPointConfig holds the configuration of the app at KPoint: the domain and the way to reach it, the app's
 * credentials, the signed in user and the preferences of the domain. It is passed between components in intents
 * (the application context is not parcelled: the receiver sets its own).
 */
public class KPointConfig implements Parcelable {
    /** TAG **/
    private static final String TAG = KPointConfig.class.getName();
    /** default scheme to reach the domain **/
    private static final String DEFAULT_HTTP_MODE = "https";
    /** cipher used by encrypt / decrypt **/
    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    /** length of the random IV put in front of the cipher text **/
    private static final int IV_LENGTH = 16;

    /**
     * Not parcelled: it is null after unparcelling until setApplicationContext is called, and
     * getAndroidDeviceId and preference access need it.
     */
    private Context applicationContext;
    private User user;
    private String kPointDomain;
    private String kPointAppId;
    private String kPointAppSecret;
    private String appName;
    private String appVersion;
    private int appLogo;
    private String httpMode;
    private DomainPreferences kPointDomainPreferences;

    /**
     * A new config starts with an empty user, "https" and empty domain preferences; the domain, id
     * and secret stay null.
     */
    public KPointConfig() {
        user = new User();
        httpMode = DEFAULT_HTTP_MODE;
        kPointDomainPreferences = new DomainPreferences();
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a change must be made in
     * both places.
     */
    protected KPointConfig(Parcel in) {
        user = in.readParcelable(User.class.getClassLoader());
        kPointDomain = in.readString();
        kPointAppId = in.readString();
        kPointAppSecret = in.readString();
        appName = in.readString();
        appVersion = in.readString();
        appLogo = in.readInt();
        httpMode = in.readString();
        kPointDomainPreferences = in.readParcelable(DomainPreferences.class.getClassLoader());
    }

    public static final Creator<KPointConfig> CREATOR = new Creator<KPointConfig>() {
        @Override
        public KPointConfig createFromParcel(Parcel in) {
            return new KPointConfig(in);
        }

        @Override
        public KPointConfig[] newArray(int size) {
            return new KPointConfig[size];
        }
    };

    /**
     * Encrypts data with AES/CBC/PKCS5Padding. The AES key is the SHA-256 digest of the UTF-8 bytes of key.
     *
     * @param data text to encrypt
     * @param key  key string
     * @return Base64 (no line breaks) of a random 16 byte IV followed by the cipher text; null if data is null
     */
    public static String encrypt(String data, String key) {
        if (data == null) {
            return null;
        }
        try {
            // A fresh random IV on every call, so the same text and key give different output each
            // time.
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, getSecretKey(key), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));

            // Example: 20 bytes of text pad to 32 bytes of cipher text; with the IV that makes 48
            // bytes, which is 64 Base64 characters.
            byte[] result = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, result, 0, iv.length);
            System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // An unavailable algorithm or bad parameters surface as an unchecked exception.
            throw new IllegalStateException("encrypt failed", e);
        }
    }

    /**
     * Decrypts what {@link #encrypt(String, String)} made with the same key.
     *
     * @param data Base64 of IV and cipher text
     * @param key  key string
     * @return the text; null if data is null
     * @throws IllegalArgumentException if data is not Base64
     * @throws IllegalStateException    if data does not decrypt with key
     */
    public static String decrypt(String data, String key) {
        if (data == null) {
            return null;
        }
        // DEFAULT also decodes the NO_WRAP output of encrypt.
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        // At least one cipher block must follow the 16 IV bytes; shorter input cannot be valid.
        if (bytes.length <= IV_LENGTH) {
            throw new IllegalArgumentException("decrypt: data too short");
        }
        try {
            Cipher cipher = Cipher.getInstance(CIPHER);
            // The first 16 bytes are the IV that encrypt put in front.
            cipher.init(Cipher.DECRYPT_MODE, getSecretKey(key), new IvParameterSpec(bytes, 0, IV_LENGTH));
            byte[] decrypted = cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH);
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            // A wrong key usually fails the padding check and ends up here.
            throw new IllegalStateException("decrypt failed", e);
        }
    }

    private static SecretKeySpec getSecretKey(String key) throws GeneralSecurityException {
        // SHA-256 always yields 32 bytes, so the key is AES-256 whatever the length of key. key
        // must not be null.
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        return new SecretKeySpec(digest.digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
    }

    /**
     * Builds a token that a server knowing the client's secret can read.
     * <p>
     * Format: {@code clientId + ":" + encrypt(json, secret)}, where json is
     * {@code {"email":..., "displayname":..., "client_id":..., "account":..., "ts":<time in ms>}}
     * (a null value leaves its name out) and encrypt is {@link #encrypt(String, String)}: Base64 of
     * 16 byte IV + AES/CBC/PKCS5Padding cipher text, AES key = SHA-256 of the UTF-8 secret.
     *
     * @return the token, or null if the json could not be built
     */
    public String generateAccessToken(String email, String displayName, String clientId, String secret, String account) {
        JSONObject json = new JSONObject();
        try {
            json.put("email", email);
            json.put("displayname", displayName);
            json.put("client_id", clientId);
            json.put("account", account);
            // ts is read at build time, so each call gives a different token.
            json.put("ts", getTimeInMS());
        } catch (JSONException e) {
            Log.e(TAG, "generateAccessToken: ", e);
            return null;
        }
        // secret must not be null, because the key is derived from its bytes. A null clientId
        // gives the prefix "null:".
        return clientId + ":" + encrypt(json.toString(), secret);
    }

    /**
     * @return Settings.Secure.ANDROID_ID of the application context
     */
    public String getAndroidDeviceId() {
        // Needs setApplicationContext first; after unparcelling, the context is null.
        return Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public void setApplicationContext(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setAppLogo(int appLogo) {
        this.appLogo = appLogo;
    }

    public String getHttpMode() {
        return httpMode;
    }

    /**
     * @param httpMode scheme used to reach the domain ("http" or "https"); a trailing "://" is dropped
     */
    public void setHttpMode(String httpMode) {
        if (httpMode.endsWith("://")) {
            httpMode = httpMode.substring(0, httpMode.length() - 3);
        }
        this.httpMode = httpMode;
    }

    /**
     * @return httpMode + "://" + domain
     */
    public String getKPointBaseUrl() {
        // A null domain gives a URL ending in "null".
        return httpMode + "://" + kPointDomain;
    }

    public String getKPointDomain() {
        return kPointDomain;
    }

    public void setKPointDomain(String kPointDomain) {
        this.kPointDomain = kPointDomain;
    }

    public String getKPointAppId() {
        return kPointAppId;
    }

    public void setKPointAppId(String kPointAppId) {
        this.kPointAppId = kPointAppId;
    }

    public String getKPointAppSecret() {
        return kPointAppSecret;
    }

    public void setKPointAppSecret(String kPointAppSecret) {
        this.kPointAppSecret = kPointAppSecret;
    }

    public DomainPreferences getKPointDomainPreferences() {
        return kPointDomainPreferences;
    }

    public void setKPointDomainPreferences(DomainPreferences kPointDomainPreferences) {
        this.kPointDomainPreferences = kPointDomainPreferences;
    }

    /**
     * @return a url manager on this config
     */
    public KPointRESTUrlManager getKPointRESTUrlManager() {
        // A new manager on each call; it reads this config for every URL, so later changes show.
        return new KPointRESTUrlManager(this);
    }

    /**
     * @return current time in milliseconds
     */
    public long getTimeInMS() {
        return System.currentTimeMillis();
    }

    /**
     * @return value of the Authorization header for the user of the given config
     */
    public String getTokenForHeader(KPointConfig config) {
        // Reads the user of the config passed in, not the user of this one.
        return "OAuth " + config.getUser().getCabsSession();
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    //Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor; applicationContext is left out.
        dest.writeParcelable(user, flags);
        dest.writeString(kPointDomain);
        dest.writeString(kPointAppId);
        dest.writeString(kPointAppSecret);
        dest.writeString(appName);
        dest.writeString(appVersion);
        dest.writeInt(appLogo);
        dest.writeString(httpMode);
        dest.writeParcelable(kPointDomainPreferences, flags);
    }
}
