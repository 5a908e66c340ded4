package app.connect;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.RootTelemetryConfiguration;

import app.parcel.ParcelReader;

/**
 * Creator implementation for RootTelemetryConfiguration
 */
public final class RootTelemetryConfigCreator implements Parcelable.Creator {
  public RootTelemetryConfigCreator() {
  }

  /**
   * Ids 1 to 5 are int, flag, flag, int, int. The constructor takes them in id order, so firstFlag
   * is field 2 and secondInt is field 4. Unknown ids are skipped.
   */
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = ParcelReader.readObjectHeader(parcel);
    int firstInt = 0;
    int thirdInt = 0;
    int secondInt = 0;
    boolean secondFlag = false;
    boolean firstFlag = false;
    while(parcel.dataPosition() < end) {
      int header = ParcelReader.readHeader(parcel);
      switch(ParcelReader.getFieldId(header)) {
      case 1:
        firstInt = ParcelReader.readInt(parcel, header);
        break;
      case 2:
        firstFlag = ParcelReader.readBoolean(parcel, header);
        break;
      case 3:
        secondFlag = ParcelReader.readBoolean(parcel, header);
        break;
      case 4:
        secondInt = ParcelReader.readInt(parcel, header);
        break;
      case 5:
        thirdInt = ParcelReader.readInt(parcel, header);
        break;
      default:
        ParcelReader.skipUnknownField(parcel, header);
      }
    }

    // Ensures the loop consumed exactly up to end.
    ParcelReader.ensureAtEnd(parcel, end);
    return new RootTelemetryConfiguration(firstInt, firstFlag, secondFlag, secondInt, thirdInt);
  }

  @Override
  public final Object[] newArray(int size) {
    return new RootTelemetryConfiguration[size];
  }
}
