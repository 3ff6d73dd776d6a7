/*
 * Static helpers that put business listing data onto views, build share and email intents, and set
 * up the call, route, reviews and booking buttons for both listing kinds, YMAListing and
 * WPAListing. The bind methods set the text and also set visibility on both branches, so a reused
 * row view always ends up in the state that matches the current listing. Each button setup either
 * hides the button or attaches a click listener that records analytics and history before starting
 * an activity. Sharing builds a long and a short intent through newShareBiz*Intent*,
 * newShareBusinessIntent and the generate*ShareBody methods, then passes both to
 * BizShareHelper.shareFiltered. The no-location dialog is kept in one static field shared by all
 * callers.
 */
package com.dalvelio.launcher2.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.dalvelio.android.common.util.Logger;
import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.activities.BizReviewsActivity;
import com.dalvelio.launcher2.activities.BizWriteReviewActivity;
import com.dalvelio.launcher2.data.Distance;
import com.dalvelio.launcher2.models.ListingPointer;
import com.dalvelio.launcher2.ui.RatingButton;
import com.dalvelio.launcher2.util.image.TargetWithCallback;
import com.dalvelio.ymaclient.datamodel.ReviewInfo;
import com.dalvelio.ymaclient.datamodel.YMADeal;
import com.dalvelio.ymaclient.datamodel.YMAListing;
import com.dalvelio.ymaclient.datamodel.YMAMedia;
import com.dalvelio.ymaclient.datamodel.YMAPhoneNumber;
import com.dalvelio.ymaclient.datamodel.YMAUrlLink;
import com.dalvelio.ymaclient.datamodel.YMAVideo;
import com.dalvelio.ymaclient.datamodel.whitepages.WPAListing;
import com.dalvelio.ymaclient.datamodel.whitepages.WPAPhoneNumber;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Helper functions for showing and acting on business listings.
 */
public final class BizListingUtils {
	public static final String TAG = BizListingUtils.class.getName();
	/**
	 * Set to a new dialog on every showNoLocationDialog call, overwriting any earlier one, and
	 * reset to null when its OK button is pressed.
	 */
	private static Dialog noLocationDialog;

	/**
	 * Tells setupReviewsButton where the listing is shown: RESULTS_LIST is the only value that
	 * makes the reviews view visible, and BIP_PAGE disables the label when there are no reviews.
	 */
	public enum ViewContext {
		RESULTS_LIST,
		RESULTS_MAP,
		DETAILS_MAP,
		BIP_PAGE;
	}

	/**
	 * When the listing has no coverage the label is hidden and its old text is left as it was;
	 * otherwise the location is formatted into the coverage string.
	 */
	public static void updateCoverageLabel(final YMAListing listing, final TextView coverageTextView, final String location) {
		coverageTextView.setVisibility(listing.hasCoverage() ? View.VISIBLE : View.GONE);
		if (listing.hasCoverage()) {
			coverageTextView.setText(AppUtils.formatString(R.string.results_list_item_coverage, location));
		}
	}


	/**
	 * Returns true when DateUtils.daysBetween from the given date to the deal's end time is zero
	 * or more, so a zero difference still counts as valid.
	 */
	public static boolean isValidDeal(final YMADeal deal, final Date date) {
		return DateUtils.daysBetween(date, deal.getEndDate().getTime()) >= 0;
	}

	public static void setBusinessName(final YMAListing listing, final TextView nameTextView) {
		nameTextView.setText(listing.getCompanyName());
	}

	public static void setBusinessName(final WPAListing listing, final TextView nameTextView) {
		nameTextView.setText(listing.getCompanyName());
	}

	/**
	 * INVISIBLE rather than GONE keeps the icon's space in the layout, so rows line up whether or
	 * not the listing is a favourite.
	 */
	public static void updateFavourites(final YMAListing listing, final ImageView favouritesImageView) {
		favouritesImageView.setVisibility(YellApplication.getFavouritesModel().isFavourite(listing) ? View.VISIBLE : View.INVISIBLE);
	}

