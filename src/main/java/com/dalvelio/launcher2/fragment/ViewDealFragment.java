/*
 * Shows one deal from a business listing. The listing comes from a ListingPointer and the deal
 * from an index into that listing's deals, both passed in through the arguments that newInstance
 * sets. onCreate reads them and records the listing in history. onCreateView fills the layout,
 * hiding each section whose data is missing, and fetches the terms as HTML in the background. The
 * options menu shares the deal either as short plain text or as a longer email body, and both
 * reuse getDealAvailability to describe when the deal runs.
 */
package com.dalvelio.launcher2.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvelio.android.common.net.HttpUrlResponse;
import com.dalvelio.android.common.util.Logger;
import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.android.common.util.ValidationUtils;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.models.ListingPointer;
import com.dalvelio.launcher2.tracking.Analytics;
import com.dalvelio.launcher2.util.AppUtils;
import com.dalvelio.launcher2.util.DateUtils;
import com.dalvelio.launcher2.util.ViewUtils;
import com.dalvelio.ymaclient.YMAError;
import com.dalvelio.ymaclient.YMAResponseHandler;
import com.dalvelio.ymaclient.datamodel.YMADeal;
import com.dalvelio.ymaclient.datamodel.YMAListing;
import com.dalvelio.ymaclient.request.YMAHtmlStringRequest;
import com.dalvelio.ymaclient.request.YMAHtmlStringResponse;

import java.util.Date;

public class ViewDealFragment extends YellFragment {

  /**
   * Log tag built from the class name and used when the terms request fails.
   */
  public static final String TAG = ViewDealFragment.class.getName();

  /**
   * Argument key for the deal index. The pointer uses the literal key "listing_pointer" in both
   * newInstance and onCreate, so the two must change together.
   */
  public static final String BUNDLE_ID_DEAL_INDEX = "dealIndex";

  private ListingPointer listingPointer;
  private YMAListing listing;
  /**
   * Set in onCreateView from dealIndex and read later by the share methods, so sharing relies on
   * the view having been created first.
   */
  private YMADeal deal;
  private int dealIndex;
  /**
   * Assigned only when the deal has a terms URL; the request callbacks read this field to hide the
   * spinner again.
   */
  private ProgressBar progressBar;

  private final Analytics analytics = YellApplication.getAnalytics();

  /**
   * Both values go into the arguments bundle, so they are restored with the fragment instead of
   * living only in fields.
   */
  public static ViewDealFragment newInstance(final ListingPointer listingPointer, final int dealIndex) {
    final ViewDealFragment fragment = new ViewDealFragment();
    final Bundle args = new Bundle();
    args.putParcelable("listing_pointer", listingPointer);
    args.putInt(BUNDLE_ID_DEAL_INDEX, dealIndex);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final Bundle args = getArguments();
    // Both checks fail at once when the fragment was created without the arguments newInstance
    // supplies.
    ValidationUtils.notNull(args, "Args was null. ListingPointer is required.");
    listingPointer = (ListingPointer) args.getParcelable("listing_pointer");
    ValidationUtils.notNull(listingPointer, "ListingPointer was null.");

    dealIndex = args.getInt(BUNDLE_ID_DEAL_INDEX);

    listing = listingPointer.getListing();
    // With no listing, the hosting activity is closed and the options menu is never enabled, so
    // the menu handlers never run with a null listing.
    if (listing == null) {
      getActivity().finish();
    } else {
      YellApplication.getHistoryModel().addHistory(listing);
      setHasOptionsMenu(true);
    }
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final View view = inflater.inflate(R.layout.view_deal_fragment, container, false);

    // When listing is null, the inflated layout is returned unfilled while the activity finishes.
    if (listing != null) {
      // dealIndex must be a valid position in the listing's deal list; the element is cast to
      // YMADeal.
      deal = (YMADeal) listing.getDeals().get(dealIndex);
      populateLayout(view, deal);
      YellApplication application = YellApplication.getApplication();
      application.setFontRecursive(view);
    }

    return view;
  }

