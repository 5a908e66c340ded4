/*
 * Receives Binder transactions under the sign-in callbacks descriptor and picks the branch by
 * transaction code. Codes 3, 4, 6, 7, 8 and 9 each read their parcelables and then call zac.zab on
 * the parcel. Only code 8 passes its result on, to deliverResolveAccount; the other codes read
 * their values and drop them. Unknown codes return false and no reply is written. For known codes
 * a no-exception marker is written to the reply.
 */
package app.signin.callback;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.signin.internal.zaa;
import com.google.android.gms.signin.internal.zag;
import com.google.android.gms.signin.internal.zak;

import com.google.android.gms.internal.base.zab;
import com.google.android.gms.internal.base.zac;

public abstract class SignInCallbackStub extends zab implements SignInCallbacks {
	public SignInCallbackStub() {
		// The descriptor must match the remote side's interface name, or transactions are not
		// accepted as this interface.
		super("com.google.android.gms.signin.internal.ISignInCallbacks");
	}

	@Override
	protected final boolean zaa(int code, Parcel parcel, Parcel reply, int flags) {
		switch (code) {
			case 3: {
				ConnectionResult connectionResult = (ConnectionResult) zac.zaa(parcel, ConnectionResult.CREATOR);
				zaa authAccountResult = (zaa) zac.zaa(parcel, zaa.CREATOR);
				zac.zab(parcel);
				break;
			}
			case 4: {
				Status status = (Status) zac.zaa(parcel, Status.CREATOR);
				zac.zab(parcel);
				break;
			}
			case 6: {
				Status status2 = (Status) zac.zaa(parcel, Status.CREATOR);
				zac.zab(parcel);
				break;
			}
			case 7: {
				Status status3 = (Status) zac.zaa(parcel, Status.CREATOR);
				GoogleSignInAccount account = (GoogleSignInAccount) zac.zaa(parcel, GoogleSignInAccount.CREATOR);
				zac.zab(parcel);
				break;
			}
			case 8: {
				zak signInResponse = (zak) zac.zaa(parcel, zak.CREATOR);
				zac.zab(parcel);
				// The only branch that forwards its value, and it does so after the parcel has
				// been read.
				deliverResolveAccount(signInResponse);
				break;
			}
			case 9: {
				zag payload = (zag) zac.zaa(parcel, zag.CREATOR);
				zac.zab(parcel);
				break;
			}
			default:
				return false;
		}
		// Written only after a handled code, so the caller sees a normal return.
		reply.writeNoException();
		return true;
	}

}
