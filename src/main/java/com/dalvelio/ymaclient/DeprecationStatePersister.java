package com.dalvelio.ymaclient;

/**
 * Storage contract for the last status name and the time of the last check, in epoch millis.
 */
public interface DeprecationStatePersister {
  void storeApplicationDeprecationStatus(String status);

  String retrieveApplicationDeprecationStatus();

  void storeMillisOfLastDeprecationCheck(long lastCheckTime);

  long retrieveMillisOfLastDeprecationCheck();
}
