/*
 * Rebuilds a zab from a Parcel using ParcelReader's tagged fields: it reads the object header to
 * find the end, then reads fields until it reaches that position. Ids 1 and 4 are ints, id 2 a
 * string, id 3 a long and id 5 a boolean. Other ids go to skipUnknownField, and absent fields keep
 * 0, null or false.
 */
package app.connect;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.zab;

import app.parcel.ParcelReader;

/**
 * Creates a {@link zab} from a parcel.
 */
public final class SimpleResultCreator implements Parcelable.Creator {
	public SimpleResultCreator() {
	}

	@Override
	public final Object createFromParcel(Parcel parcel) {
		int end = ParcelReader.readObjectHeader(parcel);
		int firstInt = 0;
		String text = null;
		long longValue = 0L;
		int secondInt = 0;
		boolean flag = false;

		while (parcel.dataPosition() < end) {
			int header = ParcelReader.readHeader(parcel);
			switch (ParcelReader.getFieldId(header)) {
			case 1:
				firstInt = ParcelReader.readInt(parcel, header);
				// continue jumps back to the loop condition, which here has the same effect as
				// break.
				continue;
			case 2:
				text = ParcelReader.readString(parcel, header);
				continue;
			case 3:
				longValue = ParcelReader.readLong(parcel, header);
				continue;
			case 4:
				secondInt = ParcelReader.readInt(parcel, header);
				continue;
			case 5:
				flag = ParcelReader.readBoolean(parcel, header);
				continue;
			default:
				ParcelReader.skipUnknownField(parcel, header);
			}
		}

		// Checks the read position against end before the object is built.
		ParcelReader.ensureAtEnd(parcel, end);
		return new zab(firstInt, text, longValue, secondInt, flag);
	}

	@Override
	public final Object[] newArray(int size) {
		return new zab[size];
	}
}
