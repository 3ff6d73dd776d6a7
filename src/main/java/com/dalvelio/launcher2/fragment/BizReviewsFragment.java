/*
 * Shows a listing's reviews in a paged list, backed by a reviews model shared through the
 * application class that this fragment observes. The fragment registers as observer when it builds
 * its view, and on resume starts the first fetch if the model is idle and empty. Each model
 * notification dismisses dialogs, reports errors, refreshes the average-rating summary and star
 * button, and redraws the list. The adapter drives paging itself: asking for the type of the row
 * just past the loaded reviews requests the next page while the model is idle. Phones get blocking
 * progress and error dialogs for the first request, while tablets rely on in-list loading and
 * failed rows.
 */
package com.dalvelio.launcher2.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.models.ListingPointer;
import com.dalvelio.launcher2.models.ReviewsModel;
import com.dalvelio.launcher2.models.YMAModel;
import com.dalvelio.launcher2.tracking.Analytics;
import com.dalvelio.launcher2.ui.RatingButton;
import com.dalvelio.launcher2.util.AppUtils;
import com.dalvelio.launcher2.util.DateUtils;
import com.dalvelio.launcher2.util.IntentUtils;
import com.dalvelio.launcher2.util.ViewUtils;
import com.dalvelio.ymaclient.YMAClient;
import com.dalvelio.ymaclient.YMAError;
import com.dalvelio.ymaclient.datamodel.YMAListing;
import com.dalvelio.ymaclient.datamodel.YMAReview;

import java.util.Observable;
import java.util.Observer;

public class BizReviewsFragment extends YellFragment implements Observer {

	/**
	 * Row type codes must stay in the range 0 to VIEW_TYPE_COUNT minus one, because the list uses
	 * them to pick which recycled views can be reused.
	 */
	private final static int VIEW_TYPE_CONTENT = 0;
	private final static int VIEW_TYPE_LOADING = 1;
	private final static int VIEW_TYPE_FAILED = 2;
	private final static int VIEW_TYPE_COUNT = 3;

	private final Analytics analytics = YellApplication.getAnalytics();

	/**
	 * Taken from the pointer in onCreate; every later method assumes it is non-null.
	 */
	private YMAListing listing;
	private ListingPointer listingPointer;
	/**
	 * Created in onCreateView and set to null in onDestroyView, so update must not run after the
	 * observer is removed.
	 */
	private ReviewAdapter reviewAdapter;

	/**
	 * Either dialog field may still be null when dismissAllDialogs runs, since a dialog is only
	 * created on demand.
	 */
	private ProgressDialog loadingReviews;
	private AlertDialog errorDialog;
	/**
	 * Set in onCreateView and read on every model notification to show the listing's average
	 * rating.
	 */
	private RatingButton ratingButton;
	private TextView histogramDetailsTV;

	/**
	 * The argument key must match the one read in onCreate, or the pointer comes back null.
	 */
	public static BizReviewsFragment newInstance(ListingPointer listingPointer) {
		BizReviewsFragment fragment = new BizReviewsFragment();

		Bundle args = new Bundle();
		args.putParcelable("listing_pointer", listingPointer);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The listing is read from the pointer rather than the arguments, so a pointer without a
		// resolved listing ends the activity.
		listingPointer = getArguments().getParcelable("listing_pointer");
		listing = listingPointer.getListing();
		if (listing == null) {
			// error: we should've get the listing at this point. Something is
			// very wrong.
			getActivity().finish();
		}

		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;

		// When the listing is missing, no view is built and no observer is registered, matching
		// the finish call in onCreate.
		if (listing != null) {

			// Registered here and removed in onDestroyView, so notifications only reach the
			// fragment while its view exists.
			YellApplication.getReviewsModel().addObserver(this);

			reviewAdapter = new ReviewAdapter();

			view = inflater.inflate(R.layout.biz_read_reviews, container, false);

			ListView list = (ListView) view.findViewById(R.id.review_list);
			list.setAdapter(reviewAdapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The row view is changed directly instead of rebinding, and the adapter's
					// flag is updated so that recycled rows and showExpandIfNeeded restore the
					// same state.
					YMAReview review = YellApplication.getReviewsModel().getReviews().get(position);
					TextView reviewBodyView = (TextView) view.findViewById(R.id.review_body);
					// Expanding turns off single-line mode and ellipsis so the full body wraps;
					// collapsing restores one line cut at the end.
					if (!reviewAdapter.isExpanded(position)) {
						analytics.reviewScreenOnClickExpandReview(position);
						ViewUtils.setText(reviewBodyView, review.getContent());
						reviewBodyView.setSingleLine(false);
						reviewBodyView.setEllipsize(null);
						reviewAdapter.setExpanded(position, true);

					} else {
						ViewUtils.setText(reviewBodyView, review.getContent());
						reviewBodyView.setEllipsize(TextUtils.TruncateAt.END);
						reviewBodyView.setSingleLine(true);
						reviewAdapter.setExpanded(position, false);
					}
				}
			});

