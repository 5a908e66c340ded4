/*
 * Holds fixed tables of 32-bit ids as public static int arrays, plus int constants that name
 * single positions inside those arrays. A caller picks an array, then reads one element with the
 * matching constant, for example ATTRS_4[ATTRS_4_INDEX_22]. Each constant's value equals the
 * number after INDEX in its name, so ATTRS_69_INDEX_65 is 0x41, which is 65. The constants are
 * compile-time constants, so Java copies their values into every class that reads them. The arrays
 * are built by the static initializer when the class first loads, and every caller then reads the
 * same array objects. No method or instance state exists, and the abstract modifier stops direct
 * instantiation.
 */
package app.ids;

/**
 * Attribute id arrays and the positions of single attributes inside them.
 */
public abstract class ResourceIds {
    /**
     * Each name reads ATTRS_<array>_INDEX_<position>, and its hex value equals that position
     * written in decimal: 0x16 is 22, so ATTRS_4[22] yields 0x7f0403a6. The order in which the
     * constants are declared has no meaning, because they are interleaved across arrays. Since
     * static final int literals are inlined into callers, changing a value here has no effect on
     * already compiled readers until they are recompiled too.
     */
    public static final int ATTRS_4_INDEX_22 = 0x16;
    /**
     * 0x10 is 16. Positions 0 to 6 of ATTRS_10 hold 0x0101 ids, so position 16 lands on the tenth
     * 0x7f04 entry, 0x7f0400e7.
     */
    public static final int ATTRS_10_INDEX_16 = 0x10;
    /**
     * 0x05 selects the sixth element of ATTRS_34, which is 0x7f0401af, the last of the run
     * 0x7f0401ac to 0x7f0401af.
     */
    public static final int ATTRS_34_INDEX_5 = 0x05;
    /**
     * ATTRS_45[1] is 0x0101057f. The same id sits at ATTRS_44[2], reached through
     * ATTRS_44_INDEX_2. A position constant is therefore only valid for the array named in its
     * prefix. Using it on another array reads a different element or goes out of bounds.
     */
    public static final int ATTRS_45_INDEX_1 = 0x01;
    /**
     * ATTRS_54 has exactly one element, so 0 is its only valid position. Any larger index would
     * throw ArrayIndexOutOfBoundsException.
     */
    public static final int ATTRS_54_INDEX_0 = 0x00;
    /**
     * ATTRS_67 starts a run at 0x7f0404fc, so position 11 is 0x7f0404fc + 11 = 0x7f040507. That
     * simple offset rule stops at position 22, where the array skips to 0x7f040513.
     */
    public static final int ATTRS_67_INDEX_11 = 0x0b;
    /**
     * Position 33 of ATTRS_69 is the last id in the run 0x7f0401f2 to 0x7f0401f9, which starts at
     * position 26: 26 + 7 = 33.
     */
    public static final int ATTRS_69_INDEX_33 = 0x21;
    public static final int ATTRS_4_INDEX_23 = 0x17;
    public static final int ATTRS_10_INDEX_17 = 0x11;
    public static final int ATTRS_34_INDEX_7 = 0x07;
    public static final int ATTRS_45_INDEX_2 = 0x02;
    public static final int ATTRS_67_INDEX_12 = 0x0c;
    public static final int ATTRS_69_INDEX_34 = 0x22;
    public static final int ATTRS_4_INDEX_24 = 0x18;
    public static final int ATTRS_10_INDEX_18 = 0x12;
    public static final int ATTRS_34_INDEX_8 = 0x08;
    /**
     * ATTRS_55 holds the single id 0x7f04007e. No other array declared here contains that id.
     */
    public static final int ATTRS_55_INDEX_0 = 0x00;
    public static final int ATTRS_67_INDEX_13 = 0x0d;
    public static final int ATTRS_69_INDEX_35 = 0x23;
    public static final int ATTRS_4_INDEX_25 = 0x19;
    public static final int ATTRS_10_INDEX_19 = 0x13;
    public static final int ATTRS_34_INDEX_9 = 0x09;
    public static final int ATTRS_67_INDEX_14 = 0x0e;
    public static final int ATTRS_69_INDEX_36 = 0x24;
    public static final int ATTRS_4_INDEX_26 = 0x1a;
    public static final int ATTRS_10_INDEX_20 = 0x14;
    /**
     * Position 0 of ATTRS_30 is 0x01010220. The 0x0101 ids sort ahead of the 0x7f04 ids in every
     * array here, so low positions hold 0x0101 ids wherever an array has them.
     */
    public static final int ATTRS_30_INDEX_0 = 0x00;
    public static final int ATTRS_34_INDEX_10 = 0x0a;
    /**
     * ATTRS_47 has five elements, and positions 0 to 4 map to 0x7f040362, 0x7f040364, 0x7f0403fa,
     * 0x7f0404e8 and 0x7f040596.
     */
    public static final int ATTRS_47_INDEX_0 = 0x00;
    public static final int ATTRS_67_INDEX_15 = 0x0f;
    public static final int ATTRS_69_INDEX_37 = 0x25;
    public static final int ATTRS_4_INDEX_27 = 0x1b;
    public static final int ATTRS_10_INDEX_21 = 0x15;
    public static final int ATTRS_30_INDEX_1 = 0x01;
    public static final int ATTRS_47_INDEX_1 = 0x01;
    public static final int ATTRS_67_INDEX_16 = 0x10;
    public static final int ATTRS_69_INDEX_38 = 0x26;
    public static final int ATTRS_10_INDEX_22 = 0x16;
    public static final int ATTRS_30_INDEX_2 = 0x02;
    /**
     * ATTRS_35[0] is 0x010101b7. The same four ids 0x010101b7 to 0x010101ba appear in ATTRS_31 at
     * positions 2 to 5, so the two arrays need separate constants for them.
     */
    public static final int ATTRS_35_INDEX_0 = 0x00;
    public static final int ATTRS_47_INDEX_2 = 0x02;
    /**
     * ATTRS_58 has ten elements. 0x7f040190 is not among them, so ids and positions drift apart
     * from position 5 on: ATTRS_58[5] is 0x7f040191, not 0x7f040190.
     */
    public static final int ATTRS_58_INDEX_0 = 0x00;
    public static final int ATTRS_67_INDEX_17 = 0x11;
    public static final int ATTRS_69_INDEX_39 = 0x27;
    public static final int ATTRS_10_INDEX_23 = 0x17;
    public static final int ATTRS_30_INDEX_3 = 0x03;
    public static final int ATTRS_35_INDEX_1 = 0x01;
    public static final int ATTRS_47_INDEX_3 = 0x03;
    public static final int ATTRS_58_INDEX_1 = 0x01;
    public static final int ATTRS_67_INDEX_18 = 0x12;
    public static final int ATTRS_69_INDEX_40 = 0x28;
    public static final int ATTRS_10_INDEX_24 = 0x18;
    public static final int ATTRS_30_INDEX_4 = 0x04;
    public static final int ATTRS_35_INDEX_2 = 0x02;
    public static final int ATTRS_47_INDEX_4 = 0x04;
    public static final int ATTRS_58_INDEX_2 = 0x02;
    public static final int ATTRS_67_INDEX_19 = 0x13;
    public static final int ATTRS_69_INDEX_41 = 0x29;
    public static final int ATTRS_10_INDEX_25 = 0x19;
    public static final int ATTRS_30_INDEX_5 = 0x05;
    public static final int ATTRS_35_INDEX_3 = 0x03;
    public static final int ATTRS_58_INDEX_3 = 0x03;
    public static final int ATTRS_67_INDEX_20 = 0x14;
    public static final int ATTRS_69_INDEX_42 = 0x2a;
    /**
     * Position 0 of ATTRS_8 is 0x0101011f. That id is also element 0 of ATTRS_60, element 3 of
     * ATTRS_51 and element 2 of ATTRS_69.
     */
    public static final int ATTRS_8_INDEX_0 = 0x00;
    public static final int ATTRS_10_INDEX_26 = 0x1a;
    public static final int ATTRS_30_INDEX_6 = 0x06;
    public static final int ATTRS_35_INDEX_4 = 0x04;
    public static final int ATTRS_58_INDEX_4 = 0x04;
    public static final int ATTRS_67_INDEX_21 = 0x15;
    public static final int ATTRS_69_INDEX_43 = 0x2b;
    public static final int ATTRS_8_INDEX_1 = 0x01;
    public static final int ATTRS_10_INDEX_27 = 0x1b;
    public static final int ATTRS_35_INDEX_5 = 0x05;
    public static final int ATTRS_58_INDEX_5 = 0x05;
    public static final int ATTRS_67_INDEX_22 = 0x16;
    public static final int ATTRS_69_INDEX_44 = 0x2c;
    public static final int ATTRS_8_INDEX_2 = 0x02;
    public static final int ATTRS_10_INDEX_28 = 0x1c;
    /**
     * ATTRS_31 has 24 elements, so valid positions run from 0 to 23.
     */
    public static final int ATTRS_31_INDEX_0 = 0x00;
    public static final int ATTRS_35_INDEX_6 = 0x06;
    public static final int ATTRS_58_INDEX_6 = 0x06;
    public static final int ATTRS_67_INDEX_23 = 0x17;
    public static final int ATTRS_69_INDEX_45 = 0x2d;
    public static final int ATTRS_8_INDEX_3 = 0x03;
    public static final int ATTRS_10_INDEX_29 = 0x1d;
    public static final int ATTRS_31_INDEX_1 = 0x01;
    public static final int ATTRS_35_INDEX_7 = 0x07;
    /**
     * ATTRS_51[1] is 0x010100d4. ATTRS_51[0] is 0x010100b3.
     */
    public static final int ATTRS_51_INDEX_1 = 0x01;
    public static final int ATTRS_58_INDEX_7 = 0x07;
    public static final int ATTRS_67_INDEX_24 = 0x18;
    public static final int ATTRS_69_INDEX_46 = 0x2e;
    public static final int ATTRS_8_INDEX_4 = 0x04;
    public static final int ATTRS_10_INDEX_30 = 0x1e;
    /**
     * Through ATTRS_31_INDEX_2, ATTRS_31[2] reads 0x010101b7, the same id that ATTRS_35_INDEX_0
     * reaches in ATTRS_35.
     */
    public static final int ATTRS_31_INDEX_2 = 0x02;
    public static final int ATTRS_35_INDEX_8 = 0x08;
    public static final int ATTRS_51_INDEX_2 = 0x02;
    public static final int ATTRS_58_INDEX_8 = 0x08;
    public static final int ATTRS_67_INDEX_25 = 0x19;
    public static final int ATTRS_69_INDEX_47 = 0x2f;
    public static final int ATTRS_8_INDEX_5 = 0x05;
    public static final int ATTRS_10_INDEX_31 = 0x1f;
    public static final int ATTRS_31_INDEX_3 = 0x03;
    public static final int ATTRS_35_INDEX_9 = 0x09;
    public static final int ATTRS_51_INDEX_3 = 0x03;
    public static final int ATTRS_58_INDEX_9 = 0x09;
    public static final int ATTRS_67_INDEX_26 = 0x1a;
    public static final int ATTRS_69_INDEX_48 = 0x30;
    public static final int ATTRS_8_INDEX_6 = 0x06;
    public static final int ATTRS_10_INDEX_32 = 0x20;
    public static final int ATTRS_31_INDEX_4 = 0x04;
    public static final int ATTRS_51_INDEX_4 = 0x04;
    public static final int ATTRS_69_INDEX_49 = 0x31;
    public static final int ATTRS_8_INDEX_7 = 0x07;
    public static final int ATTRS_10_INDEX_33 = 0x21;
    public static final int ATTRS_31_INDEX_5 = 0x05;
    public static final int ATTRS_51_INDEX_5 = 0x05;
    /**
     * ATTRS_68 holds the single id 0x7f040561, so only position 0 exists.
     */
    public static final int ATTRS_68_INDEX_0 = 0x00;
    public static final int ATTRS_69_INDEX_50 = 0x32;
    public static final int ATTRS_8_INDEX_8 = 0x08;
    public static final int ATTRS_10_INDEX_34 = 0x22;
    public static final int ATTRS_31_INDEX_6 = 0x06;
    /**
     * ATTRS_37[0] is 0x01010107, the only 0x0101 id in that array. Every position from 1 on holds
     * a 0x7f04 id.
     */
    public static final int ATTRS_37_INDEX_0 = 0x00;
    public static final int ATTRS_51_INDEX_6 = 0x06;
    /**
     * ATTRS_60[2] is 0x01010440. ATTRS_60 and ATTRS_8 share their first five ids in the same
     * order, so ATTRS_8_INDEX_2 reaches the same value in ATTRS_8.
     */
    public static final int ATTRS_60_INDEX_2 = 0x02;
    public static final int ATTRS_69_INDEX_51 = 0x33;
    public static final int ATTRS_8_INDEX_9 = 0x09;
    public static final int ATTRS_10_INDEX_35 = 0x23;
    public static final int ATTRS_31_INDEX_7 = 0x07;
    public static final int ATTRS_37_INDEX_1 = 0x01;
    public static final int ATTRS_51_INDEX_7 = 0x07;
    public static final int ATTRS_60_INDEX_3 = 0x03;
    /**
     * ATTRS_69 is the longest array here, with 75 elements. Its positions run from 0 to 74, and
     * position 0 holds 0x0101000e.
     */
    public static final int ATTRS_69_INDEX_0 = 0x00;
    public static final int ATTRS_69_INDEX_52 = 0x34;
    public static final int ATTRS_8_INDEX_10 = 0x0a;
    public static final int ATTRS_10_INDEX_36 = 0x24;
    public static final int ATTRS_31_INDEX_8 = 0x08;
    public static final int ATTRS_37_INDEX_2 = 0x02;
    public static final int ATTRS_51_INDEX_8 = 0x08;
    public static final int ATTRS_60_INDEX_4 = 0x04;
    public static final int ATTRS_69_INDEX_1 = 0x01;
    public static final int ATTRS_69_INDEX_53 = 0x35;
    public static final int ATTRS_8_INDEX_11 = 0x0b;
    public static final int ATTRS_10_INDEX_37 = 0x25;
    public static final int ATTRS_31_INDEX_9 = 0x09;
    public static final int ATTRS_37_INDEX_3 = 0x03;
    public static final int ATTRS_51_INDEX_9 = 0x09;
    public static final int ATTRS_60_INDEX_5 = 0x05;
    public static final int ATTRS_69_INDEX_2 = 0x02;
    public static final int ATTRS_69_INDEX_54 = 0x36;
    public static final int ATTRS_8_INDEX_12 = 0x0c;
    public static final int ATTRS_10_INDEX_39 = 0x27;
    public static final int ATTRS_31_INDEX_10 = 0x0a;
    public static final int ATTRS_37_INDEX_4 = 0x04;
    public static final int ATTRS_51_INDEX_10 = 0x0a;
    public static final int ATTRS_60_INDEX_6 = 0x06;
    public static final int ATTRS_69_INDEX_3 = 0x03;
    public static final int ATTRS_69_INDEX_55 = 0x37;
    public static final int ATTRS_8_INDEX_13 = 0x0d;
    public static final int ATTRS_10_INDEX_40 = 0x28;
    public static final int ATTRS_31_INDEX_11 = 0x0b;
    public static final int ATTRS_37_INDEX_6 = 0x06;
    public static final int ATTRS_51_INDEX_11 = 0x0b;
    public static final int ATTRS_69_INDEX_4 = 0x04;
    public static final int ATTRS_69_INDEX_56 = 0x38;
    public static final int ATTRS_8_INDEX_14 = 0x0e;
    public static final int ATTRS_10_INDEX_41 = 0x29;
    public static final int ATTRS_31_INDEX_12 = 0x0c;
    public static final int ATTRS_37_INDEX_7 = 0x07;
    public static final int ATTRS_51_INDEX_12 = 0x0c;
    public static final int ATTRS_69_INDEX_5 = 0x05;
    public static final int ATTRS_69_INDEX_57 = 0x39;
    public static final int ATTRS_8_INDEX_15 = 0x0f;
    public static final int ATTRS_31_INDEX_13 = 0x0d;
    public static final int ATTRS_37_INDEX_8 = 0x08;
    public static final int ATTRS_51_INDEX_13 = 0x0d;
    public static final int ATTRS_69_INDEX_6 = 0x06;
    public static final int ATTRS_69_INDEX_58 = 0x3a;
    public static final int ATTRS_8_INDEX_16 = 0x10;
    public static final int ATTRS_31_INDEX_14 = 0x0e;
    public static final int ATTRS_37_INDEX_9 = 0x09;
    public static final int ATTRS_51_INDEX_14 = 0x0e;
    /**
     * ATTRS_63[0] is 0x0101011f. The array's last two ids, 0x7f04047d and 0x7f040488, sit at
     * positions 8 and 9.
     */
    public static final int ATTRS_63_INDEX_0 = 0x00;
    public static final int ATTRS_69_INDEX_7 = 0x07;
    public static final int ATTRS_69_INDEX_59 = 0x3b;
    public static final int ATTRS_8_INDEX_17 = 0x11;
    public static final int ATTRS_31_INDEX_15 = 0x0f;
    public static final int ATTRS_37_INDEX_10 = 0x0a;
    public static final int ATTRS_51_INDEX_15 = 0x0f;
    public static final int ATTRS_63_INDEX_1 = 0x01;
    public static final int ATTRS_69_INDEX_8 = 0x08;
    public static final int ATTRS_69_INDEX_60 = 0x3c;
    public static final int ATTRS_8_INDEX_18 = 0x12;
    /**
     * ATTRS_13 has two elements, so only positions 0 and 1 are valid.
     */
    public static final int ATTRS_13_INDEX_0 = 0x00;
    public static final int ATTRS_31_INDEX_16 = 0x10;
    public static final int ATTRS_51_INDEX_16 = 0x10;
    public static final int ATTRS_63_INDEX_2 = 0x02;
    public static final int ATTRS_69_INDEX_9 = 0x09;
    public static final int ATTRS_69_INDEX_61 = 0x3d;
    public static final int ATTRS_8_INDEX_19 = 0x13;
    public static final int ATTRS_13_INDEX_1 = 0x01;
    public static final int ATTRS_31_INDEX_17 = 0x11;
    public static final int ATTRS_51_INDEX_17 = 0x11;
    public static final int ATTRS_63_INDEX_3 = 0x03;
    public static final int ATTRS_69_INDEX_10 = 0x0a;
    public static final int ATTRS_69_INDEX_62 = 0x3e;
    /**
     * ATTRS_4 has 28 elements, so its valid positions run from 0 to 27. Position 0 holds
     * 0x7f04004a.
     */
    public static final int ATTRS_4_INDEX_0 = 0x00;
    public static final int ATTRS_8_INDEX_20 = 0x14;
    public static final int ATTRS_31_INDEX_18 = 0x12;
    /**
     * ATTRS_39[0] is 0x7f0401c7. 0x7f0401c8 is not in the array, so position 1 holds 0x7f0401c9.
     */
    public static final int ATTRS_39_INDEX_0 = 0x00;
    public static final int ATTRS_51_INDEX_18 = 0x12;
    public static final int ATTRS_63_INDEX_4 = 0x04;
    public static final int ATTRS_69_INDEX_11 = 0x0b;
    /**
     * 0x41 is 65, which selects 0x7f0404c8 in ATTRS_69. That id starts a run of seven ids that
     * ends at position 71 with 0x7f0404ce.
     */
    public static final int ATTRS_69_INDEX_65 = 0x41;
    public static final int ATTRS_4_INDEX_1 = 0x01;
    public static final int ATTRS_8_INDEX_21 = 0x15;
    /**
     * ATTRS_14 starts at 0x7f040101. Its middle id 0x7f04038a is also the single element of
     * ATTRS_52.
     */
    public static final int ATTRS_14_INDEX_0 = 0x00;
    public static final int ATTRS_31_INDEX_19 = 0x13;
    public static final int ATTRS_39_INDEX_1 = 0x01;
    public static final int ATTRS_51_INDEX_19 = 0x13;
    public static final int ATTRS_63_INDEX_5 = 0x05;
    public static final int ATTRS_69_INDEX_12 = 0x0c;
    public static final int ATTRS_69_INDEX_66 = 0x42;
    public static final int ATTRS_4_INDEX_2 = 0x02;
    public static final int ATTRS_8_INDEX_22 = 0x16;
    public static final int ATTRS_14_INDEX_1 = 0x01;
    /**
     * 0x15 is 21 in ATTRS_31 and selects 0x7f0404de. The next position, 22, holds 0x7f0404df.
     */
    public static final int ATTRS_31_INDEX_21 = 0x15;
    public static final int ATTRS_39_INDEX_2 = 0x02;
    public static final int ATTRS_51_INDEX_20 = 0x14;
    public static final int ATTRS_63_INDEX_6 = 0x06;
    public static final int ATTRS_69_INDEX_13 = 0x0d;
    public static final int ATTRS_69_INDEX_67 = 0x43;
    public static final int ATTRS_4_INDEX_3 = 0x03;
    /**
     * 0x18 is 24, the last valid position of the 25-element ATTRS_8. It holds 0x7f040495.
     */
    public static final int ATTRS_8_INDEX_24 = 0x18;
    public static final int ATTRS_14_INDEX_2 = 0x02;
    public static final int ATTRS_31_INDEX_22 = 0x16;
    public static final int ATTRS_39_INDEX_3 = 0x03;
    public static final int ATTRS_51_INDEX_21 = 0x15;
    public static final int ATTRS_63_INDEX_7 = 0x07;
    public static final int ATTRS_69_INDEX_14 = 0x0e;
    public static final int ATTRS_69_INDEX_68 = 0x44;
    public static final int ATTRS_4_INDEX_4 = 0x04;
    public static final int ATTRS_31_INDEX_23 = 0x17;
    public static final int ATTRS_51_INDEX_22 = 0x16;
    public static final int ATTRS_63_INDEX_8 = 0x08;
    public static final int ATTRS_69_INDEX_15 = 0x0f;
    public static final int ATTRS_69_INDEX_69 = 0x45;
    public static final int ATTRS_4_INDEX_5 = 0x05;
    /**
     * ATTRS_9 holds the eleven consecutive ids 0x7f0400c3 to 0x7f0400cd, so ATTRS_9[k] equals
     * 0x7f0400c3 + k for k from 0 to 10.
     */
    public static final int ATTRS_9_INDEX_0 = 0x00;
    /**
     * ATTRS_40 holds 0x7f0400ac and 0x7f0405d8, and both ids also appear in ATTRS_37, at positions
     * 5 and 10.
     */
    public static final int ATTRS_40_INDEX_0 = 0x00;
    public static final int ATTRS_51_INDEX_23 = 0x17;
    public static final int ATTRS_63_INDEX_9 = 0x09;
    public static final int ATTRS_69_INDEX_16 = 0x10;
    public static final int ATTRS_69_INDEX_70 = 0x46;
    public static final int ATTRS_4_INDEX_6 = 0x06;
    /**
     * ATTRS_32 has six elements, and position 0 holds 0x0101000e.
     */
    public static final int ATTRS_32_INDEX_0 = 0x00;
    public static final int ATTRS_40_INDEX_1 = 0x01;
    public static final int ATTRS_51_INDEX_24 = 0x18;
    public static final int ATTRS_69_INDEX_17 = 0x11;
    public static final int ATTRS_69_INDEX_71 = 0x47;
    public static final int ATTRS_4_INDEX_7 = 0x07;
    /**
     * ATTRS_10 has 42 elements, so positions run from 0 to 41. Position 0 holds 0x01010034.
     */
    public static final int ATTRS_10_INDEX_0 = 0x00;
    public static final int ATTRS_32_INDEX_1 = 0x01;
    public static final int ATTRS_51_INDEX_25 = 0x19;
    /**
     * ATTRS_64 has the single element 0x7f0405f1.
     */
    public static final int ATTRS_64_INDEX_0 = 0x00;
    public static final int ATTRS_69_INDEX_18 = 0x12;
    public static final int ATTRS_69_INDEX_72 = 0x48;
    public static final int ATTRS_4_INDEX_8 = 0x08;
    public static final int ATTRS_10_INDEX_1 = 0x01;
    public static final int ATTRS_32_INDEX_2 = 0x02;
    /**
     * ATTRS_41 holds exactly 0x7f04047d and 0x7f040488. That pair appears next to each other in
     * many of the other arrays too, at different positions in each.
     */
    public static final int ATTRS_41_INDEX_0 = 0x00;
    public static final int ATTRS_51_INDEX_26 = 0x1a;
    public static final int ATTRS_69_INDEX_19 = 0x13;
    public static final int ATTRS_69_INDEX_73 = 0x49;
    public static final int ATTRS_4_INDEX_9 = 0x09;
    public static final int ATTRS_10_INDEX_3 = 0x03;
    /**
     * ATTRS_19 is {0x7f040076, 0x7f040077}. ATTRS_21 holds only the first of these.
     */
    public static final int ATTRS_19_INDEX_0 = 0x00;
    public static final int ATTRS_32_INDEX_3 = 0x03;
    public static final int ATTRS_41_INDEX_1 = 0x01;
    public static final int ATTRS_51_INDEX_27 = 0x1b;
    public static final int ATTRS_69_INDEX_20 = 0x14;
    /**
     * 0x4a is 74, the last valid position of ATTRS_69. It reads 0x7f0404ca.
     */
    public static final int ATTRS_69_INDEX_74 = 0x4a;
    public static final int ATTRS_4_INDEX_10 = 0x0a;
    public static final int ATTRS_10_INDEX_4 = 0x04;
    public static final int ATTRS_19_INDEX_1 = 0x01;
    public static final int ATTRS_32_INDEX_4 = 0x04;
    public static final int ATTRS_51_INDEX_28 = 0x1c;
    public static final int ATTRS_69_INDEX_21 = 0x15;
    public static final int ATTRS_4_INDEX_11 = 0x0b;
    public static final int ATTRS_10_INDEX_5 = 0x05;
    public static final int ATTRS_32_INDEX_5 = 0x05;
    /**
     * ATTRS_42 holds 0x7f0401ab at position 0 and 0x7f0404dd at position 1.
     */
    public static final int ATTRS_42_INDEX_0 = 0x00;
    public static final int ATTRS_51_INDEX_29 = 0x1d;
    /**
     * Position 0 of ATTRS_67 is 0x7f0404fc. Positions 0 to 21 follow consecutive ids, so
     * ATTRS_67[k] equals 0x7f0404fc + k in that range.
     */
    public static final int ATTRS_67_INDEX_0 = 0x00;
    public static final int ATTRS_69_INDEX_22 = 0x16;
    /**
     * ATTRS_70 has three elements: 0x01010034 at position 0, then 0x7f0401fb and 0x7f0401fc.
     */
    public static final int ATTRS_70_INDEX_0 = 0x00;
    public static final int ATTRS_4_INDEX_12 = 0x0c;
    public static final int ATTRS_10_INDEX_6 = 0x06;
    public static final int ATTRS_42_INDEX_1 = 0x01;
    /**
     * 0x20 is 32 and selects 0x7f0404cf in ATTRS_51. Positions 30 and 31 hold the shared pair
     * 0x7f04047d and 0x7f040488.
     */
    public static final int ATTRS_51_INDEX_32 = 0x20;
    public static final int ATTRS_67_INDEX_1 = 0x01;
    public static final int ATTRS_69_INDEX_23 = 0x17;
    public static final int ATTRS_70_INDEX_1 = 0x01;
    public static final int ATTRS_4_INDEX_13 = 0x0d;
    public static final int ATTRS_10_INDEX_7 = 0x07;
    /**
     * ATTRS_21 has one element, 0x7f040076.
     */
    public static final int ATTRS_21_INDEX_0 = 0x00;
    public static final int ATTRS_33_INDEX_0 = 0x00;
    public static final int ATTRS_51_INDEX_33 = 0x21;
    public static final int ATTRS_67_INDEX_2 = 0x02;
    public static final int ATTRS_69_INDEX_24 = 0x18;
    public static final int ATTRS_70_INDEX_2 = 0x02;
    public static final int ATTRS_4_INDEX_14 = 0x0e;
    public static final int ATTRS_10_INDEX_8 = 0x08;
    /**
     * ATTRS_33[2] is 0x7f0400d6. The constants for ATTRS_33 cover positions 0, 2, 4 and 7, which
     * are all below its length of 8.
     */
    public static final int ATTRS_33_INDEX_2 = 0x02;
    public static final int ATTRS_51_INDEX_34 = 0x22;
    public static final int ATTRS_67_INDEX_3 = 0x03;
    public static final int ATTRS_69_INDEX_25 = 0x19;
    public static final int ATTRS_4_INDEX_15 = 0x0f;
    public static final int ATTRS_10_INDEX_9 = 0x09;
    /**
     * ATTRS_33[4] is 0x7f04047a.
     */
    public static final int ATTRS_33_INDEX_4 = 0x04;
    /**
     * ATTRS_44 has five elements: three 0x0101 ids at positions 0 to 2, then 0x7f04026d and
     * 0x7f04034e.
     */
    public static final int ATTRS_44_INDEX_0 = 0x00;
    public static final int ATTRS_51_INDEX_35 = 0x23;
    public static final int ATTRS_67_INDEX_4 = 0x04;
    public static final int ATTRS_69_INDEX_26 = 0x1a;
    public static final int ATTRS_4_INDEX_16 = 0x10;
    public static final int ATTRS_10_INDEX_10 = 0x0a;
    /**
     * 0x07 is the last position of ATTRS_33, which holds 0x7f0404aa.
     */
    public static final int ATTRS_33_INDEX_7 = 0x07;
    public static final int ATTRS_44_INDEX_1 = 0x01;
    public static final int ATTRS_51_INDEX_36 = 0x24;
    public static final int ATTRS_67_INDEX_5 = 0x05;
    public static final int ATTRS_69_INDEX_27 = 0x1b;
    public static final int ATTRS_4_INDEX_17 = 0x11;
    public static final int ATTRS_10_INDEX_11 = 0x0b;
    /**
     * ATTRS_24 has three elements: 0x01010109, 0x01010200 and 0x7f040271.
     */
    public static final int ATTRS_24_INDEX_0 = 0x00;
    public static final int ATTRS_44_INDEX_2 = 0x02;
    public static final int ATTRS_51_INDEX_37 = 0x25;
    public static final int ATTRS_67_INDEX_6 = 0x06;
    public static final int ATTRS_69_INDEX_28 = 0x1c;
    public static final int ATTRS_4_INDEX_18 = 0x12;
    public static final int ATTRS_10_INDEX_12 = 0x0c;
    public static final int ATTRS_24_INDEX_1 = 0x01;
    /**
     * ATTRS_34[1] is 0x7f04005e. That id is in sixteen of the arrays here, always right after any
     * 0x0101 ids and any smaller 0x7f04 ids, so its position differs from array to array.
     */
    public static final int ATTRS_34_INDEX_1 = 0x01;
    public static final int ATTRS_44_INDEX_3 = 0x03;
    public static final int ATTRS_67_INDEX_7 = 0x07;
    public static final int ATTRS_69_INDEX_29 = 0x1d;
    public static final int ATTRS_4_INDEX_19 = 0x13;
    public static final int ATTRS_10_INDEX_13 = 0x0d;
    public static final int ATTRS_24_INDEX_2 = 0x02;
    public static final int ATTRS_34_INDEX_2 = 0x02;
    public static final int ATTRS_44_INDEX_4 = 0x04;
    /**
     * ATTRS_52 has one element, 0x7f04038a.
     */
    public static final int ATTRS_52_INDEX_0 = 0x00;
    public static final int ATTRS_67_INDEX_8 = 0x08;
    public static final int ATTRS_69_INDEX_30 = 0x1e;
    public static final int ATTRS_4_INDEX_20 = 0x14;
    public static final int ATTRS_10_INDEX_14 = 0x0e;
    public static final int ATTRS_34_INDEX_3 = 0x03;
    public static final int ATTRS_67_INDEX_9 = 0x09;
    public static final int ATTRS_69_INDEX_31 = 0x1f;
    public static final int ATTRS_4_INDEX_21 = 0x15;
    public static final int ATTRS_10_INDEX_15 = 0x0f;
    public static final int ATTRS_34_INDEX_4 = 0x04;
    /**
     * ATTRS_45[0] is 0x01010034. That id is also element 0 of ATTRS_10, ATTRS_56, ATTRS_57,
     * ATTRS_70 and ATTRS_71.
     */
    public static final int ATTRS_45_INDEX_0 = 0x00;
    public static final int ATTRS_67_INDEX_10 = 0x0a;
    /**
     * 0x20 is 32 and selects 0x7f0401f2 in ATTRS_69, within the run that spans positions 26 to 33.
     */
    public static final int ATTRS_69_INDEX_32 = 0x20;

