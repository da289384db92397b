package com.zendanor.dmaudysseylibrary;

import java.util.EventListener;

/**
 * Callbacks for a channel report request. onSend reports the send result; the other three report
 * per channel: the report, an in-progress state, or the speaker connection flag.
 */
@SuppressWarnings("unused")
public interface GetChannelReportCommandListener extends EventListener {
  /**
   * Occurs when Audyssey command is sent.
   *
   * @param isSuccess
   *          true: sent data success.
   *          false: The sent data failed.
   * @param error
   *          error factor.
   */
  public void onSend(boolean isSuccess, DmError error);

  /**
   * Call when the speaker channel report is obtained.
   *
   * @param channelType
   *          Channel type.
   *
   * @param channelReport
   *          channel report.
   *
   */
  public void onChannelReportObtained(EnChannelType channelType, ChannelReport channelReport);

  /**
   * Call when the speaker channel report is in progress.
   *
   * @param channelType
   *          Channel type.
   */
  public void onChannelReportInProgressObtained(EnChannelType channelType);

  /**
   * Call when the speaker connection flag of a channel is obtained.
   *
   * @param channelType
   *          Channel type.
   *
   * @param spConnect
   *          speaker connection flag.
   *
   */
  public void onChannelReportSpConnectObtained(EnChannelType channelType, EnSpeakerConnect spConnect);
}