	public static void setBusinessAddress(final YMAListing listing, final TextView addressTextView) {
		// A missing address object and a blank address string both hide the view; the view is made
		// visible again explicitly because a reused view may have been hidden for an earlier
		// listing.
		if (listing.getAddress() != null && !StringUtils.isBlank(listing.getAddress().getAddressString())) {
			addressTextView.setText(listing.getAddress().getAddressString());
			addressTextView.setVisibility(View.VISIBLE);
		} else {
			addressTextView.setVisibility(View.GONE);
		}
	}

	public static void setBusinessAddress(final WPAListing listing, final TextView addressTextView) {
		if (listing.getAddress() != null && !StringUtils.isBlank(listing.getAddress().getAddressString())) {
			addressTextView.setText(listing.getAddress().getAddressString());
			addressTextView.setVisibility(View.VISIBLE);
		} else {
			addressTextView.setVisibility(View.GONE);
		}
	}

	public static void setBusinessCategory(final YMAListing listing, final TextView categoryTextView) {
		// Same rule as the address: a missing category or a blank name hides the view, and
		// anything else shows it again.
		if (listing.getCategory() != null && !StringUtils.isBlank(listing.getCategory().getName())) {
			categoryTextView.setText(listing.getCategory().getName());
			categoryTextView.setVisibility(View.VISIBLE);
		} else {
			categoryTextView.setVisibility(View.GONE);
		}
	}

	public static void setBusinessDistance(final YMAListing listing, final TextView distanceTextView) {
		distanceTextView.setText(getDistanceText(listing));
	}

	public static void setBusinessThumbnail(final YMAListing listing, final TargetWithCallback target, final ImageView thumbnail, final Activity activity) {
		setBusinessThumbnail(listing, target, thumbnail, null, activity);
	}

	public static void setBusinessThumbnail(final YMAListing listing, final TargetWithCallback target, final ImageView thumbnail, final TargetWithCallback.OnImageSetListener onImageSetListener, final Activity activity) {
		// Hidden first and never shown again by this method, so it stays hidden when there is no
		// usable logo; the image load goes to the target and not to this view.
		thumbnail.setVisibility(View.GONE);
		// load images
		final YMAMedia logo = listing.getLogo();
		// videos are not loaded as thumbnails
		if (logo != null && logo.getUrl() != null && !(logo instanceof YMAVideo)) {
			// A null listener leaves any listener already set on the target in place.
			if (onImageSetListener != null) {
				target.setOnImageSetListener(onImageSetListener);
			}
			Resources res = YellApplication.getApplication().getResources();
			// These dimension sizes go to AppUtils.toUri so the image is requested at the search
			// result thumbnail size.
			final int imageWidth = res.getDimensionPixelSize(R.dimen.seach_results_image_width);
			final int imageHeight = res.getDimensionPixelSize(R.dimen.seach_results_image_height);
			Picasso.with(activity)
					.load(AppUtils.toUri(logo, imageWidth, imageHeight))
					.into(target);
		}
	}

	/**
	 * Builds a new list, so the listing's own deal list is not changed; the list is empty when no
	 * deal passes the check. Each deal is checked against the current time at the moment it is
	 * tested.
	 */
	public static List<YMADeal> getValidDeals(final YMAListing listing) {
		List<YMADeal> deals = new ArrayList<YMADeal>();
		for (YMADeal deal : listing.getDeals()) {
			if (isValidDeal(deal, new Date())) {
				deals.add(deal);
			}
		}
		return deals;
	}

