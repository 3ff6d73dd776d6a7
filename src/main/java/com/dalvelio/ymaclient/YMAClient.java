/*
 * Process-wide singleton that holds the current Environment, ApplicationData, AuthAccount and a
 * forced-block flag. DeprecationCheckingApiGateway reads its ApplicationData to decide whether a
 * status check can run. All fields start as null or false, and init sets the first three together.
 */
package com.dalvelio.ymaclient;

import com.dalvelio.android.common.security.AuthAccount;

public final class YMAClient {
  private final static String TAG = YMAClient.class.getName();
  /**
   * Created eagerly when the class loads, so getInstance always returns this same object.
   */
  private final static YMAClient INSTANCE = new YMAClient();
  private Environment environment;
  private AuthAccount authAccount;
  private ApplicationData applicationData;
  private boolean forceAssassainBlock;

  private YMAClient() {
    setEnvironment(null);
    setApplicationData(null);
    setForceAssassainBlock(false);
    setAuthAccount(null);
  }

  public static synchronized YMAClient getInstance() {
    return INSTANCE;
  }

  public void init(final Environment environment, final ApplicationData applicationData,
      final AuthAccount authAccount) {
    setEnvironment(environment);
    setAuthAccount(authAccount);
    setApplicationData(applicationData);
  }

  public ApplicationData getApplicationData() {
    return applicationData;
  }

  public void setApplicationData(ApplicationData applicationData) {
    this.applicationData = applicationData;
  }

  public Environment getEnvironment() {
    return environment;
  }

  public void setEnvironment(Environment environment) {
    this.environment = environment;
  }

  /**
   * Delegates to environment, so this method and getMacBaseUrl need a non-null Environment from
   * init or setEnvironment first.
   */
  public String getYmaBaseUrl() {
    return environment.getYmaBaseUrl();
  }

  public String getMacBaseUrl() {
    return environment.getMacBaseUrl();
  }

  public boolean isForceAssassainBlock() {
    return forceAssassainBlock;
  }

  public void setForceAssassainBlock(boolean forceAssassainBlock) {
    this.forceAssassainBlock = forceAssassainBlock;
  }

  public AuthAccount getAuthAccount() {
    return authAccount;
  }

  public void setAuthAccount(AuthAccount authAccount) {
    this.authAccount = authAccount;
  }


}
