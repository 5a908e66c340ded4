package app.signin.callback;

import android.os.IInterface;

import com.google.android.gms.signin.internal.zak;

/**
 * Binder interface whose single callback takes the zak response forwarded by SignInCallbackStub.
 */
public interface SignInCallbacks extends IInterface {
    void deliverResolveAccount(zak signInResponse);

}
