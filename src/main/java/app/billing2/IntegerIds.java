/*
 * Holds four int constants, each assigned once in the static initializer.
 */
package app.billing2;

public abstract class IntegerIds {

    public static final int integerIdFirst;
    public static final int integerIdSecond;
    public static final int integerIdThird;
    public static final int integerIdFourth;

    static {
        integerIdFirst = 0x7f100000;
        integerIdSecond = 0x7f100001;
        integerIdThird = 0x7f100003;
        integerIdFourth = 0x7f100004;
    }
}
