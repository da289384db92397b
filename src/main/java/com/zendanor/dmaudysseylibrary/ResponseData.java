/*
 * Decodes bytes as consecutive big-endian 4-byte floats, the ByteBuffer default, then stores the
 * raw bytes, which getDistance returns as given.
 */
package com.zendanor.dmaudysseylibrary;

import java.nio.ByteBuffer;

public class ResponseData {
	byte[] mResponceData;

	public void setResponseData(int position, EnChannelType enChannel, byte[] responseData) {
		
		// Sized length/4 + 1, so the final slot stays 0; a length not divisible by 4 makes the
		// last getFloat throw IndexOutOfBoundsException.
		float data[] = new float[responseData.length / 4 + 1];
		int indexdata = 0;

        for(int i=0; i < responseData.length; i=i+4) {
        	data[indexdata] = ByteBuffer.wrap(responseData).getFloat(i);
        	indexdata++;
        }
        Channel ch = new Channel();
        ch.setResponseData(position, data); 

        mResponceData = responseData;
	}
    
	public byte[] getDistance() {
		return mResponceData;
	}
}
