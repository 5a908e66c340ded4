package app.signin.callback;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.signin.internal.zaa;
import com.google.android.gms.signin.internal.zag;
import com.google.android.gms.signin.internal.zak;

import ipc.ParcelHelper;
import ipc.ServiceStub;

/**
 * Binder receiver for sign-in callbacks. Transaction code 8 is passed to deliverResolveAccount,
 * which subclasses supply.
 */
public abstract class SignInCallbackStub extends ServiceStub implements SignInCallbacks {
	public SignInCallbackStub() {
		super("com.google.android.gms.signin.internal.ISignInCallbacks");
	}

	/**
	 * A Parcel is a flat sequence, so each case reads its arguments in the order the sender wrote
	 * them. Handled codes write an empty no-exception reply and return true. Any other code
	 * returns false and leaves the reply untouched.
	 */
	@Override
	protected final boolean dispatchTransaction(int code, Parcel parcel, Parcel reply, int flags) {
		switch (code) {
			case 3: {
				ConnectionResult connectionResult = (ConnectionResult) ParcelHelper.createParcelable(parcel, ConnectionResult.CREATOR);
				zaa authAccountResult = (zaa) ParcelHelper.createParcelable(parcel, zaa.CREATOR);
				ParcelHelper.enforceNoDataAvail(parcel);
				break;
			}
			case 4: {
				Status status = (Status) ParcelHelper.createParcelable(parcel, Status.CREATOR);
				ParcelHelper.enforceNoDataAvail(parcel);
				break;
			}
			case 6: {
				Status status2 = (Status) ParcelHelper.createParcelable(parcel, Status.CREATOR);
				ParcelHelper.enforceNoDataAvail(parcel);
				break;
			}
			case 7: {
				Status status3 = (Status) ParcelHelper.createParcelable(parcel, Status.CREATOR);
				GoogleSignInAccount account = (GoogleSignInAccount) ParcelHelper.createParcelable(parcel, GoogleSignInAccount.CREATOR);
				ParcelHelper.enforceNoDataAvail(parcel);
				break;
			}
			case 8: {
				// The trailing-data check runs before the callback, so the callback only sees a
				// response from a parcel that passed it.
				zak signInResponse = (zak) ParcelHelper.createParcelable(parcel, zak.CREATOR);
				ParcelHelper.enforceNoDataAvail(parcel);
				deliverResolveAccount(signInResponse);
				break;
			}
			case 9: {
				zag payload = (zag) ParcelHelper.createParcelable(parcel, zag.CREATOR);
				ParcelHelper.enforceNoDataAvail(parcel);
				break;
			}
			default:
				return false;
		}
		reply.writeNoException();
		return true;
	}

}
