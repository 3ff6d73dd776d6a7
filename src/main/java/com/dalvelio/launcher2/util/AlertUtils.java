/*
 * Builds a dialog with one text field and reports the result through a two-method callback. The
 * two shorter overloads fill in defaults or resolve a message resource, and all three end in the
 * String-message overload, which builds and shows the dialog. Both buttons hide the soft keyboard
 * before notifying the listener.
 */
package com.dalvelio.launcher2.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.widget.EditText;

import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;

public class AlertUtils {

	/**
	 * Each button press produces exactly one call: onInput for the positive button, onCancel for
	 * the negative one. No cancel listener is set on the builder, so a dialog dismissed without a
	 * button press calls neither.
	 */
	public interface DialogListener {
		public void onCancel();
		public void onInput(String input);
	}
	
	public static void showInsertFieldDialog(final Activity activity,
			int titleId, boolean openKeyboard, final DialogListener listener) {
		// Passing -1 as the message id means no message; the next overload checks for that value.
		showInsertFieldDialog(activity, titleId, -1, R.string.ok, R.string.cancel,
				openKeyboard, listener);
	}

	public static void showInsertFieldDialog(final Activity activity,
			int titleId, int messageId, int positiveId, int negativeId, boolean openKeyboard, final DialogListener listener) {
		String message = "";
		// With -1 the message stays empty, and the builder overload skips setMessage for blank
		// text, so the dialog shows no message area.
		if (messageId != -1) {
			message = YellApplication.getAppContext().getResources().getString(messageId);
		}
		showInsertFieldDialog(activity, titleId, message, positiveId,
				negativeId, openKeyboard, listener);
	}

	public static void showInsertFieldDialog(final Activity activity,
			int titleId, String message, int positiveId, int negativeId,
			boolean openKeyboard, final DialogListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(titleId);
		if (!StringUtils.isBlank(message)) {
			builder.setMessage(message);
		}
		final EditText editText = new EditText(activity);
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		builder.setView(editText);
		builder.setPositiveButton(positiveId, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				AppUtils.hideSoftKeyboard(activity, editText);				
				// The text is passed as typed, untrimmed, and may be empty.
				listener.onInput(editText.getText().toString());
			}
		});
		builder.setNegativeButton(negativeId, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				AppUtils.hideSoftKeyboard(activity, editText);				
				// The dialog is cancelled before the listener runs, so the listener sees it
				// already closing.
				dialog.cancel();
				listener.onCancel();
			}
		});
		// The dialog is created before the focus listener is attached so the listener can reach
		// the dialog's window.
		final AlertDialog alertDialog = builder.create();
		if (openKeyboard) {
			// Setting SOFT_INPUT_STATE_ALWAYS_VISIBLE when the field gains focus makes the
			// keyboard appear when the dialog opens.
			editText.setOnFocusChangeListener(new OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						alertDialog.getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			});
		}
		alertDialog.show();
	}
	
}
