/*
 * Immutable record of the client application and its device, built once and read through getters.
 * Two getters combine fields into the identifier and user-agent strings.
 */
package com.dalvelio.ymaclient;

import com.dalvelio.android.common.util.StringUtils;

public class ApplicationData {
  private final String name;
  private final String version;
  private final String channel;
  private final String platform;
  private final String system;
  private final String deviceName;
  private final String deviceId;
  private final boolean tablet;
  private final String userAgentId;
  private final Integer siteId;

  public ApplicationData(String name, String version, String channel, String platform,
      String system, String deviceName, String deviceId, boolean tablet,
      String userAgentId, Integer siteId) {
    this.name = name;
    this.version = version;
    // A null, empty or whitespace-only channel is stored as "-", so the channel segment of
    // getApplicationId is never blank.
    this.channel = StringUtils.isNotBlank(channel) ? channel : "-";
    this.platform = platform;
    this.system = system;
    this.deviceName = deviceName;
    this.deviceId = deviceId;
    this.tablet = tablet;
    this.userAgentId = userAgentId;
    this.siteId = siteId;
  }

  public String getName() {
    return name;
  }

  public String getVersion() {
    return version;
  }

  public String getChannel() {
    return channel;
  }

  public String getPlatform() {
    return platform;
  }

  public String getSystem() {
    return system;
  }

  public String getDeviceName() {
    return deviceName;
  }

  public String getDeviceId() {
    return deviceId;
  }

  public boolean isTablet() {
    return tablet;
  }

  /**
   * Joins with pipes in the order platform, name, version, channel. For example "android", "app",
   * "2.0" and a blank channel give "android|app|2.0|-"; a null field appears as "null".
   */
  public String getApplicationId() {
    return platform + "|" + name + "|" + version + "|" + channel;
  }

  /**
   * Puts a single space between the two values, so "Agent" and "2.0" give "Agent 2.0".
   */
  public String getUserAgent() {
    return userAgentId + " " + version;
  }

  public Integer getSiteId() {
    return siteId;
  }
}
