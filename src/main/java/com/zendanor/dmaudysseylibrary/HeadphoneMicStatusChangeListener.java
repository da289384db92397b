package com.zendanor.dmaudysseylibrary;

/**
 * Event Listener to notify the microphone and headphone status changes.
 */
public interface HeadphoneMicStatusChangeListener {
  /**
   * @param isConnected
   *          true if connected, false otherwise
   */
  public void updateHeadphoneStatus(boolean isConnected);

  /**
   * @param isConnected
   *          true if connected, false otherwise
   */
  public void updateMicStatus(boolean isConnected);

}
