/*
 * Reads or sets one bit of an int mask by bit index, counting from the least significant bit.
 */
package com.cytato.myeyegym2.objects;

public class BinaryOperator {

    public static int readByte(int bitmask, int bit) {

        int cMask = bitmask;

        // Shifts right bit times and then tests the low bit, for example mask 6 (binary 110) at
        // bit 1 becomes 3, so the result is 1.
        for (int i = 0; i < bit; i++) {
            cMask >>= 1;
        }

        return ( (cMask & 1) == 1 ? 1 : 0 );
    }

    public static int writeByte(int bitmask, int bit, int bvalue) {

        // Any positive bvalue sets the bit; zero or a negative value clears it.
        int value = (bvalue > 0 ? 1 : 0);
        int result = bitmask;

        if (value == 1) {
            // set on bit
            result |= (1 << bit);
        } else {
            // set off bit
            result &= (~(1 << bit));
        }

        return result;
    }
}