  private void populateLayout(final View view, final YMADeal deal) {
    ViewUtils.setText(view, R.id.deal_title, deal.getTitle());

    // Each section below follows the same rule: it is filled when the deal has the data, otherwise
    // its whole layout is set to GONE.
    if (deal.getEndDate() != null) {
      ViewUtils.setText(view, R.id.deal_available_text, getDealAvailability(getActivity(), deal, new Date()));
    } else {
      view.findViewById(R.id.deal_available_layout).setVisibility(View.GONE);
    }

    if (StringUtils.isNotBlank(deal.getDescription())) {
      ViewUtils.setText(view, R.id.deal_details_text, deal.getDescription());
    } else {
      view.findViewById(R.id.deal_details_layout).setVisibility(View.GONE);
    }

    // The code waits in its own text view until the redeem button is pressed, and the press also
    // records an analytics event.
    if (StringUtils.isNotBlank(deal.getDisplayCode())) {
      ViewUtils.setHtml(view,
                        R.id.deal_redeem_text,
                        AppUtils.formatString(R.string.deal_redeem_prompt, listing.getCompanyName()));
      final TextView redeemCodeTextView = (TextView) view.findViewById(R.id.deal_redeem_code);
      redeemCodeTextView.setText(deal.getDisplayCode());

      final Button redeemButton = (Button) view.findViewById(R.id.deal_redeem_button);
      redeemButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          analytics.detailsScreenOnClickRedeemDeal(listing);
          // Fades the code in from fully transparent to opaque over 300 ms and removes the button
          // only once the fade ends, so both show briefly.
          final AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
          animation.setDuration(300);
          animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(final Animation arg0) {}

            @Override
            public void onAnimationRepeat(final Animation arg0) {}

            @Override
            public void onAnimationEnd(final Animation arg0) {
              redeemButton.setVisibility(View.GONE);
            }
          });
          // The code view is made visible first, and the animation then drives its alpha.
          redeemCodeTextView.setVisibility(View.VISIBLE);
          redeemCodeTextView.startAnimation(animation);
        }
      });
    } else {
      view.findViewById(R.id.deal_redeem_layout).setVisibility(View.GONE);
    }

    final String issuingCriteriaUrl = deal.getIssuingCriteriaUrl();
    if (StringUtils.isNotBlank(issuingCriteriaUrl)) {
      progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
      progressBar.setVisibility(View.VISIBLE);

      // The terms are fetched asynchronously through the API gateway. The spinner stays until one
      // of the two callbacks hides it, and on error a fixed "unavailable" message takes the place
      // of the HTML.
      final YMAHtmlStringRequest request = new YMAHtmlStringRequest(issuingCriteriaUrl);
      request.start(YellApplication.getApiGateway(), new YMAResponseHandler<YMAHtmlStringResponse>() {
        @Override
        public void handleResponse(final YMAHtmlStringResponse response) {
          progressBar.setVisibility(View.GONE);
          ViewUtils.setHtml(view, R.id.deal_terms_conditions_text, response.getHtmlString());
        }

        @Override
        public void handleError(final HttpUrlResponse httpUrlResponse, final YMAError error) {
          Logger.error(TAG, "Failed to get deal T&C - " + error);
          progressBar.setVisibility(View.GONE);
          ViewUtils.setText(view, R.id.deal_terms_conditions_text, R.string.deal_terms_conditions_unavailable);
        }
      });
    } else {
      view.findViewById(R.id.deal_terms_conditions_layout).setVisibility(View.GONE);
    }
  }

  /**
   * Builds the availability line from the deal's start and end dates and the supplied now. With a
   * start 10 days after now and an end 30 days after, both dates are formatted and
   * deal_valid_range joins them. With the same start but an end 120 days away, the end counts as
   * ongoing and deal_start shows only the start. With no future start and an end 30 days away,
   * deal_end wraps the end date.
   */
  static String getDealAvailability(final Context context, final YMADeal deal, final Date now) {
    final Date startDate = deal.getStartDate() != null ? deal.getStartDate().getTime() : null;
    final Date endDate = deal.getEndDate() != null ? deal.getEndDate().getTime() : null;

    String formattedStart = null, formattedEnd = null;
    boolean hasStart = false, hasEnd = false, isExpired = false, isOngoing = false;

    // A start date counts only when daysBetween(now, start) is positive; a zero or negative count
    // leaves hasStart false.
    if (startDate != null && DateUtils.daysBetween(now, startDate) > 0) {
      formattedStart = DateUtils.formatDate(context, startDate);
      hasStart = true;
    }
    // if more than 90 days in the future, consider it ongoing
    if (endDate == null || DateUtils.daysBetween(now, endDate) > 90) {
      formattedEnd = context.getString(R.string.deal_ongoing);
      isOngoing = true;
    } else if (DateUtils.daysBetween(now, endDate) < 0) {
      formattedEnd = context.getString(R.string.deal_expired);
      isExpired = true;
    } else {
      formattedEnd = DateUtils.formatDate(context, endDate);
    }

    final boolean noStart = !hasStart;
    final boolean notOngoing = !isOngoing;

    // An expired deal returns the expired text even when a future start was found.
    if (!isExpired) {
      if (hasStart && notOngoing) {
        formattedEnd = AppUtils.formatString(R.string.deal_valid_range, formattedStart, formattedEnd);
      } else if (hasStart && isOngoing) {
        formattedEnd = AppUtils.formatString(R.string.deal_start, formattedStart);
      } else if (noStart && notOngoing) {
        formattedEnd = AppUtils.formatString(R.string.deal_end, formattedEnd);
      }
    }

    // otherwise the ongoing or expired string is returned as is.
    return formattedEnd;
  }

  @Override
  public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.view_deal_menu, menu);
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    // Unknown items return false here and are not passed on to YellFragment's forwarding to the
    // activity.
    boolean handled = true;
    switch (item.getItemId()) {
      case R.id.menu_deal_share_email:
        analytics.detailsScreenOnClickEmailDeal();
        shareDealByEmail();
        break;
      case R.id.menu_deal_share:
        analytics.detailsScreenOnClickShareDeal();
        shareDeal();
        break;
      default:
        handled = false;
        break;
    }
    return handled;
  }

  private void shareDeal() {
    final Intent shareIntent = newShareIntent("text/plain",
                                              generateShareDealSubject(listing, deal),
                                              generateShareShortDealBody(listing, deal));
    // Wrapped in a chooser so the user picks which app receives the text.
    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_deal_title)));
  }

  private void shareDealByEmail() {
    // The intent is started directly with no chooser; when no app can take it, a short error toast
    // is shown instead.
    try {
      startActivity(newShareIntent("plain/text",
                                   generateShareDealSubject(listing, deal),
                                   generateShareEmailDealBody(listing, deal)));

    } catch (final ActivityNotFoundException e) {
      Toast.makeText(getActivity(), R.string.email_error, Toast.LENGTH_SHORT).show();
    }
  }

  private Intent newShareIntent(final String type, final String subject, final String text) {
    final Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType(type);
    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
    intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
    return intent;
  }

  /**
   * The subject names only the listing's company.
   */
  private String generateShareDealSubject(final YMAListing listing, final YMADeal deal) {
    return AppUtils.formatString(R.string.share_deal_subject, listing.getCompanyName());
  }

  private String generateShareEmailDealBody(final YMAListing listing, final YMADeal deal) {
    // The template comes from getShareDealBody and always receives the same nine values in this
    // order: title, availability as of now, display code, company name, address then phone on a
    // new line, description, listing share URL, app share URL and footer text.
    return AppUtils.formatString(getShareDealBody(listing), deal.getTitle(), getDealAvailability(getActivity(),
                                                                                       deal,
                                                                                       new Date()),
                        deal.getDisplayCode(), listing.getCompanyName(),
                        listing.getAddress().getAddressString(true) + '\n' + listing.getPreferredTelephoneNumber(),
                        deal.getDescription(), listing.getShareUrl(),
                        YellApplication.getConfig().getShareApplicationUrl(),
                        getString(R.string.share_deal_email_footer));
  }

  /**
   * Picks one of four templates according to which of the app share URL and the listing share URL
   * are non-blank: both, the app URL only, the listing URL only, or neither.
   */
  private String getShareDealBody(final YMAListing listing) {
    final String appUrl = YellApplication.getConfig().getShareApplicationUrl();
    final String bizUrl = listing.getShareUrl();

    if (StringUtils.isNotBlank(appUrl) && StringUtils.isNotBlank(bizUrl)) {
      return getString(R.string.share_deal_body);
    } else if (StringUtils.isNotBlank(appUrl)) {
      return getString(R.string.share_deal_body_without_biz_share_url);
    } else if (StringUtils.isNotBlank(bizUrl)) {
      return getString(R.string.share_deal_body_without_app_share_url);
    } else {
      return getString(R.string.share_deal_body_without_app_share_url_and_biz_share_url);
    }
  }

  private String generateShareShortDealBody(final YMAListing listing, final YMADeal deal) {
    // Short text for the chooser: the deal title, company name and listing share URL.
    return AppUtils.formatString(R.string.share_deal_body_short,
                        deal.getTitle(),
                        listing.getCompanyName(),
                        listing.getShareUrl());
  }
}
