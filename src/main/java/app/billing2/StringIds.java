package app.billing2;

public abstract class StringIds {

    public static final int stringIdFirst;
    public static final int stringIdSecond;
    public static final int stringIdThird;

    static {
        stringIdFirst = 0x7f0e0000;
        stringIdSecond = 0x7f0e0008;
        stringIdThird = 0x7f0e000d;
    }
}
