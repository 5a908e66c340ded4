/*
 * Rebuilds a MethodInvocation from a SafeParcel-encoded Parcel, reading tagged fields until the
 * end position given by the object header. Field ids 1 to 3, 8 and 9 carry ints, ids 4 and 5
 * longs, and ids 6 and 7 strings; other ids are skipped. Because the creator uses the raw
 * Parcelable.Creator type, callers get back Object values that they must cast.
 */
package app.connect;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.MethodInvocation;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Creates a MethodInvocation from a parcel.
 */
public final class MethodInvocationCreator implements Parcelable.Creator {
  public MethodInvocationCreator() {
  }

  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    long secondLong = 0L;
    long firstLong = 0L;
    int thirdInt = 0;
    int secondInt = 0;
    int firstInt = 0;
    int fourthInt = 0;
    // Field 9 defaults to -1 rather than 0 when the parcel omits it.
    int fifthInt = -1;
    String secondString = null;
    String firstString = null;
    // Scratch holder shared by the two string cases before each value is assigned to its own
    // variable.
    String value;
    while(parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      switch(SafeParcelReader.getFieldId(header)) {
      case 1:
        firstInt = SafeParcelReader.readInt(parcel, header);
        break;
      case 2:
        secondInt = SafeParcelReader.readInt(parcel, header);
        break;
      case 3:
        thirdInt = SafeParcelReader.readInt(parcel, header);
        break;
      case 4:
        firstLong = SafeParcelReader.readLong(parcel, header);
        break;
      case 5:
        secondLong = SafeParcelReader.readLong(parcel, header);
        break;
      case 6:
        value = SafeParcelReader.createString(parcel, header);
        firstString = value;
        break;
      case 7:
        value = SafeParcelReader.createString(parcel, header);
        secondString = value;
        break;
      case 8:
        fourthInt = SafeParcelReader.readInt(parcel, header);
        break;
      case 9:
        fifthInt = SafeParcelReader.readInt(parcel, header);
        break;
      default:
        SafeParcelReader.skipUnknownField(parcel, header);
      }
    }

    // Rejects a parcel whose read position does not land exactly on end.
    SafeParcelReader.ensureAtEnd(parcel, end);
    // The arguments follow field-id order, ids 1 through 9.
    return new MethodInvocation(firstInt, secondInt, thirdInt, firstLong, secondLong, firstString, secondString, fourthInt, fifthInt);
  }

  @Override
  public final Object[] newArray(int size) {
    return new MethodInvocation[size];
  }
}