			TextView companyName = (TextView) view.findViewById(R.id.biz_read_reviews_name);
			if (companyName != null && StringUtils.isNotBlank(listing.getCompanyName())) {
				ViewUtils.setText(companyName, listing.getCompanyName());
				companyName.setVisibility(View.VISIBLE);
			}

			// Both views are kept in fields because update fills them later, once the model
			// reports its totals.
			histogramDetailsTV = (TextView) view.findViewById(R.id.histogram_details);
			ratingButton = (RatingButton) view.findViewById(R.id.biz_star_rating);
			YellApplication.getApplication().setFontRecursive(view);
		}
		return view;
	}

	/**
	 * For example, an average of 3.46 with 12 reviews gives the formatted stars string for "3.5"
	 * joined by " | " to the plural count string; a count of 1 or 0 uses the singular string,
	 * because only counts above 1 take the plural.
	 */
	private void setupHistogramDetails(TextView histogramDetailsTV, float averageRating, int reviewsCount) {
		String averageRatingString = AppUtils.formatString(R.string.no_of_stars, String.format("%.1f", averageRating));
		String reviewsCountString = reviewsCount > 1 ? AppUtils.formatString(R.string.no_of_reviews, reviewsCount)
			: AppUtils.formatString(R.string.no_of_review, reviewsCount);

		String details = StringUtils.join(" | ", averageRatingString, reviewsCountString);
		histogramDetailsTV.setText(details);
	}

	/**
	 * Records the click and the listing in history before opening the write-review screen for the
	 * same pointer.
	 */
	private void addReview() {
		analytics.reviewScreenOnClickWriteReview();
		addToHistory(listing);
		startActivity(IntentUtils.newWriteReviewIntent(getActivity(), listingPointer));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.biz_reviews_menu, menu);
	}

	/**
	 * Returns false for items it does not handle, so the hosting activity or other fragments can
	 * still process them.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed;
		switch (item.getItemId()) {
		// Handle item selection
		case R.id.menu_add_review: {
			addReview();
			processed = true;
			break;
		}
		default: {
			processed = false;
		}
		}
		return processed;
	}

	/**
	 * Hidden when reviews are disabled in settings; otherwise it shows the rating on a five-star
	 * scale to one decimal place and is made read-only by turning off interaction, focus and
	 * clicks.
	 */
	private void updateRatingButtonView(RatingButton ratingButton, float averageRating) {
		if (!YellApplication.getSettingsModel().isReviewEnabled()) {
			ratingButton.setVisibility(View.GONE);
		} else {
			ratingButton.setVisibility(View.VISIBLE);
			ratingButton.setAccuracy(0.1f);
			ViewUtils.setBackground(ratingButton, null);
			ratingButton.setRating(averageRating, 5);
			ratingButton.invalidate();
			ratingButton.setInteractive(false);
			ratingButton.setFocusable(false);
			ratingButton.setClickable(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A listing without an id never triggers a fetch, so the list stays as built.
		if (listing != null && listing.getListingId() != null) {
			switch (YellApplication.getReviewsModel().getState()) {
			case IDLE: {
				// Only an empty idle model starts a fetch, so returning to the screen with reviews
				// already loaded does not reload page one.
				if (YellApplication.getReviewsModel().getReviews().isEmpty()) {
					fetchReviews();
				}
				break;
			}
			case AWAITING_RESPONSE: {
				// A request already in flight with nothing loaded re-shows the phone progress
				// dialog, which was dismissed when the fragment was left.
				if (YellApplication.getReviewsModel().getReviews().isEmpty() && !YellApplication.isTablet()) {
					showLoadingDialog();
				}
				break;
			}
			default:
				break;
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		reviewAdapter = null;
		// Clearing the shared model means the next reviews screen starts empty and fetches again
		// from onResume.
		YellApplication.getReviewsModel().clearReviews();
		YellApplication.getReviewsModel().deleteObserver(this);
		dismissAllDialogs();
	}

	/**
	 * Row layout: one row per loaded review, plus an optional footer row at index equal to the
	 * loaded size that shows loading or a failure with retry.
	 */
	private class ReviewAdapter extends BaseAdapter {

		/**
		 * Keyed by list position; a position never set reads as false, so every row starts
		 * collapsed.
		 */
		SparseBooleanArray expandedFlags = new SparseBooleanArray();

		public void setExpanded(int postion, boolean expanded) {
			expandedFlags.put(postion, expanded);
		}

		public boolean isExpanded(int postion) {
			return expandedFlags.get(postion);
		}

		@Override
		public int getCount() {
			int count;

			// With nothing loaded, tablets still show one row, either the no-reviews message or a
			// loading or failed row, while phones show an empty list and use the progress dialog
			// instead.
			if (YellApplication.getReviewsModel().getReviews().isEmpty()) {
				if (YellApplication.isTablet()) {
					count = 1;
				} else {
					count = 0;
				}
			} else {
				count = YellApplication.getReviewsModel().getReviews().size();
				// One extra footer row is added only while the listing has more reviews than are
				// loaded and the last page was not empty. For example, 20 loaded of 45 gives 21
				// rows, with position 20 as the footer. An empty page stops paging even if the
				// count is higher.
				if (listing.getReviewInfo().getReviewCount() > count) {
					if (!YellApplication.getReviewsModel().isLastResponseEmpty()) {
						count += 1;
					}
				}
			}
			return count;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// needed to allow loading view (last item in list) to be disabled
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// only loaded review items are enabled; the loading (last item in
			// list) view and the view shown without reviews are not
			int size = YellApplication.getReviewsModel().getReviews().size();
			// For example, with 20 reviews loaded position 20 is the footer and is disabled, and
			// with none loaded the single tablet row is disabled.
			return size != 0 && position != size;
		}

		@Override
		public boolean hasStableIds() {
			// needed to allow loading view (last item in list) to be recycled
			return false;
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE_COUNT;
		}

		/**
		 * Has a side effect: when the footer or the empty-state row is asked for while the model
		 * is idle, it starts the first fetch or the next page. With 20 of 45 loaded, asking for
		 * position 20 while idle calls loadMoreReviews and returns the loading type. In the ERROR
		 * state the same row becomes the failed row.
		 */
		@Override
		public int getItemViewType(int position) {
			int viewType = VIEW_TYPE_CONTENT;

			int size = YellApplication.getReviewsModel().getReviews().size();

			// A listing reporting zero reviews always gets content rows, which getView turns into
			// the no-reviews message.
			if (listing.getReviewInfo().getReviewCount() != 0) {
				if (size == 0 || size == position) {
					switch (YellApplication.getReviewsModel().getState()) {
					case IDLE: {
						if (YellApplication.getReviewsModel().getReviews().isEmpty()) {
							fetchReviews();
						} else {
							loadMoreReviews();
						}
						viewType = VIEW_TYPE_LOADING;
						break;
					}
					case AWAITING_RESPONSE: {
						viewType = VIEW_TYPE_LOADING;
						break;
					}
					case ERROR: {
						viewType = VIEW_TYPE_FAILED;
						break;
					}
					default:
						break;
					}
				}
			}

			return viewType;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			// Each type inflates its own layout only when no recycled view is given; the list only
			// hands back a view of the same type.
			switch (getItemViewType(position)) {
			case VIEW_TYPE_LOADING: {
				view = convertView;
				if (view == null) {
					view = getActivity().getLayoutInflater().inflate(R.layout.loading, null);
				}
				break;
			}
			case VIEW_TYPE_FAILED: {
				view = convertView;
				ViewHolder holder;
				if (view == null) {
					view = getActivity().getLayoutInflater().inflate(R.layout.next_page_failed, null);
					holder = new ViewHolder();
					holder.errorTextView = (TextView) view.findViewById(R.id.error_textView);
					holder.retryButton = view.findViewById(R.id.retry_button);
					view.setTag(holder);
				} else {
					holder = (ViewHolder) view.getTag();
				}
				if (holder.errorTextView != null) {
					holder.errorTextView.setText(R.string.error_fetching_more_reviews);
				}
				if (holder.retryButton != null) {
					// The listener is set again on every bind so a recycled failed row retries for
					// the current state. Retrying moves the model out of ERROR, and
					// notifyDataSetChanged then rebinds the row as the loading type.
					holder.retryButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (YellApplication.getReviewsModel().getReviews().isEmpty()) {
								fetchReviews();
							} else {
								loadMoreReviews();
							}
							reviewAdapter.notifyDataSetChanged();
						}
					});
				}
				break;
			}
			default: {
				view = convertView;
				ViewHolder holder;
				if (view == null) {
					view = getActivity().getLayoutInflater().inflate(R.layout.biz_read_reviews_item, null);
					holder = new ViewHolder();
					holder.ratingButton = (RatingButton) view.findViewById(R.id.review_star_rating);
					ViewUtils.setBackground(holder.ratingButton, null);
					holder.titleView = (TextView) view.findViewById(R.id.review_title);
					holder.userView = (TextView) view.findViewById(R.id.review_user);
					holder.dateView = (TextView) view.findViewById(R.id.review_date);
					holder.contentView = (TextView) view.findViewById(R.id.review_body);
					holder.disclosureButton = (ImageView) view.findViewById(R.id.review_row_disclousure_button);
					view.setTag(holder);
				} else {
					holder = (ViewHolder) view.getTag();
				}

				// Reached only when the list has one row and no reviews, that is, on a tablet for
				// a listing with zero reviews.
				if (YellApplication.getReviewsModel().getReviews().size() == 0) {
					holder.ratingButton.setVisibility(View.GONE);
					holder.userView.setVisibility(View.GONE);
					holder.titleView.setText(R.string.review_gallery_title_no_reviews);
					holder.contentView.setText(R.string.review_gallery_body_no_reviews);

					break;
				}

				YMAReview review = YellApplication.getReviewsModel().getReviews().get(position);

				holder.ratingButton.setVisibility(View.VISIBLE);
				holder.userView.setVisibility(View.VISIBLE);
				holder.ratingButton.setRating(review.getRating(), 5);
				holder.titleView.setText(review.getTitle());
				holder.userView.setText(review.getUserName());
				if (review.getCreationTimeStamp() != null) {
					holder.dateView.setText(DateUtils.formatDate(BizReviewsFragment.this.getActivity(), review.getCreationTimeStamp().getTime()));
				} else {
					holder.dateView.setText("");
				}

				// Layouts without a disclosure button always show the full body and never check
				// for truncation.
				if (holder.disclosureButton == null) {
					ViewUtils.setText(holder.contentView, review.getContent());
				} else if (StringUtils.isNotBlank(review.getContent())) {
					ViewUtils.setText(holder.contentView, review.getContent());
					// The button starts hidden and is shown only once showExpandIfNeeded has
					// measured the text.
					holder.disclosureButton.setVisibility(View.GONE);
					final ViewHolder holder2 = holder;

					// Truncation can only be measured against a real width, so a row that is not
					// laid out yet waits for one layout pass.
					if (holder.contentView.getWidth() > 0) {
						// we have width set. we can init here.
						showExpandIfNeeded(holder2, position);
					} else {
						// no width set. We have to wait for a layout pass.
						holder.contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
							@SuppressWarnings("deprecation")
							@Override
							public void onGlobalLayout() {
								// The listener is removed on its first call so it runs once per
								// bind and does not pile up on recycled views.
								AppUtils.removeOnGlobalLayoutListener(holder2.contentView, this);
								showExpandIfNeeded(holder2, position);
							}
						});
					}
				} else {
					holder.contentView.setText(review.getContent());
					holder.disclosureButton.setVisibility(View.GONE);
				}
				break;
			}
			}
			return view;
		}
	}

	/**
	 * Called only after the body has a width. Shows the button when the text would be cut on one
	 * line, then reapplies the row's stored expanded state, because a recycled view may still
	 * carry another row's setting.
	 */
	private void showExpandIfNeeded(ViewHolder holder, int postion) {
		if (isTextViewEllipsized(holder.contentView)) {
			// content is truncated. Show the expand button
			holder.disclosureButton.setVisibility(View.VISIBLE);
			if (reviewAdapter.isExpanded(postion)) {
				// user has previously expanded so mimic the effect
				holder.contentView.setSingleLine(false);
				holder.contentView.setEllipsize(null);
			} else {
				holder.contentView.setSingleLine(true);
				holder.contentView.setEllipsize(TextUtils.TruncateAt.END);
			}
		} else {
			// no need to show the expand button
			holder.disclosureButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Shared by the failed and content rows; each type fills only its own fields and leaves the
	 * others null.
	 */
	static class ViewHolder {
		TextView contentView;
		View retryButton;
		TextView errorTextView;
		RatingButton ratingButton;
		TextView titleView;
		TextView userView;
		TextView dateView;
		ImageView disclosureButton;
	}

	/**
	 * Cuts the text to the view's current width with an end ellipsis; if the result differs from
	 * the full text, the body does not fit on one line.
	 */
	private boolean isTextViewEllipsized(TextView textView) {
		String ellipsized = (TextUtils.ellipsize(textView.getText(), textView.getPaint(), textView.getWidth(), TextUtils.TruncateAt.END)).toString();
		return !textView.getText().toString().equals(ellipsized);
	}

	/**
	 * Starts page one by the listing's stable id; on phones it also blocks the screen with a
	 * progress dialog until update dismisses it.
	 */
	private void fetchReviews() {
		YellApplication.getReviewsModel().startFetchReviews(listing.getStableId());
		if (!YellApplication.isTablet()) {
			showLoadingDialog();
		}
	}

	private void loadMoreReviews() {
		// Don't make the request here if there is a pending request. The other
		// request may be waiting for a response from the webservice
		if (YellApplication.getReviewsModel().getState() != YMAModel.ModelState.AWAITING_RESPONSE) {
			YellApplication.getReviewsModel().requestMoreResults();
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// Notifications must carry a non-null Integer transaction id; anything else makes this
		// cast fail.
		int transactionId = (Integer) data;

		// Any result, success or failure, ends the loading dialog before the state is checked.
		dismissAllDialogs();

		switch (YellApplication.getReviewsModel().getState()) {
		case ERROR: {
			if (YellApplication.getReviewsModel().getLastError() == YMAError.ASSASSIN_BLOCKING) {
				showAssassinErrorDialog();
			}
			// Other errors raise the error dialog only for transaction id 0, and only on phones.
			// Later failures show through the failed footer row that getItemViewType returns in the
			// ERROR state. data must be a non-null Integer, or the cast throws.
			else if (transactionId == YMAModel.MAIN_REQUEST && !YellApplication.isTablet()) {
				showErrorDialog();
			}
			break;
		}
		default:
			break;
		}
		// The observable is assumed to be the reviews model registered in onCreateView.
		ReviewsModel reviewsModel = (ReviewsModel) observable;

		int reviewsCount = reviewsModel.getReviewsCount();
		float averageRating = reviewsModel.getAverageRating();

		setupHistogramDetails(histogramDetailsTV, averageRating, reviewsCount);

		if (ratingButton != null) {
			updateRatingButtonView(ratingButton, averageRating);
		}

		// Redrawing the list also re-evaluates the footer row, which may request the next page.
		reviewAdapter.notifyDataSetChanged();
	}

	private void showLoadingDialog() {
		dismissAllDialogs();
		loadingReviews = ProgressDialog.show(getActivity(), getString(R.string.biz_read_reviews_loading), getString(R.string.results_list_please_wait));
		loadingReviews.setCancelable(true);
		// Cancelling abandons the screen: the shared reviews are cleared and the activity is
		// closed.
		loadingReviews.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				YellApplication.getReviewsModel().clearReviews();
				BizReviewsFragment.this.getActivity().finish();
			}
		});
	}

	private void showErrorDialog() {
		dismissAllDialogs();
		AlertDialog.Builder builder = new AlertDialog.Builder(BizReviewsFragment.this.getActivity());
		// The dialog cannot be dismissed by back, so the user must choose between retrying and
		// leaving.
		builder.setMessage(R.string.biz_read_reviews_error).setCancelable(false).setPositiveButton(R.string.biz_read_reviews_retry, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				// Cleared before retrying so the later dismissAllDialogs does not act on this
				// finished dialog; fetchReviews then shows the progress dialog on phones.
				errorDialog = null;
				fetchReviews();
			}
		}).setNegativeButton(R.string.biz_read_reviews_back, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				BizReviewsFragment.this.getActivity().finish();
			}
		});

		errorDialog = builder.create();
		errorDialog.show();
	}

	/**
	 * Unlike the other dialogs, this one does not dismiss earlier dialogs itself; it relies on
	 * update having already done so.
	 */
	private void showAssassinErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(BizReviewsFragment.this.getActivity());
		builder.setTitle(R.string.assassin_title).setMessage(R.string.assassin_description).setCancelable(false)
			.setPositiveButton(R.string.assassin_more_info, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Opens a page keyed by the client's device id in a viewer activity; phones
					// also close this screen, while tablets keep it.
					Uri uri = Uri.parse(AppUtils.formatString("http://m.api.directory.example/blocked.php?id={0}", YMAClient.getInstance().getApplicationData().getDeviceId()));
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
					if (!YellApplication.isTablet()) {
						BizReviewsFragment.this.getActivity().finish();
					}
				}
			});

		errorDialog = builder.create();
		errorDialog.show();
	}

	/**
	 * Closes both the progress dialog and whichever alert dialog was stored last.
	 */
	private void dismissAllDialogs() {
		ViewUtils.dismissDialogs(loadingReviews, errorDialog);
	}
}