	public static void shareBusiness(final FragmentActivity activity, final YMAListing listing) {
		// Both intents are built before the name check, but the chooser opens only when the
		// company name is not blank; otherwise the call does nothing.
		final Intent intentShareBrowserUrl = BizListingUtils.newShareBizIntentLong(activity, listing);
		final Intent intentShareBipUrl = BizListingUtils.newShareBizIntentShort(activity, listing);
		if (StringUtils.isNotBlank(listing.getCompanyName())) {
			BizShareHelper.shareFiltered(activity, intentShareBrowserUrl, intentShareBipUrl, activity.getString(R.string.share_biz_title));
		}
	}
	public static void shareBusinessWP(final FragmentActivity activity, final WPAListing listing) {
		final Intent intentShareBrowserUrl = BizListingUtils.newShareBizWPIntentLong(activity, listing);
		final Intent intentShareBipUrl = BizListingUtils.newShareBizWPIntentShort(activity, listing);
		if (StringUtils.isNotBlank(listing.getCompanyName())) {
			// Unlike shareBusiness, this passes an omit filter, so apps whose package name
			// contains that string are left out of the chooser.
			BizShareHelper.shareFiltered(activity, intentShareBrowserUrl, intentShareBipUrl, activity.getString(R.string.share_biz_title),"facebook");
		}
	}

	/**
	 * Short form: the footer is the raw share application URL, but generateBusinessShareBody
	 * ignores the footer in short mode and returns only the deep link URL.
	 */
	public static Intent newShareBizIntentShort(final Context context, final YMAListing listing) {
		String heading = context.getString(R.string.share_biz_body_heading_short);
		String footer = YellApplication.getConfig().getShareApplicationUrl();
		return newShareBusinessIntent(listing, heading, footer, true);
	}

	/**
	 * Long form: a non-blank app URL is wrapped in the footer format string; a blank one becomes
	 * an empty string, which the body builder then skips.
	 */
	public static Intent newShareBizIntentLong(final Context context, final YMAListing listing) {
		String heading = context.getString(R.string.share_biz_body_heading);
		String footer = YellApplication.getConfig().getShareApplicationUrl();
		String formattedFooter = StringUtils.isNotBlank(footer) ? AppUtils.formatString(R.string.share_biz_body_footer, footer) : "";
		return newShareBusinessIntent(listing, heading, formattedFooter, false);
	}

	public static Intent newShareBizWPIntentShort(final Context context, final WPAListing listing) {
		String heading = context.getString(R.string.share_biz_body_heading_short);
		String footer = YellApplication.getConfig().getShareApplicationUrl();
		// In short mode the white pages body holds only the heading and the company name; this
		// footer is not used.
		return newShareBusinessIntent(listing, heading, footer, true);
	}

	public static Intent newShareBizWPIntentLong(final Context context, final WPAListing listing) {
		String heading = context.getString(R.string.share_biz_body_heading);
		String footer = YellApplication.getConfig().getShareApplicationUrl();
		String formattedFooter = StringUtils.isNotBlank(footer) ? AppUtils.formatString(R.string.share_biz_body_footer, footer) : "";
		return newShareBusinessIntent(listing, heading, formattedFooter, false);
	}

