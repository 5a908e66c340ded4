/*
 * Rebuilds a RootTelemetryConfiguration from a SafeParcel-encoded Parcel, reading tagged fields
 * until the end position taken from the object header. Ids 1, 4 and 5 are ints and ids 2 and 3 are
 * booleans. Other ids are skipped, and absent fields stay 0 or false.
 */
package app.connect;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.RootTelemetryConfiguration;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Creator implementation for RootTelemetryConfiguration
 */
public final class RootTelemetryConfigCreator implements Parcelable.Creator {
  public RootTelemetryConfigCreator() {
  }

  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    int firstInt = 0;
    int thirdInt = 0;
    int secondInt = 0;
    boolean secondFlag = false;
    boolean firstFlag = false;
    while(parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      switch(SafeParcelReader.getFieldId(header)) {
      case 1:
        firstInt = SafeParcelReader.readInt(parcel, header);
        break;
      case 2:
        firstFlag = SafeParcelReader.readBoolean(parcel, header);
        break;
      case 3:
        secondFlag = SafeParcelReader.readBoolean(parcel, header);
        break;
      case 4:
        secondInt = SafeParcelReader.readInt(parcel, header);
        break;
      case 5:
        thirdInt = SafeParcelReader.readInt(parcel, header);
        break;
      default:
        SafeParcelReader.skipUnknownField(parcel, header);
      }
    }

    // Fails when the read position does not stop exactly at end.
    SafeParcelReader.ensureAtEnd(parcel, end);
    // The arguments follow field-id order: 1, 2, 3, 4, 5.
    return new RootTelemetryConfiguration(firstInt, firstFlag, secondFlag, secondInt, thirdInt);
  }

  @Override
  public final Object[] newArray(int size) {
    return new RootTelemetryConfiguration[size];
  }
}
