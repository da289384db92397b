package com.zendanor.dmaudysseylibrary;

/**
 * Callbacks for a chunked response transfer. Each chunk arrives with its size and channel, and
 * progress is reported both with the send result and separately.
 */
public interface GetResponseCommandListener {
    /**
     * Listener for when the command is sent.
     * @param isSuccess true when the command is able to be sent, false otherwise.
     * @param error error factor.
     * @param progress percent retrival complete
     * @param channelType channel on where the chunk is from
     */
    public void onSend(boolean isSuccess, DmError error, float progress, EnChannelType channelType);

    /**
     * Listener for when the data chunk obtained.
     * @param chunkSize size of the obtained chunk.
     * @param channelType channel on which the chunk is from.
     * @param chunk the data
     */
    public void onResponseDataObtained(int chunkSize, EnChannelType channelType, byte[] chunk);
    /**
     * Listener for the retrieval progress.
     * @param isSuccess true on success, false otherwise.
     * @param error error factor.
     * @param progress percent retrival complete
     * @param channelType channel on where the chunk is from
     */
    public void onProgress(boolean isSuccess, DmError error, float progress, EnChannelType channelType);
}