	public static Intent newShareBusinessIntent(final YMAListing listing, final String heading, final String footer, boolean shortVersion) {
		// Plain text ACTION_SEND with the company name formatted into the subject; the same intent
		// object is later given a target class by BizShareHelper.
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, AppUtils.formatString(R.string.share_biz_subject, listing.getCompanyName()));
		intent.putExtra(Intent.EXTRA_TEXT, generateBusinessShareBody(listing, heading, footer, shortVersion));
		return intent;
	}

	public static Intent newShareBusinessIntent(final WPAListing listing, final String heading, final String footer, boolean shortVersion) {
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, AppUtils.formatString(R.string.share_biz_subject, listing.getCompanyName()));
		intent.putExtra(Intent.EXTRA_TEXT, generateBusinessWPShareBody(listing, heading, footer, shortVersion));
		return intent;
	}

	/**
	 * The heading and company name are always written, one per line; the address, phone number and
	 * footer are added only in the long form. For example, a long body with no phone number reads
	 * heading, name, address, a blank line, then the footer.
	 */
	public static String generateBusinessWPShareBody(final WPAListing listing, final String heading, final String footerToAppendBrowser, final boolean shortVersion) {
		final StringBuffer sb = new StringBuffer();
		sb.append(heading).append("\n");
		sb.append(listing.getCompanyName()).append("\n");

		// Written whenever an address object exists, without a blank check on its string.
		if (listing.getAddress() != null && !shortVersion) {
			sb.append(listing.getAddress().getAddressString()).append("\n");
		}

		if (StringUtils.isNotBlank(listing.getTelephoneNumber()) && !shortVersion) {
			sb.append(listing.getTelephoneNumber()).append("\n");
		}

		if (StringUtils.isNotBlank(footerToAppendBrowser) && !shortVersion) {
			sb.append("\n").append(footerToAppendBrowser);
		}
		return sb.toString();
	}

	/**
	 * In the long form the lines appear in this order: heading, name, share URL, address, phone,
	 * first web link, then a blank line and the footer. The short form skips all of these and
	 * holds only the URL from DeepLinkingUriUtils.getBipUrl.
	 */
	public static String generateBusinessShareBody(final YMAListing listing, final String heading, final String footerToAppendBrowser, final boolean shortVersion) {
		StringBuffer sb = new StringBuffer();
		// heading and company name
		if (!shortVersion) {
			sb.append(heading).append("\n");
			sb.append(listing.getCompanyName()).append("\n");
		}
		
		// share url
		final String shareUrl = listing.getShareUrl();
		if (StringUtils.isNotBlank(shareUrl) && !shortVersion) {
			sb.append(shareUrl).append("\n");
		}

		if (listing.getAddress() != null && !shortVersion) {
			sb.append(listing.getAddress().getAddressString()).append("\n");
		}
		
		// phone number
		if (StringUtils.isNotBlank(listing.getTelephoneNumber()) && !shortVersion) {
			sb.append(listing.getTelephoneNumber()).append("\n");
		}
		
		// Only the first web link is shared, even when the listing has more than one.
		if (!listing.getWebLinks().isEmpty() && !shortVersion) {
			sb.append(listing.getWebLinks().get(0).getUrlString()).append("\n");
		}

		if (StringUtils.isNotBlank(footerToAppendBrowser) && !shortVersion) {
			sb.append("\n").append(footerToAppendBrowser);
		}

		// Every earlier section checks !shortVersion, so in short mode the deep link URL is the
		// whole body.
		if (shortVersion) {
			sb.append(DeepLinkingUriUtils.getBipUrl(listing));
		}

		return sb.toString();
	}

	/**
	 * Send an email with predefined subject/body to 
	 * the given email address.
	 * 
	 * @param context Android context.
	 * @param email A correctly formatted email address for a recipient.
	 */
	public static void sendEmail(final Context context, final String email) {
		// Starting the activity throws ActivityNotFoundException, a RuntimeException, when no app
		// handles the intent; that case is logged and a toast is shown instead.
		try {
			final Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("plain/text");
			i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
			i.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.email_subject));
			i.putExtra(android.content.Intent.EXTRA_TEXT, context.getResources().getString(R.string.email_body) + " \n");
			context.startActivity(i);
		} catch (RuntimeException e) {
			Logger.error(TAG, "Error sending email", e);
			Toast.makeText(context, context.getResources().getString(R.string.email_error), Toast.LENGTH_LONG).show();
		}
	}
	
	public static String getDistanceText(final YMAListing listing) {
		// The distance is measured against the current search response, and the text is in metric
		// or imperial units depending on settings.
		return Distance.getDistance(listing, YellApplication.getSearchModel().getSearchResponse()).getText(YellApplication.getSettingsModel().isMetric());
	}
	
	public static void dial(final Context context, final List<YMAPhoneNumber> ymaPhoneNumbers) {
		// A single number dials straight away; any other count, including an empty list, opens a
		// chooser dialog with one "prefix: number" line per entry.
		if (ymaPhoneNumbers.size() == 1) {
			dial(context, ymaPhoneNumbers.get(0));
		} else {
			final AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.phone_choose);
			CharSequence[] items = new CharSequence[ymaPhoneNumbers.size()];
			for (int i = 0; i < items.length; i++) {
				items[i] = ymaPhoneNumbers.get(i).getPrefix() + ": " + ymaPhoneNumbers.get(i).getNumber();
			} 
			// -1 means no item is preselected; choosing an item closes the dialog and then dials
			// the number at that position.
			builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int item) {
					dialog.dismiss();
					dial(context, ymaPhoneNumbers.get(item));
				}
			});
			builder.create().show();
		}
	}

	public static void dialWP(final Context context, final List<WPAPhoneNumber> ymaPhoneNumbers) {
		if (ymaPhoneNumbers.size() == 1) {
			dialWP(context, ymaPhoneNumbers.get(0));
		} else {
			final AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.phone_choose);
			CharSequence[] items = new CharSequence[ymaPhoneNumbers.size()];
			for (int i = 0; i < items.length; i++) {
				// Every line uses the same prefix string resource, because the white pages numbers
				// are labelled with a fixed prefix here and not one taken from each number.
				items[i] = context.getResources().getString(R.string.prefixPhone) + ": " + ymaPhoneNumbers.get(i).getNumber();
			}
			builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int item) {
					dialog.dismiss();
					dialWP(context, ymaPhoneNumbers.get(item));
				}
			});
			builder.create().show();
		}
	}

	public static void dialWP(final Context context, final WPAPhoneNumber phoneNumber) {
		try {
			// A failure to start the dial intent is caught, logged and shown as a toast, so the
			// caller never sees an exception.
			context.startActivity(IntentUtils.newDialIntent(phoneNumber.getNumber()));
		} catch (RuntimeException e) {
			Logger.error(TAG, "Could not dial", e);
			Toast.makeText(context, R.string.dial_error, Toast.LENGTH_LONG).show();
		}
	}

	
	public static void dial(final Context context, final YMAPhoneNumber mYellPhoneNumber) {
		try {
			context.startActivity(IntentUtils.newDialIntent(mYellPhoneNumber.getNumber()));
		} catch (RuntimeException e) {
			Logger.error(TAG, "Could not dial", e);
			Toast.makeText(context, R.string.dial_error, Toast.LENGTH_LONG).show();
		}
	}
	
	public static void setupRouteButton(final Context context, final View routeButton, final YMAListing listing) {
		// The button is shown only when the listing has a location that reports itself as valid;
		// otherwise it is hidden and no listener is attached.
		if (listing.getLocation() != null && listing.getLocation().isValid()) {
			routeButton.setVisibility(View.VISIBLE);
			routeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View view) {
					// Analytics and history are recorded before the location check, so they are
					// logged even when the route cannot be opened.
					YellApplication.getAnalytics().onClickRoute(listing, context.getApplicationContext());
					YellApplication.getHistoryModel().addHistory(listing);
					try {
						if (!YellApplication.getLocationModel().isLocationFound()) {
							showNoLocationDialog(context);
						} else {
							context.startActivity(IntentUtils.newRouteIntent(listing.getLocation(), context));
						}
					} catch (RuntimeException e) {
						Logger.error(TAG, "Could not open route", e);
						Toast.makeText(context, R.string.route_error, Toast.LENGTH_LONG).show();
					}
				}
			});
		} else {
			routeButton.setVisibility(View.GONE);
		}
	}
	
	private static void showNoLocationDialog(final Context context) {
		// The dialog cannot be cancelled, so only the OK button closes it, and that also clears
		// the static field.
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
						.setMessage(R.string.error_no_current_location)
						.setCancelable(false)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
										noLocationDialog = null;
									}
								});
		noLocationDialog = builder.create();
		noLocationDialog.show();
	}
	
	public static void setupDialButton(final Context context, final View dialButton, final YMAListing listing) {
		// Visibility depends on the single telephone number, but a click offers the full number
		// list through dial.
		if (StringUtils.isBlank(listing.getTelephoneNumber())) {
			dialButton.setVisibility(View.GONE);
		} else {
			dialButton.setVisibility(View.VISIBLE);
			dialButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View view) {
					YellApplication.getAnalytics().onClickCall(listing, context.getApplicationContext());
					YellApplication.getHistoryModel().addHistory(listing);
					dial(context, listing.getTelephoneNumbers());
				}
			});
		}
	}

	public static void setupReviewsButton(final Context context, final View view, final YMAListing listing, final ViewContext viewContext) {
		// Branches in order: reviews present opens the reviews screen; otherwise BIP_PAGE disables
		// the label; otherwise no ratings invites the user to write the first review; otherwise
		// the label is disabled. The view is only ever made visible here, never hidden.
		final ReviewInfo reviewInfo = listing.getReviewInfo();
		final TextView textReviewsView = (TextView) view.findViewById(R.id.ratings_text);

		if (YellApplication.getSettingsModel().isReviewEnabled()) {
			if (ViewContext.RESULTS_LIST.equals(viewContext)) {
				view.setVisibility(View.VISIBLE);
			}
		}

		if (reviewInfo.getReviewCount() > 0) {
			textReviewsView.setEnabled(true);
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					YellApplication.getAnalytics().detailsScreenOnClickReadReviews();
					final Intent intent = new Intent(context, BizReviewsActivity.class);
					// The receiving activity gets a SEARCH-model pointer holding the listing id
					// under "listing_pointer", not the listing itself.
					intent.putExtra("listing_pointer", new ListingPointer(ListingPointer.ModelType.SEARCH, listing.getListingId()));
					context.startActivity(intent);
				}
			});
		} else if (viewContext == ViewContext.BIP_PAGE) {
			// don't propagate the click on the reviews label and disable the viewer element (e.g. 5 stars) on BIP
			view.setOnClickListener(null);
			final TextView textView = (TextView) view.findViewById(R.id.ratings_text);
			textView.setEnabled(false);
 		} else if (reviewInfo.getRatingCount() < 1) {
			// This branch is reached only with zero reviews and zero ratings, so the stars are
			// hidden and the click opens the write review screen.
			textReviewsView.setEnabled(true);
			textReviewsView.setText(R.string.results_list_item_be_the_first);
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					final Intent intent = new Intent(context, BizWriteReviewActivity.class);
					intent.putExtra("listing_pointer", new ListingPointer(ListingPointer.ModelType.SEARCH, listing.getListingId()));
					context.startActivity(intent);
				}
			});
			final RatingButton ratingButton = (RatingButton) view.findViewById(R.id.ratings);
			ratingButton.setVisibility(View.GONE);
		} else {
			// dont propagate this click (may have been enabled previously in reused view)
			view.setOnClickListener(null);
			final TextView textView = (TextView) view.findViewById(R.id.ratings_text);
			textView.setEnabled(false);
		}
	}

	public static void updateRatingAndReviewCountView(final ReviewInfo reviewInfo, final TextView textView,
	                                                  final RatingButton ratingButton, final ViewContext viewContext) {
		// The button is passed where a row is expected, so findViewById searches from the button
		// itself and binds it only if it carries the ratings id or contains a view with that id.
		updateRatingButton(ratingButton, reviewInfo);
		// The text is hidden when reviews are turned off in settings or suppressed for this
		// listing.
		if (!YellApplication.getSettingsModel().isReviewEnabled() || reviewInfo.isReviewsSuppressed()) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);

			final int reviewCount = reviewInfo.getReviewCount();
			final int ratingCount = reviewInfo.getRatingCount();

			// Worked cases: 0 ratings gives the no-ratings string; 3 ratings with 2 reviews gives
			// the plural ratings string with 3; 1 rating with 0 reviews gives the singular
			// quick-rating string with 1.
			if (ratingCount == 0) {
				textView.setText(R.string.results_list_item_no_ratings);
			} else {
				String text = "";
				if (reviewCount > 0) {
					if (ratingCount == 1) {
						text = AppUtils.formatString(R.string.result_list_item_rating, ratingCount);
					} else {
						text = AppUtils.formatString(R.string.result_list_item_ratings, ratingCount);
					}
				} else if (ratingCount > 0) {
					if (ratingCount == 1) {
						text = AppUtils.formatString(R.string.result_list_item_quick_rating, ratingCount);
					} else {
						text = AppUtils.formatString(R.string.result_list_item_quick_ratings, ratingCount);
					}
				}

				textView.setText(text);
			}
		}
	}

	/**
	 * Binds the rating button found in the given row, if there is one.
	 *
	 * @param row  view that holds the rating button.
	 * @param reviewInfo rating info to show.
	 */
	private static void updateRatingButton(final View row, final ReviewInfo reviewInfo) {
		RatingButton ratings = (RatingButton) row.findViewById(R.id.ratings);

		if (ratings != null) {
			bindRatingButton(ratings, reviewInfo);
		}
	}

	private static void bindRatingButton(final RatingButton ratingButton, final ReviewInfo reviewInfo) {
		// The button is hidden when reviews are turned off or suppressed; otherwise it shows the
		// average rating out of 5 in steps of 0.1.
		if (YellApplication.getSettingsModel().isReviewEnabled()) {
			if (reviewInfo.isReviewsSuppressed()) {
				ratingButton.setVisibility(View.GONE);
			} else {
				ratingButton.setVisibility(View.VISIBLE);

				ratingButton.setAccuracy(0.1f);
				ViewUtils.setBackground(ratingButton, null);
				ratingButton.setRating(reviewInfo.getAverageRating(), 5);
				// Forces a redraw after the rating and background change.
				ratingButton.invalidate();

				// Made non-interactive, non-focusable and non-clickable so touches reach the
				// enclosing row or view instead of the stars.
				ratingButton.setInteractive(false);
				ratingButton.setFocusable(false);
				ratingButton.setClickable(false);
			}
		} else {
			ratingButton.setVisibility(View.GONE);
		}
	}

	public static void setupBookingButton(final Context context, final View bookingButton, final YMAListing listing) {
		// Hidden when there are no booking links; only the first link is ever opened.
		if (listing.getBookingLinks().isEmpty()) {
			bookingButton.setVisibility(View.GONE);
		} else {
			bookingButton.setVisibility(View.VISIBLE);
			bookingButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View view) {
					// Records the same onClickCall analytics event that the dial button uses.
					YellApplication.getAnalytics().onClickCall(listing, context.getApplicationContext());
					YellApplication.getHistoryModel().addHistory(listing);
					String aidURL = buildBookingUrl(listing.getBookingLinks().get(0));
					context.startActivity(IntentUtils.newUrlIntent(aidURL));
				}
			});
		}
	}

	/**
	 * Adds the configured booking id as an aid parameter, using & when the URL already has a query
	 * and ? otherwise. For example, .../book becomes .../book?aid=<id> and .../book?x=1 becomes
	 * .../book?x=1&aid=<id>.
	 */
	private static String buildBookingUrl(final YMAUrlLink dynamicUrl) {
		String url = dynamicUrl.getUrlString();
		if (url.contains("?")) {
			url += "&aid=";
		} else {
			url += "?aid=";
		}
		url += YellApplication.getConfig().getBookingId();
		return url;
	}

	private BizListingUtils() {
	}
}
