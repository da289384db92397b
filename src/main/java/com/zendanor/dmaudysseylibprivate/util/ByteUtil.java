package com.zendanor.dmaudysseylibprivate.util;

import java.nio.ByteBuffer;

public class ByteUtil {

    /**
     * This method appends second byte array to the first byte array and
     * returns the byte array.
     *
     * @param first byte array
     * @param next byte array
     * @return New byte array
     */
    public static byte[] appendBytes(byte[] first, byte[] next) {
        // A null first returns next itself, not a copy. When first is non-null, next must be
        // non-null or this throws.
        if (first == null) {
            return next;
        }
        ByteBuffer byteBuffer = ByteBuffer.allocate(first.length + next.length);
        byteBuffer.put(first).put(next);
        return byteBuffer.array();
    }
}