    /**
     * Every array below lists its ids in strictly ascending unsigned order, with the 0x0101 ids
     * before the 0x7f04 ids. Inserting or removing an id shifts every later element, so each INDEX
     * constant for a later position has to move with it. ATTRS_1 has nine elements, from
     * 0x010100d4 to 0x7f0404db.
     */
    public static final int[] ATTRS_1 = new int[]{
            0x010100d4,
            0x0101048f,
            0x01010540,
            0x7f0401ea,
            0x7f04020b,
            0x7f04034a,
            0x7f04034b,
            0x7f04034c,
            0x7f0404db
    };
    /**
     * This array has four elements, which form two consecutive pairs: 0x7f0404d2 and 0x7f0404d3,
     * then 0x7f0404d7 and 0x7f0404d8.
     */
    public static final int[] ATTRS_2 = new int[]{
            0x7f0404d2,
            0x7f0404d3,
            0x7f0404d7,
            0x7f0404d8
    };
    /**
     * The three ids here are consecutive, so element k equals 0x7f040346 + k.
     */
    public static final int[] ATTRS_3 = new int[]{
            0x7f040346,
            0x7f040347,
            0x7f040348
    };
    /**
     * The 28 elements run from 0x7f04004a to 0x7f0405dc. Positions 2 to 7 hold the consecutive ids
     * 0x7f040060 to 0x7f040065, and position 8 skips to 0x7f040067.
     */
    public static final int[] ATTRS_4 = new int[]{
            0x7f04004a,
            0x7f040056,
            0x7f040060,
            0x7f040061,
            0x7f040062,
            0x7f040063,
            0x7f040064,
            0x7f040065,
            0x7f040067,
            0x7f040068,
            0x7f040069,
            0x7f04006a,
            0x7f04006b,
            0x7f04006c,
            0x7f04006d,
            0x7f04006e,
            0x7f04006f,
            0x7f040070,
            0x7f040071,
            0x7f04029c,
            0x7f04029d,
            0x7f0402fd,
            0x7f0403a6,
            0x7f0403aa,
            0x7f040402,
            0x7f040404,
            0x7f0405db,
            0x7f0405dc
    };
    /**
     * This array has sixteen elements. Only the first, 0x01010139, is a 0x0101 id.
     */
    public static final int[] ATTRS_5 = new int[]{
            0x01010139,
            0x7f04028d,
            0x7f0402b6,
            0x7f0402b9,
            0x7f0402be,
            0x7f0403b8,
            0x7f040496,
            0x7f040498,
            0x7f0405b3,
            0x7f0405b6,
            0x7f0405c7,
            0x7f0405e5,
            0x7f0405eb,
            0x7f0405ed,
            0x7f0405ee,
            0x7f0405ef
    };
    /**
     * This array has seventeen elements. Positions 3 to 9 hold the consecutive ids 0x7f04022d to
     * 0x7f040233.
     */
    public static final int[] ATTRS_6 = new int[]{
            0x7f04002e,
            0x7f04005e,
            0x7f0401ea,
            0x7f04022d,
            0x7f04022e,
            0x7f04022f,
            0x7f040230,
            0x7f040231,
            0x7f040232,
            0x7f040233,
            0x7f040291,
            0x7f0403b1,
            0x7f0403fa,
            0x7f040413,
            0x7f040415,
            0x7f040416,
            0x7f04045f
    };
    /**
     * Five elements: 0x01010140, then four 0x7f04 ids ending with 0x7f040488.
     */
    public static final int[] ATTRS_7 = new int[]{
            0x01010140,
            0x7f04015d,
            0x7f0402d7,
            0x7f04047d,
            0x7f040488
    };
    /**
     * The 25 elements open with three 0x0101 ids, so the first 0x7f04 id, 0x7f04005e, sits at
     * position 3.
     */
    public static final int[] ATTRS_8 = new int[]{
            0x0101011f,
            0x01010120,
            0x01010440,
            0x7f04005e,
            0x7f040078,
            0x7f040079,
            0x7f04007a,
            0x7f04007b,
            0x7f04007c,
            0x7f04007d,
            0x7f04007f,
            0x7f040080,
            0x7f040081,
            0x7f040082,
            0x7f040275,
            0x7f040367,
            0x7f040368,
            0x7f040369,
            0x7f040413,
            0x7f040415,
            0x7f040416,
            0x7f04041a,
            0x7f04047d,
            0x7f040488,
            0x7f040495
    };
    /**
     * Eleven consecutive ids, from 0x7f0400c3 to 0x7f0400cd.
     */
    public static final int[] ATTRS_9 = new int[]{
            0x7f0400c3,
            0x7f0400c4,
            0x7f0400c5,
            0x7f0400c6,
            0x7f0400c7,
            0x7f0400c8,
            0x7f0400c9,
            0x7f0400ca,
            0x7f0400cb,
            0x7f0400cc,
            0x7f0400cd
    };
    /**
     * The 42 elements start with seven 0x0101 ids (positions 0 to 6), so 0x7f0400d8 sits at
     * position 7.
     */
    public static final int[] ATTRS_10 = new int[]{
            0x01010034,
            0x01010095,
            0x01010098,
            0x010100ab,
            0x0101011f,
            0x0101014f,
            0x010101e5,
            0x7f0400d8,
            0x7f0400d9,
            0x7f0400dd,
            0x7f0400de,
            0x7f0400e1,
            0x7f0400e2,
            0x7f0400e3,
            0x7f0400e5,
            0x7f0400e6,
            0x7f0400e7,
            0x7f0400e8,
            0x7f0400e9,
            0x7f0400ea,
            0x7f0400eb,
            0x7f0400f0,
            0x7f0400f1,
            0x7f0400f2,
            0x7f0400f4,
            0x7f040104,
            0x7f040105,
            0x7f040106,
            0x7f040107,
            0x7f040108,
            0x7f040109,
            0x7f04010a,
            0x7f0401fd,
            0x7f04028e,
            0x7f0402a1,
            0x7f0402a7,
            0x7f040461,
            0x7f04047d,
            0x7f040488,
            0x7f04049b,
            0x7f04055c,
            0x7f04056c
    };
    /**
     * Seven elements. The last two, 0x7f0404a8 and 0x7f0404aa, are not consecutive.
     */
    public static final int[] ATTRS_11 = new int[]{
            0x7f0400d7,
            0x7f0400ec,
            0x7f0400ed,
            0x7f0400ee,
            0x7f04047a,
            0x7f0404a8,
            0x7f0404aa
    };
    /**
     * Five elements, all within 0x7f0402b5 to 0x7f0402bd.
     */
    public static final int[] ATTRS_12 = new int[]{
            0x7f0402b5,
            0x7f0402b8,
            0x7f0402ba,
            0x7f0402bc,
            0x7f0402bd
    };
    /**
     * Two elements, 0x7f040100 and 0x7f040103.
     */
    public static final int[] ATTRS_13 = new int[]{
            0x7f040100,
            0x7f040103
    };
    /**
     * Three elements. Position 1 holds 0x7f04038a, the id that ATTRS_52 also holds.
     */
    public static final int[] ATTRS_14 = new int[]{
            0x7f040101,
            0x7f04038a,
            0x7f04047b
    };
    /**
     * This array has 33 elements, so its positions run from 0 to 32. Positions 7 to 17 hold the
     * eleven consecutive ids 0x7f040216 to 0x7f040220.
     */
    public static final int[] ATTRS_15 = new int[]{
            0x7f040110,
            0x7f040111,
            0x7f040112,
            0x7f040113,
            0x7f040114,
            0x7f040115,
            0x7f040186,
            0x7f040216,
            0x7f040217,
            0x7f040218,
            0x7f040219,
            0x7f04021a,
            0x7f04021b,
            0x7f04021c,
            0x7f04021d,
            0x7f04021e,
            0x7f04021f,
            0x7f040220,
            0x7f04022c,
            0x7f04026f,
            0x7f0403a9,
            0x7f040469,
            0x7f04046b,
            0x7f0404dc,
            0x7f0404e7,
            0x7f0404e9,
            0x7f040595,
            0x7f040597,
            0x7f040598,
            0x7f04059f,
            0x7f0405a0,
            0x7f0405a3,
            0x7f0405a6
    };
    /**
     * Two consecutive ids, 0x7f040308 and 0x7f040309.
     */
    public static final int[] ATTRS_16 = new int[]{
            0x7f040308,
            0x7f040309
    };
    /**
     * Three elements, each of which also appears in ATTRS_25.
     */
    public static final int[] ATTRS_17 = new int[]{
            0x7f04005e,
            0x7f040413,
            0x7f04041a
    };
    /**
     * Seven elements, from 0x7f04010f to 0x7f0404a0.
     */
    public static final int[] ATTRS_18 = new int[]{
            0x7f04010f,
            0x7f0401ea,
            0x7f040222,
            0x7f040223,
            0x7f04028e,
            0x7f04049b,
            0x7f0404a0
    };
    public static final int[] ATTRS_19 = new int[]{
            0x7f040076,
            0x7f040077
    };
    /**
     * Seventeen elements. Only 0x0101000e comes from the 0x0101 range, so 0x7f04005e sits at
     * position 1.
     */
    public static final int[] ATTRS_20 = new int[]{
            0x0101000e,
            0x7f04005e,
            0x7f04005f,
            0x7f040087,
            0x7f0401ea,
            0x7f0401fd,
            0x7f040234,
            0x7f040235,
            0x7f04028e,
            0x7f04029f,
            0x7f0403a8,
            0x7f040447,
            0x7f040461,
            0x7f04047d,
            0x7f040488,
            0x7f04049b,
            0x7f0405d6
    };
    public static final int[] ATTRS_21 = new int[]{
            0x7f040076
    };
    /**
     * Five elements. The last three, 0x7f040367 to 0x7f040369, also sit at positions 15 to 17 of
     * ATTRS_8.
     */
    public static final int[] ATTRS_22 = new int[]{
            0x7f04005e,
            0x7f040365,
            0x7f040367,
            0x7f040368,
            0x7f040369
    };
    public static final int[] ATTRS_23 = new int[]{
            0x7f040299,
            0x7f04034f
    };
    /**
     * Three elements: two 0x0101 ids, then 0x7f040271.
     */
    public static final int[] ATTRS_24 = new int[]{
            0x01010109,
            0x01010200,
            0x7f040271
    };
    /**
     * Nine elements. The first four are shared with the tail of ATTRS_22.
     */
    public static final int[] ATTRS_25 = new int[]{
            0x7f040365,
            0x7f040367,
            0x7f040368,
            0x7f040369,
            0x7f040413,
            0x7f040415,
            0x7f040416,
            0x7f040418,
            0x7f04041a
    };
    /**
     * Five elements, split between 0x7f0402b4/0x7f0402bb and 0x7f0405c3 to 0x7f0405c6.
     */
    public static final int[] ATTRS_26 = new int[]{
            0x7f0402b4,
            0x7f0402bb,
            0x7f0405c3,
            0x7f0405c5,
            0x7f0405c6
    };
    /**
     * Five elements. The last two also appear in ATTRS_5 and ATTRS_12.
     */
    public static final int[] ATTRS_27 = new int[]{
            0x7f040165,
            0x7f040166,
            0x7f040175,
            0x7f0402b9,
            0x7f0402bd
    };
    /**
     * Five elements: the consecutive ids 0x7f040057 to 0x7f04005a, then 0x7f04005e.
     */
    public static final int[] ATTRS_28 = new int[]{
            0x7f040057,
            0x7f040058,
            0x7f040059,
            0x7f04005a,
            0x7f04005e
    };
    /**
     * Six consecutive ids, from 0x7f04036b to 0x7f040370.
     */
    public static final int[] ATTRS_29 = new int[]{
            0x7f04036b,
            0x7f04036c,
            0x7f04036d,
            0x7f04036e,
            0x7f04036f,
            0x7f040370
    };
    /**
     * Seven elements. Positions 3 to 6 hold the consecutive ids 0x7f0404a3 to 0x7f0404a6.
     */
    public static final int[] ATTRS_30 = new int[]{
            0x01010220,
            0x0101048c,
            0x7f0401e0,
            0x7f0404a3,
            0x7f0404a4,
            0x7f0404a5,
            0x7f0404a6
    };
    /**
     * Twenty-four elements. Positions 0 to 6 hold 0x0101 ids and positions 7 to 23 hold 0x7f04
     * ids.
     */
    public static final int[] ATTRS_31 = new int[]{
            0x010100d4,
            0x01010106,
            0x010101b7,
            0x010101b8,
            0x010101b9,
            0x010101ba,
            0x010101e5,
            0x7f04005e,
            0x7f04005f,
            0x7f040190,
            0x7f0401ea,
            0x7f0402a0,
            0x7f0402a2,
            0x7f0402a4,
            0x7f0402a5,
            0x7f0402a8,
            0x7f0402a9,
            0x7f04040c,
            0x7f040461,
            0x7f04047d,
            0x7f040488,
            0x7f0404de,
            0x7f0404df,
            0x7f0405a5
    };
    /**
     * Six elements. ATTRS_33 starts with the same two 0x0101 ids.
     */
    public static final int[] ATTRS_32 = new int[]{
            0x0101000e,
            0x01010113,
            0x7f0400a9,
            0x7f0402c2,
            0x7f04047d,
            0x7f040488
    };
    /**
     * Eight elements, ending at 0x7f0404aa at position 7.
     */
    public static final int[] ATTRS_33 = new int[]{
            0x0101000e,
            0x01010113,
            0x7f0400d6,
            0x7f0402c2,
            0x7f04047a,
            0x7f04047d,
            0x7f040488,
            0x7f0404aa
    };
    /**
     * Eleven elements, ending with the three consecutive ids 0x7f0405fc to 0x7f0405fe at positions
     * 8 to 10.
     */
    public static final int[] ATTRS_34 = new int[]{
            0x0101020d,
            0x7f04005e,
            0x7f0401ac,
            0x7f0401ad,
            0x7f0401ae,
            0x7f0401af,
            0x7f040401,
            0x7f040452,
            0x7f0405fc,
            0x7f0405fd,
            0x7f0405fe
    };
    /**
     * Ten elements: four consecutive 0x0101 ids, then six 0x7f04 ids.
     */
    public static final int[] ATTRS_35 = new int[]{
            0x010101b7,
            0x010101b8,
            0x010101b9,
            0x010101ba,
            0x7f0402d4,
            0x7f0402e2,
            0x7f0402e3,
            0x7f0402ea,
            0x7f0402eb,
            0x7f0402f0
    };
    /**
     * Thirteen elements. Only 0x010101e5 at position 0 comes from the 0x0101 range.
     */
    public static final int[] ATTRS_36 = new int[]{
            0x010101e5,
            0x7f0400be,
            0x7f0400d8,
            0x7f0400da,
            0x7f0400db,
            0x7f0400dc,
            0x7f0400dd,
            0x7f040461,
            0x7f04047d,
            0x7f040488,
            0x7f0404d4,
            0x7f0404de,
            0x7f0404df
    };
    /**
     * Eleven elements, of which only position 0 is a 0x0101 id.
     */
    public static final int[] ATTRS_37 = new int[]{
            0x01010107,
            0x7f0400a1,
            0x7f0400a3,
            0x7f0400a5,
            0x7f0400a6,
            0x7f0400ac,
            0x7f0400ce,
            0x7f0400df,
            0x7f040200,
            0x7f040207,
            0x7f0405d8
    };
    /**
     * Two consecutive ids, 0x7f0404d5 and 0x7f0404d6.
     */
    public static final int[] ATTRS_38 = new int[]{
            0x7f0404d5,
            0x7f0404d6
    };
    /**
     * Five elements, from 0x7f0401c7 to 0x7f040300.
     */
    public static final int[] ATTRS_39 = new int[]{
            0x7f0401c7,
            0x7f0401c9,
            0x7f0401ca,
            0x7f0401cc,
            0x7f040300
    };
    public static final int[] ATTRS_40 = new int[]{
            0x7f0400ac,
            0x7f0405d8
    };
    public static final int[] ATTRS_41 = new int[]{
            0x7f04047d,
            0x7f040488
    };
    public static final int[] ATTRS_42 = new int[]{
            0x7f0401ab,
            0x7f0404dd
    };
    /**
     * Seven elements, made of two consecutive runs: 0x7f04057b to 0x7f04057e, then 0x7f0405b8 to
     * 0x7f0405ba.
     */
    public static final int[] ATTRS_43 = new int[]{
            0x7f04057b,
            0x7f04057c,
            0x7f04057d,
            0x7f04057e,
            0x7f0405b8,
            0x7f0405b9,
            0x7f0405ba
    };
    /**
     * Five elements. Positions 1 and 2 here correspond to positions 0 and 2 of ATTRS_45 only in
     * part: only 0x0101057f is shared.
     */
    public static final int[] ATTRS_44 = new int[]{
            0x010104b6,
            0x01010570,
            0x0101057f,
            0x7f04026d,
            0x7f04034e
    };
    public static final int[] ATTRS_45 = new int[]{
            0x01010034,
            0x0101057f,
            0x7f04034e
    };
    /**
     * Three elements: 0x7f04005e, 0x7f040102 and 0x7f0402f4.
     */
    public static final int[] ATTRS_46 = new int[]{
            0x7f04005e,
            0x7f040102,
            0x7f0402f4
    };
    public static final int[] ATTRS_47 = new int[]{
            0x7f040362,
            0x7f040364,
            0x7f0403fa,
            0x7f0404e8,
            0x7f040596
    };
    /**
     * Twelve elements. Positions 3 to 7 hold the consecutive ids 0x7f04020c to 0x7f040210.
     */
    public static final int[] ATTRS_48 = new int[]{
            0x01010155,
            0x01010159,
            0x010101a5,
            0x7f04020c,
            0x7f04020d,
            0x7f04020e,
            0x7f04020f,
            0x7f040210,
            0x7f040213,
            0x7f040221,
            0x7f040366,
            0x7f04047d
    };
    /**
     * Twenty-four elements, all 0x7f04 ids, from 0x7f04002a to 0x7f0403b0.
     */
    public static final int[] ATTRS_49 = new int[]{
            0x7f04002a,
            0x7f04005e,
            0x7f0401ea,
            0x7f04029a,
            0x7f04029b,
            0x7f0402a3,
            0x7f0402d2,
            0x7f0402d3,
            0x7f0402d5,
            0x7f0402d8,
            0x7f0402da,
            0x7f0402db,
            0x7f0402df,
            0x7f0402e0,
            0x7f0402e1,
            0x7f0402ed,
            0x7f0402ee,
            0x7f0402ef,
            0x7f0402f0,
            0x7f0402f8,
            0x7f0402f9,
            0x7f0402fc,
            0x7f0403ad,
            0x7f0403b0
    };
    /**
     * Eighteen elements, all 0x7f04 ids, ending with 0x7f0404e5.
     */
    public static final int[] ATTRS_50 = new int[]{
            0x7f04010e,
            0x7f04017e,
            0x7f04020b,
            0x7f040212,
            0x7f040214,
            0x7f040215,
            0x7f040286,
            0x7f040287,
            0x7f0402dd,
            0x7f0402e9,
            0x7f0403b2,
            0x7f040413,
            0x7f040418,
            0x7f04041a,
            0x7f04046c,
            0x7f04047d,
            0x7f040488,
            0x7f0404e5
    };
    /**
     * Thirty-eight elements. Positions 18 to 24 hold the consecutive ids 0x7f0402e2 to 0x7f0402e8.
     */
    public static final int[] ATTRS_51 = new int[]{
            0x010100b3,
            0x010100d4,
            0x010100dd,
            0x0101011f,
            0x7f04008b,
            0x7f0401c9,
            0x7f0401ca,
            0x7f0401de,
            0x7f0401ea,
            0x7f0401fa,
            0x7f040286,
            0x7f0402d3,
            0x7f0402d6,
            0x7f0402d9,
            0x7f0402da,
            0x7f0402db,
            0x7f0402dc,
            0x7f0402e1,
            0x7f0402e2,
            0x7f0402e3,
            0x7f0402e4,
            0x7f0402e5,
            0x7f0402e6,
            0x7f0402e7,
            0x7f0402e8,
            0x7f0402ec,
            0x7f0402ee,
            0x7f0402f0,
            0x7f0402f1,
            0x7f0403b0,
            0x7f04047d,
            0x7f040488,
            0x7f0404cf,
            0x7f0404e1,
            0x7f0404e2,
            0x7f0404e3,
            0x7f0404e4,
            0x7f0405ae
    };
    public static final int[] ATTRS_52 = new int[]{
            0x7f04038a
    };
    /**
     * Two elements, 0x7f0403b9 and 0x7f0405da.
     */
    public static final int[] ATTRS_53 = new int[]{
            0x7f0403b9,
            0x7f0405da
    };
    public static final int[] ATTRS_54 = new int[]{
            0x7f0402cc
    };
    public static final int[] ATTRS_55 = new int[]{
            0x7f04007e
    };
    /**
     * Seventeen elements: four 0x0101 ids, then thirteen 0x7f04 ids.
     */
    public static final int[] ATTRS_56 = new int[]{
            0x01010034,
            0x0101011f,
            0x0101014f,
            0x01010150,
            0x7f04005e,
            0x7f0401b1,
            0x7f0401b3,
            0x7f0401ea,
            0x7f040270,
            0x7f04028f,
            0x7f04034a,
            0x7f04034b,
            0x7f0403fa,
            0x7f0404de,
            0x7f0404df,
            0x7f040558,
            0x7f040594
    };
    /**
     * Twenty-nine elements. Positions 0 to 6 hold 0x0101 ids, so 0x7f04003e sits at position 7.
     */
    public static final int[] ATTRS_57 = new int[]{
            0x01010034,
            0x010100da,
            0x0101011f,
            0x0101014f,
            0x01010150,
            0x01010220,
            0x01010264,
            0x7f04003e,
            0x7f04003f,
            0x7f04004d,
            0x7f040054,
            0x7f04005e,
            0x7f040104,
            0x7f04015c,
            0x7f0401b2,
            0x7f040276,
            0x7f040286,
            0x7f04028f,
            0x7f0402aa,
            0x7f040301,
            0x7f04044e,
            0x7f04044f,
            0x7f04046d,
            0x7f04046e,
            0x7f04046f,
            0x7f0404e6,
            0x7f0404f0,
            0x7f0405d7,
            0x7f0405e3
    };
    /**
     * Ten elements covering 0x7f04018b to 0x7f040195. 0x7f040190 is not among them.
     */
    public static final int[] ATTRS_58 = new int[]{
            0x7f04018b,
            0x7f04018c,
            0x7f04018d,
            0x7f04018e,
            0x7f04018f,
            0x7f040191,
            0x7f040192,
            0x7f040193,
            0x7f040194,
            0x7f040195
    };
    /**
     * Eleven elements. Positions 0 to 6 are the consecutive ids 0x7f04017f to 0x7f040185.
     */
    public static final int[] ATTRS_59 = new int[]{
            0x7f04017f,
            0x7f040180,
            0x7f040181,
            0x7f040182,
            0x7f040183,
            0x7f040184,
            0x7f040185,
            0x7f04047d,
            0x7f040488,
            0x7f0404de,
            0x7f0404df
    };
    /**
     * Eight elements. The first five match the first five of ATTRS_8 in the same order.
     */
    public static final int[] ATTRS_60 = new int[]{
            0x0101011f,
            0x01010120,
            0x01010440,
            0x7f04005e,
            0x7f040078,
            0x7f04018a,
            0x7f04047d,
            0x7f040488
    };
    /**
     * This array has 41 elements, so its positions run from 0 to 40. The first six are 0x0101 ids.
     */
    public static final int[] ATTRS_61 = new int[]{
            0x0101000e,
            0x01010024,
            0x010100c4,
            0x01010146,
            0x010102de,
            0x010102df,
            0x7f0400cf,
            0x7f040283,
            0x7f040284,
            0x7f0402f7,
            0x7f0402fa,
            0x7f0403ba,
            0x7f040578,
            0x7f040579,
            0x7f04057a,
            0x7f04057f,
            0x7f040580,
            0x7f040581,
            0x7f040585,
            0x7f040586,
            0x7f040587,
            0x7f040588,
            0x7f040589,
            0x7f04058d,
            0x7f04058e,
            0x7f04058f,
            0x7f040590,
            0x7f0405b3,
            0x7f0405b4,
            0x7f0405b5,
            0x7f0405b7,
            0x7f0405bb,
            0x7f0405bc,
            0x7f0405bd,
            0x7f0405be,
            0x7f0405bf,
            0x7f0405c0,
            0x7f0405c1,
            0x7f0405c2,
            0x7f0405c4,
            0x7f0405c6
    };
    /**
     * Three consecutive ids, from 0x7f0404b4 to 0x7f0404b6.
     */
    public static final int[] ATTRS_62 = new int[]{
            0x7f0404b4,
            0x7f0404b5,
            0x7f0404b6
    };
    public static final int[] ATTRS_63 = new int[]{
            0x0101011f,
            0x7f040024,
            0x7f040042,
            0x7f04005b,
            0x7f04005e,
            0x7f04005f,
            0x7f0401ea,
            0x7f0403a4,
            0x7f04047d,
            0x7f040488
    };
    public static final int[] ATTRS_64 = new int[]{
            0x7f0405f1
    };
    /**
     * One element, 0x7f0405d8, which is also the last element of ATTRS_37 and ATTRS_40.
     */
    public static final int[] ATTRS_65 = new int[]{
            0x7f0405d8
    };
    /**
     * Three elements, all 0x0101 ids.
     */
    public static final int[] ATTRS_66 = new int[]{
            0x01010002,
            0x010100f2,
            0x0101014f
    };
    /**
     * Twenty-seven elements. The run is consecutive up to 0x7f040511 at position 21, then skips
     * 0x7f040512 and 0x7f040515.
     */
    public static final int[] ATTRS_67 = new int[]{
            0x7f0404fc,
            0x7f0404fd,
            0x7f0404fe,
            0x7f0404ff,
            0x7f040500,
            0x7f040501,
            0x7f040502,
            0x7f040503,
            0x7f040504,
            0x7f040505,
            0x7f040506,
            0x7f040507,
            0x7f040508,
            0x7f040509,
            0x7f04050a,
            0x7f04050b,
            0x7f04050c,
            0x7f04050d,
            0x7f04050e,
            0x7f04050f,
            0x7f040510,
            0x7f040511,
            0x7f040513,
            0x7f040514,
            0x7f040516,
            0x7f040517,
            0x7f040518
    };
    public static final int[] ATTRS_68 = new int[]{
            0x7f040561
    };
    /**
     * Seventy-five elements: seven 0x0101 ids, then 68 0x7f04 ids. Several consecutive runs here,
     * such as 0x7f040090 to 0x7f04009a at positions 7 to 17, let a position be checked by offset.
     */
    public static final int[] ATTRS_69 = new int[]{
            0x0101000e,
            0x0101009a,
            0x0101011f,
            0x0101013f,
            0x01010150,
            0x01010157,
            0x0101015a,
            0x7f040090,
            0x7f040091,
            0x7f040092,
            0x7f040093,
            0x7f040094,
            0x7f040095,
            0x7f040096,
            0x7f040097,
            0x7f040098,
            0x7f040099,
            0x7f04009a,
            0x7f040196,
            0x7f040197,
            0x7f040198,
            0x7f040199,
            0x7f04019a,
            0x7f04019b,
            0x7f04019e,
            0x7f04019f,
            0x7f0401f2,
            0x7f0401f3,
            0x7f0401f4,
            0x7f0401f5,
            0x7f0401f6,
            0x7f0401f7,
            0x7f0401f8,
            0x7f0401f9,
            0x7f040201,
            0x7f040202,
            0x7f040203,
            0x7f040204,
            0x7f040205,
            0x7f040206,
            0x7f040208,
            0x7f040209,
            0x7f040211,
            0x7f040289,
            0x7f04028a,
            0x7f04028b,
            0x7f04028c,
            0x7f040292,
            0x7f040293,
            0x7f040294,
            0x7f040295,
            0x7f040296,
            0x7f04041e,
            0x7f04041f,
            0x7f040420,
            0x7f040421,
            0x7f040422,
            0x7f04042e,
            0x7f04042f,
            0x7f040430,
            0x7f040443,
            0x7f040444,
            0x7f040445,
            0x7f04047d,
            0x7f040488,
            0x7f0404c8,
            0x7f0404c9,
            0x7f0404ca,
            0x7f0404cb,
            0x7f0404cc,
            0x7f0404cd,
            0x7f0404ce,
            0x7f0404ed,
            0x7f0404ee,
            0x7f0404ef
    };
    /**
     * Three elements, reached by ATTRS_70_INDEX_0 to ATTRS_70_INDEX_2.
     */
    public static final int[] ATTRS_70 = new int[]{
            0x01010034,
            0x7f0401fb,
            0x7f0401fc
    };
    /**
     * Nine elements: seven 0x0101 ids, then 0x7f04005e and 0x7f04049a at positions 7 and 8.
     */
    public static final int[] ATTRS_71 = new int[]{
            0x01010034,
            0x01010098,
            0x010100d5,
            0x010100f6,
            0x0101013f,
            0x01010140,
            0x0101014f,
            0x7f04005e,
            0x7f04049a
    };
}
