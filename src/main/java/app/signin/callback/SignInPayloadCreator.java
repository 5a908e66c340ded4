/*
 * Rebuilds a zag from a safe-parcel. It reads the object header to find where the object ends,
 * then reads fields until that point: field 1 as a string list, field 2 as a string, and any other
 * id is skipped. A field that is missing stays null. ensureAtEnd then checks that reading stopped
 * exactly at the end.
 */
package app.signin.callback;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.signin.internal.zag;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class SignInPayloadCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		int end = SafeParcelReader.validateObjectHeader(parcel);
		ArrayList arrayList = null;
		String str = null;
		while (parcel.dataPosition() < end) {
			int header = SafeParcelReader.readHeader(parcel);
			switch (SafeParcelReader.getFieldId(header)) {
				case 1: {
					arrayList = SafeParcelReader.createStringList(parcel, header);
					break;
				}
				case 2: {
					str = SafeParcelReader.createString(parcel, header);
					break;
				}
				default: {
					// Skipping unknown ids lets parcels that carry extra fields still be read.
					SafeParcelReader.skipUnknownField(parcel, header);
				}
			}
		}
		SafeParcelReader.ensureAtEnd(parcel, end);
		return new zag(arrayList, str);
	}

	@Override
	public final Object[] newArray(int size) {
		// Needed for typed arrays of zag when lists of them are unparceled.
		return new zag[size];
	}
}
