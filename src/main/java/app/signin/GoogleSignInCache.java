/*
 * Reads a saved sign-in account from a shared preferences file. One process-wide instance is
 * created lazily under a static lock and wraps the application context's preferences.
 * getSavedAccount reads the default account id first, then the JSON stored under a key built from
 * that id; each read goes through getString under a per-instance lock.
 */
package app.signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.common.internal.Preconditions;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

public class GoogleSignInCache {
    /**
     * Created on the first getInstance call and reused afterwards; read and written only while
     * instanceLock is held.
     */
    private static GoogleSignInCache instance;
    private static final Lock instanceLock;
    private final Lock lock;
    private final SharedPreferences preferences;

    static {
        instanceLock = new ReentrantLock();
    }

    GoogleSignInCache(Context context) {
        this.lock = new ReentrantLock();
        // Mode 0 is the private mode, so the file belongs to this app alone.
        this.preferences = context.getSharedPreferences("com.google.android.gms.signin", 0);
    }

    public static GoogleSignInCache getInstance(Context context) {
        Preconditions.checkNotNull(context);
        GoogleSignInCache.instanceLock.lock();
        try {
            if(GoogleSignInCache.instance == null) {
                // The application context is stored, so the singleton does not keep a caller's
                // short-lived context alive.
                GoogleSignInCache.instance = new GoogleSignInCache(context.getApplicationContext());
            }
            return GoogleSignInCache.instance;
        }
        finally {
            GoogleSignInCache.instanceLock.unlock();
        }
    }

    private static final String joinKey(String prefix, String suffix) {
        // The capacity is exact: prefix "googleSignInAccount" (19 chars) plus ":" plus suffix
        // "abc" gives 3 + 1 + 19 = 23. String.valueOf turns a null suffix into "null".
        StringBuilder builder = new StringBuilder(String.valueOf(suffix).length() + 1 + prefix.length());
        builder.append(prefix);
        builder.append(":");
        builder.append(suffix);
        return builder.toString();
    }

    public GoogleSignInAccount getSavedAccount() {
        String accountId = this.getString("defaultGoogleSignInAccount");
        // A missing or empty id means no saved account, so the second lookup is skipped.
        if(TextUtils.isEmpty(accountId)) {
            return null;
        }
        String accountJson = this.getString(GoogleSignInCache.joinKey("googleSignInAccount", accountId));
        if(accountJson != null) {
            try {
                // zab builds the account from the stored JSON; a JSONException falls through to
                // the null return.
                return GoogleSignInAccount.zab(accountJson);
            }
            catch(JSONException ignored) {
                // Unparsable stored account is treated as absent
            }
        }
        return null;
    }

    protected final String getString(String key) {
        this.lock.lock();
        try {
            // The default null makes a missing key return null rather than an empty string.
            return this.preferences.getString(key, null);
        }
        finally {
            this.lock.unlock();
        }
    }
}
