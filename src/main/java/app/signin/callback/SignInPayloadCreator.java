package app.signin.callback;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.signin.internal.zag;

import safeparcel.ParcelReader;

import java.util.ArrayList;

/**
 * Builds zag from tagged fields: id 1 is a string list and id 2 is a string.
 */
public final class SignInPayloadCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		int end = ParcelReader.validateObjectHeader(parcel);
		ArrayList arrayList = null;
		String str = null;
		// Fields may come in any order or be missing, and missing ones stay null. Unknown ids are
		// skipped, so extra fields do not break decoding.
		while (parcel.dataPosition() < end) {
			int header = ParcelReader.readHeader(parcel);
			switch (ParcelReader.getFieldId(header)) {
				case 1: {
					arrayList = ParcelReader.createStringList(parcel, header);
					break;
				}
				case 2: {
					str = ParcelReader.createString(parcel, header);
					break;
				}
				default: {
					ParcelReader.skipUnknownField(parcel, header);
				}
			}
		}
		ParcelReader.ensureAtEnd(parcel, end);
		return new zag(arrayList, str);
	}

	@Override
	public final Object[] newArray(int size) {
		return new zag[size];
	}
}
