/*
 * Turns calibration data into byte sequences: float arrays become four bytes per value, written
 * either as raw IEEE floats or as signed fixed-point numbers, and both paths emit each value's
 * bytes least significant first. createHeader builds a four-byte header from the curve type,
 * sampling rate and channel, and for some channels also from the EQ type and a model-name check.
 * subdataWithRange copies a slice out of a byte array. The class has no fields, so one instance
 * can serve any number of calls.
 */
package com.zendanor.dmaudysseylibrary;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class CoefficentDataUtil {

    /**
     * ByteBuffer writes big-endian by default, so 1.0f gives 3F 80 00 00.
     */
    private byte[] floatToByteBuffer(Float value) {
        return ByteBuffer.allocate(4).putFloat(value).array();
    }

    /**
     * Convert converts float[] data into byte[] data.
     *
     * @param value float[]
     * @return byte type
     */
    public byte[] floatToByteData(float[] value) {
        // Output grows by exactly four bytes per input value; an empty array gives an empty
        // result, and a null array throws at the length check.
        List<Byte> res = new ArrayList<>();

        if (value.length > 0) {
            for (float actValue : value) {
                byte[] buffer = this.floatToByteBuffer(actValue);
                byte[] str = new byte[]{0, 0, 0, 0};
                for (int i = 0; i < str.length; i++) {
                    // Reading the big-endian buffer backwards emits the least significant byte
                    // first, so 1.0f becomes 00 00 80 3F.
                    str[i] = buffer[3 - i];
                    res.add(str[i]);
                }
            }
        }

        byte[] bytes = new byte[res.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = res.get(i);
        }

        return bytes;
    }

    /**
     * Convert converts float[] data into byte[] data.
     *
     * @param value float[]
     * @return byte type
     */
    public byte[] floatToFixedByteData(float[] value) {

        // Unlike floatToByteData, each value is first turned into a signed fixed-point integer by
        // floatToFixed32bits before its bytes are written.
        List<Byte> res = new ArrayList<>();

        for (float f2 : value) {
            int temp = floatToFixed32bits(f2);

            String.format("%08x", temp);
            int iBuff = temp;

            byte[] buffer = new byte[4];
            for (int m = 0; m < 4; m++) {

                // The mask selects byte m counting from the least significant; after the shift the
                // cast keeps only those eight bits, so the sign extension of >> for m = 3 does not
                // change the result.
                int not = 255 << (m * 8);
                String.format("%08x", not);
                // buffer ends up big-endian, with buffer[0] holding the most significant byte.
                buffer[3 - m] = (byte) ((iBuff & not) >> (m * 8));
                String.format("%02x", buffer[3 - m]);
            }

            String str2 = "";
            for(int i = 0; i<4; i++) {
                // Reading buffer backwards appends the least significant byte first, so 0x40000000
                // is added as 00 00 00 40.
                res.add(buffer[3-i]);
                str2 += String.format("%02x", buffer[i]);
            }
        }

        byte[] bytes = new byte[res.size()];
        for (int j = 0; j < bytes.length; j++) {
            bytes[j] = res.get(j);
        }

        return bytes;
    }


    /**
     * Convert converts 32bits fixed float data
     *
     * @param value float type
     * @return int type
     */
    private int floatToFixed32bits(float value) {
        int temp1, temp2;
        boolean minus_flag;
        float f2;

        minus_flag = (value < 0) ? true : false;
        f2 = Math.abs(value);

        // Magnitudes of 1.0 or more saturate to 0x7FFFFFFF, the largest positive int.
        if (f2 >= 1.0) {
            temp2 = Integer.MAX_VALUE;
        } else {
            temp2 = 0x00000000;
            // Builds 31 fraction bits by repeated doubling: each pass drops the integer part,
            // doubles the rest and takes a 1 bit if that reaches 1.0. For 0.5 the first pass gives
            // a 1 and every later pass a 0, so temp2 ends at 0x40000000, which is 0.5 times 2^31.
            // NaN produces no bits and returns 0.
            for (int n = 0; n < 31; n++) {
                temp2 = temp2 << 1;
                temp1 = (int) f2;
                f2 = (f2 - temp1) * 2;
                temp2 |= (f2 >= 1.0f) ? 0x00000001 : 0x00000000;
            }
        }
        // set mSign (MSB) if value is negative
        if (minus_flag) {
            // Negative values take the bitwise inverse of the magnitude with the top bit set, so
            // -0.5 gives 0xBFFFFFFF and -1.0 gives 0x80000000.
            temp2 = 0x80000000 | (~temp2);
        }

        String.format("%08x", temp2);

        return temp2;
    }

    /**
     * Convert filter output into byte data.
     *
     * @param multEQType multEQType
     * @param targetCurveType targetCurveType
     * @param samplingFreq samplingFreq
     * @return byte type
     */
    public byte[] createHeader(EnMultEQType multEQType, EnTargetCurveType targetCurveType,
                               EnChannelType channelType, EnSamplingFreq samplingFreq,
                               String modelName) {

        // Byte 0 holds the curve flag, byte 1 the sampling rate, byte 2 the channel code and byte
        // 3 is always zero.
        byte[] bret = new byte[4];

        // Only the two high-frequency roll-off curves give 0; every other curve, including null,
        // gives 1.
        if (targetCurveType == EnTargetCurveType.EnTargetCurveType_HighFrequencyRollOff1 ||
                targetCurveType == EnTargetCurveType.EnTargetCurveType_HighFrequencyRollOff2) {
            bret[0] = (byte) 0x00;
        } else {
            bret[0] = (byte) 0x01;
        }
        // Uses the constant's declaration position, so reordering EnSamplingFreq changes the bytes
        // produced; a null samplingFreq throws here.
        bret[1] = (byte) samplingFreq.ordinal();
        // 0xFF remains when the channel has no case below or fails its EQ-type condition, e.g.
        // EnChannelType_SurrRightB with any EQ type other than the two it lists.
        bret[2] = (byte) 0xFF;

        // A null channelType throws NullPointerException. Several channel types share one code, so
        // byte 2 alone does not identify the channel.
        switch (channelType) {

            case EnChannelType_FrontLeft:
                bret[2] = (byte) 0x00;
                break;
            case EnChannelType_Center:
                bret[2] = (byte) 0x01;
                break;
            case EnChannelType_FrontRight:
                bret[2] = (byte) 0x02;
                break;

            case EnChannelType_FrontWideRight:
                bret[2] = (byte) 0x15;
                break;

            case EnChannelType_SurrRight:
            case EnChannelType_SurrRightA:
                bret[2] = (byte) 0x03;
                break;
            case EnChannelType_SurrRightB:
                if (multEQType == EnMultEQType.EnMultEQType_MultEQ
                        || multEQType == EnMultEQType.EnMultEQType_MultEQXT) {
                    bret[2] = (byte) 0x05;
                }
                break;
            case EnChannelType_SBackRight:
                bret[2] = (byte) 0x07;
                break;
            case EnChannelType_SBackCenter:
            case EnChannelType_SBackLeft:
                bret[2] = (byte) 0x08;
                break;
            case EnChannelType_SurrLeftB:

                if (multEQType == EnMultEQType.EnMultEQType_MultEQ
                        || multEQType == EnMultEQType.EnMultEQType_MultEQXT) {
                    bret[2] = (byte) 0x0A;
                }
                break;
            case EnChannelType_SurrLeftA:
            case EnChannelType_SurrLeft:
                bret[2] = (byte) 0x0C;
                break;
            case EnChannelType_FrontWideLeft:
                bret[2] = (byte) 0x1c;
                break;
            case EnChannelType_FrontHeightLeft:
                bret[2] = (byte) 0x10;
                break;
            case EnChannelType_FrontHeightCenter:
                bret[2] = (byte) 0x12;
                break;
            case EnChannelType_FrontHeightRight:
                bret[2] = (byte) 0x14;
                break;
            case EnChannelType_TopFrontRight:
                bret[2] = (byte) 0x04;
                break;
            case EnChannelType_TopMiddleRight:
                bret[2] = (byte) 0x05;
                break;
            case EnChannelType_TopBackRight:
                bret[2] = (byte) 0x06;
                break;
            case EnChannelType_SurrHeightRight:
                bret[2] = (byte) 0x16;
                break;
            case EnChannelType_RearHeightRight:
                // The code for this channel depends on the EQ type; with any EQ type not listed,
                // byte 2 stays 0xFF.
                if (multEQType == EnMultEQType.EnMultEQType_MultEQXT32) {
                    bret[2] = (byte) 0x13;
                } else if (multEQType == EnMultEQType.EnMultEQType_MultEQ
                        || multEQType == EnMultEQType.EnMultEQType_MultEQXT) {
                    bret[2] = (byte) 0x17;
                }
                break;
            case EnChannelType_Overhead:
                bret[2] = (byte) 0x1D;
                break;
            case EnChannelType_RearHeightLeft:

                if (multEQType == EnMultEQType.EnMultEQType_MultEQXT32) {
                    bret[2] = (byte) 0x11;
                } else if (multEQType == EnMultEQType.EnMultEQType_MultEQ
                        || multEQType == EnMultEQType.EnMultEQType_MultEQXT) {
                    bret[2] = (byte) 0x1A;
                }
                break;

            case EnChannelType_SurrHeightLeft:
                bret[2] = (byte) 0x1B;
                break;
            case EnChannelType_TopBackLeft:
                bret[2] = (byte) 0x09;
                break;
            case EnChannelType_TopMiddleLeft:
                bret[2] = (byte) 0x0A;
                break;
            case EnChannelType_TopFrontLeft:
                bret[2] = (byte) 0x0B;
                break;
            case EnChannelType_FrontDolbyLeft:
                bret[2] = (byte) 0x1A;
                break;
            case EnChannelType_FrontDolbyRight:
                bret[2] = (byte) 0x17;
                break;
            case EnChannelType_SurrDolbyRight:
            case EnChannelType_SBDolbyRight:
                bret[2] = (byte) 0x18;
                break;
            case EnChannelType_SurrDolbyLeft:
            case EnChannelType_SBDolbyLeft:
                bret[2] = (byte) 0x19;
                break;
            case EnChannelType_SWLFE:
            case EnChannelType_SWMix1:
            case EnChannelType_SWLeft2sp:
            case EnChannelType_SWLeft3sp:
            case EnChannelType_SWFront2sp:
            case EnChannelType_SWFront3sp:
            case EnChannelType_SWMiddle2sp:
            case EnChannelType_SWFrontLeft4sp:
            case EnChannelType_SWFrontLeft3sp:
                bret[2] = (byte) 0x0D;
                break;
            case EnChannelType_SWMix2:
            case EnChannelType_SWRight2sp:
            case EnChannelType_SWRight3sp:
            case EnChannelType_SWBack2sp:
            case EnChannelType_SWBack3sp:
            case EnChannelType_SWLFE2sp:
            case EnChannelType_SWFrontRight4sp:
            case EnChannelType_SWFrontRight3sp:
                bret[2] = (byte) 0x0E;
                break;
            case EnChannelType_SWMix3:
            case EnChannelType_SWBackLeft4sp:
            case EnChannelType_SWRear3sp:
                bret[2] = (byte) 0x21;
                break;
            case EnChannelType_SWMix4:
            case EnChannelType_SWBackRight4sp:
                bret[2] = (byte) 0x22;
                break;
            case EnChannelType_SWLFE3sp:
                bret[2] = (byte) 0x0F;
                break;
        }
        bret[3] = (byte) 0x00;

        // This override runs after the switch, so for matching models it replaces whatever code
        // the two SB Dolby channels got above. The model check runs for every channel, so a null
        // modelName throws here whatever the channel.
        if (isGriffinLiteAVR(modelName)) {
            if (channelType == EnChannelType.EnChannelType_SBDolbyRight) {
                bret[2] = (byte) 0x1F;
            }
            if (channelType == EnChannelType.EnChannelType_SBDolbyLeft) {
                bret[2] = (byte) 0x20;
            }
        }

        return bret;
    }

    /**
     * Copy a range of bytes into a new array.
     *
     * @param data byte data
     * @param start startIndex
     * @param len length
     * @return byte type
     */
    public byte[] subdataWithRange(byte[] data, int start, int len) {

        // Copies data[start] through data[start + len - 1] and returns an empty array for len 0. A
        // negative len throws NegativeArraySizeException, and a range running past the end of data
        // throws ArrayIndexOutOfBoundsException partway through the copy.
        byte[] ret = new byte[len];
        LogUtil.d("source.length = " + data.length);
        LogUtil.d("startIndex+len = " + (start + len));
        int retIndex = 0;
        for (int index = start; index < (start + len); index++) {
            ret[retIndex] = data[index];
            retIndex++;
        }
        LogUtil.d("----------0217 retIndex = " + retIndex);
        return ret;
    }

    /**
     * judge Griffin Lite device
     *
     * @param modelName AVR model name
     * @return true:Griffin Lite / false:not Griffin Lite
     */
    private static boolean isGriffinLiteAVR(String modelName) {
        // Matching is by case-sensitive prefix, so any longer name that begins with a listed
        // string also counts; a name matching no prefix, including the empty string, gives false.
        boolean isGriffinLite = false;

        // Checking Griffin Lite AVR models

        if (modelName.startsWith("Denon AVR-X8500H")
                || modelName.startsWith("Denon AVC-X8500H")
                || modelName.startsWith("Marantz AV8805")) {
            isGriffinLite = true;
        }
        if (modelName.startsWith("Denon AVR-A110")
                || modelName.startsWith("Denon AVC-A110")) {
            isGriffinLite = true;
        }
        if (modelName.startsWith("Denon AVR-X6700H")
                || modelName.startsWith("Denon AVC-X6700H")
                || modelName.startsWith("Denon AVR-X4700H")
                || modelName.startsWith("Denon AVC-X4700H")) {
            isGriffinLite = true;
        }
        if (modelName.startsWith("Marantz AV7706")
                || modelName.startsWith("Marantz SR8015")
                || modelName.startsWith("Marantz SR7015")) {
            isGriffinLite = true;
        }

        if( modelName.startsWith("Marantz AV 10")
                || modelName.startsWith("Denon AVR-A1H")
                || modelName.startsWith("Denon AVC-A1H")) {
            isGriffinLite = true;
        }
        if( modelName.startsWith("Denon AVR-X3800H")
                || modelName.startsWith("Denon AVC-X3800H")
                || modelName.startsWith("Denon AVR-X4800H")
                || modelName.startsWith("Denon AVC-X4800H")
                || modelName.startsWith("Marantz CINEMA 50")
                || modelName.startsWith("Marantz CINEMA 40") ) {
            isGriffinLite = true;
        }
        if( modelName.startsWith("Denon AVR-X6800H")
                || modelName.startsWith("Denon AVC-X6800H")
                || modelName.startsWith("Marantz CINEMA 30") ) {
            isGriffinLite = true;
        }
        if( modelName.startsWith("Denon AVR-A10H")
                || modelName.startsWith("Denon AVC-A10H") ) {
            isGriffinLite = true;
        }
        if( modelName.startsWith("Marantz AV 20")
                || modelName.startsWith("Marantz AV 30") ) {
            isGriffinLite = true;
        }
        if( modelName.startsWith("Denon AVR-X3900H")
                || modelName.startsWith("Denon AVC-X3900H")
                || modelName.startsWith("Marantz CINEMA 50 SERIES 2") ) {
            isGriffinLite = true;
        }

        return isGriffinLite;
    }

}
