/*
 * Wraps ApiGateway with a once-a-day application-status check and an in-memory state.
 * performDeprecationCheckIfRequired asks dispatchPendingTasks whether a check is due, using the
 * persisted time and status. If one is due, checkDeprecation records the time and sends a status
 * request. Its handler stores the result, updates the state, and either notifies the deprecation
 * handler or calls resume(). After a DEPRECATED result, deprecatedApplicationWillContinue must be
 * called to call resume() and return to OK.
 */
package com.dalvelio.ymaclient;

import com.dalvelio.android.common.net.ApiGateway;
import com.dalvelio.android.common.net.HttpUrlResponse;
import com.dalvelio.android.common.net.Request;
import com.dalvelio.android.common.net.ResponseCallback;
import com.dalvelio.android.common.util.Logger;
import com.dalvelio.ymaclient.datamodel.AppStatus;
import com.dalvelio.ymaclient.request.YMAAppStatusRequest;
import com.dalvelio.ymaclient.request.YMAAppStatusResponse;

public class DeprecationCheckingApiGateway extends ApiGateway {
  /**
   * 1000 * 60 * 60 * 24 = 86,400,000 ms, which fits in int arithmetic before widening to long.
   */
  public static final long LAST_DEPRECATION_CHECK_TIMEOUT = 1000 * 60 * 60 * 24; // 24hr
  private final static String TAG = DeprecationCheckingApiGateway.class.getName();
  enum DeprecationState {
    UNKNOWN,
    CHECKING,
    OK,
    DEPRECATED,
    END_OF_LIFE
  }
  private final DeprecationStatePersister statePersister;
  private DeprecationState deprecationState;
  private final YMAApplicationDeprecationHandler deprecationHandler;

  public DeprecationCheckingApiGateway(ApiGateway.HttpRequesterFactory requesterFactory,
                                       DeprecationStatePersister statePersister,
                                       YMAApplicationDeprecationHandler handler) {
    super(requesterFactory);
    this.statePersister = statePersister;
    deprecationHandler = handler;
    deprecationState = DeprecationState.UNKNOWN;
  }

  final boolean dispatchPendingTasks() {
    final long lastCheck = statePersister.retrieveMillisOfLastDeprecationCheck();
    boolean shouldCheck;

    // For example, a last check 25 hours ago always triggers a check. Within 24 hours a check
    // still runs when the stored status is null, is not a valid UpdateStatus name, or is
    // ENDOFLIFE.
    if ((System.currentTimeMillis() - lastCheck) > LAST_DEPRECATION_CHECK_TIMEOUT) {
      shouldCheck = true;
    } else {
      final String storedStatus = statePersister.retrieveApplicationDeprecationStatus();
      AppStatus.UpdateStatus status = null;
      if (storedStatus != null) {
        try {
          status = AppStatus.UpdateStatus.valueOf(storedStatus);
        } catch (IllegalArgumentException ignored) {
        }
      }
      shouldCheck = (status == null) || status.equals(AppStatus.UpdateStatus.ENDOFLIFE);
    }
    return shouldCheck;
  }

  public void performDeprecationCheckIfRequired() {
    if (dispatchPendingTasks()) {
      checkDeprecation();
    } else {
      Logger.debug(TAG, "App Status does not need to be checked (was ok within timeout)");
      deprecationState = DeprecationState.OK;
    }
  }

  final void checkDeprecation() {
    final YMAClient ymaClient = YMAClient.getInstance();
    final ApplicationData applicationData = ymaClient.getApplicationData();

    // Without ApplicationData the method returns with the state and the stored time unchanged, so
    // no request is sent.
    if (applicationData != null) {
      // The time is stored before the request is sent, so a failed request still counts as a check
      // for the next 24 hours, unless the stored status calls for a recheck.
      statePersister.storeMillisOfLastDeprecationCheck(System.currentTimeMillis());
      deprecationState = DeprecationState.CHECKING;
      new YMAAppStatusRequest().start(this, new StatusResponseHandler());
    }
  }

  class StatusResponseHandler implements YMAResponseHandler {

    private StatusResponseHandler() {
    }

    @Override
    public void handleResponse(final YMAResponse response) {
      handleAppStatus((YMAAppStatusResponse)response);
    }

    public void handleAppStatus(YMAAppStatusResponse response) {
      final AppStatus appStatus = response.getAppStatus();

      // The enum name is persisted before branching, so dispatchPendingTasks can parse it back
      // with valueOf later.
      statePersister.storeApplicationDeprecationStatus(appStatus.getUpdateStatus().name());
      switch (appStatus.getUpdateStatus()) {
        case DEPRECATED:
          deprecationState = DeprecationState.DEPRECATED;
          deprecationHandler.applicationIsDeprecated(appStatus.getMessage(), appStatus.getUrl());
          break;
        case ENDOFLIFE:
          deprecationState = DeprecationState.END_OF_LIFE;
          deprecationHandler.applicationIsEndOfLife(appStatus.getMessage(), appStatus.getUrl());
          break;
        default:
          deprecationState = DeprecationState.OK;
          resume();
          break;
      }
    }

    @Override
    public void handleError(final HttpUrlResponse httpResponse, final YMAError error) {
      // A failed status request is treated as OK and resumes, so the gateway does not stay in
      // CHECKING when the status call fails.
      deprecationState = DeprecationState.OK;
      resume();
    }
  }

  public void deprecatedApplicationWillContinue() {
    if (deprecationState == DeprecationState.DEPRECATED) {
      resume();
      deprecationState = DeprecationState.OK;
    }
  }

  @Override
  public void makeRequest(final Request<?> request, final ResponseCallback responseHandler) {
    super.makeRequest(request, responseHandler);
  }
}
