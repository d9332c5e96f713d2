/*
 * Two static native methods convert one ByteBuffer's contents into another and return an int.
 */
package com.welrivia.messenger.voip;

import java.nio.ByteBuffer;

public class Resampler {
    public static native int convert48to44(ByteBuffer from, ByteBuffer to);
    public static native int convert44to48(ByteBuffer from, ByteBuffer to);
}
