/*
 * Drives a WebView's page-load feedback and link handling. One progress dialog is shown when a
 * page starts loading and cleared when it finishes or fails, and those three callbacks share the
 * progressDialog field so dialogs do not stack. Clicked links are decoded and then routed: ${...}
 * placeholders go to the LinkListener, mailto links to a send intent, and anything else to a view
 * intent.
 */
package com.dalvelio.launcher2.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dalvelio.android.common.util.Logger;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.tracking.Analytics;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YellWebViewClient extends WebViewClient {

  public interface LinkListener {
    void onLinkRequest(String link);
  }

  private static final String TAG = YellWebViewClient.class.getName();
  private final Analytics analytics = YellApplication.getAnalytics();
  /**
   * Matches "${", any run of letters and underscores, then "}"; find() accepts it anywhere in the
   * url, so a url containing ${abc} yields the key "${abc}" with the braces included.
   */
  private final Pattern PLACEHOLDER_PATTERN = Pattern.compile("\\$\\{[a-zA-Z_]*\\}");

  private final Context context;
  private ProgressDialog progressDialog;
  private final LinkListener linkListener;

  public YellWebViewClient(Context context, LinkListener linkListener) {
    this.context = context;
    this.linkListener = linkListener;
  }

  /**
   * Shows a progress dialog while the page loads.
   */
  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    super.onPageStarted(view, url, favicon);
    // The null check means redirects or repeated starts before onPageFinished reuse the open
    // dialog instead of showing another.
    if (progressDialog == null) {
      progressDialog = ProgressDialog.show(context, "", context.getText(R.string.load));
      progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
          if ((keyCode == KeyEvent.KEYCODE_BACK) && progressDialog != null) {
            progressDialog.dismiss();
          }
          // Returning false leaves the key event unconsumed by this listener.
          return false;
        }
      });
    }
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);
    if (progressDialog != null) {
      try {
        progressDialog.dismiss();
      } catch (Exception e) {
        Logger.error(TAG, "Could not dismiss progress dialog..", e);
      }
      // Cleared even when dismiss throws, so the next onPageStarted creates a fresh dialog.
      progressDialog = null;
    }
  }

  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
    Toast.makeText(context, R.string.web_load_error, Toast.LENGTH_LONG).show();
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
    boolean handled = false;
    Logger.debug(TAG, "Processing webview url click  " + urlStr);
    analytics.onClickLink(urlStr);
    // Matching runs on the decoded text, so an escaped "%24%7Babc%7D" is seen as "${abc}"; the
    // mailto and view branches still use the raw urlStr.
    String url = decodeUrl(urlStr);
    Matcher m = PLACEHOLDER_PATTERN.matcher(url);
    if (m.find()) { //placeholder link, handed to the listener
      String key = m.group();
      linkListener.onLinkRequest(key);
      handled = true;
    } else {
      if (urlStr.trim().startsWith("mailto:")) {
        try {
          // The address is everything after the prefix, e.g. "mailto:someone" gives "someone".
          String email = urlStr.trim().substring("mailto:".length());
          Logger.debug(TAG, "email address '" + email + "'");
          final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
          intent.setType("plain/text");
          intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { email});
          context.startActivity(intent);
          handled = true;
        } catch (RuntimeException e) {
          Logger.error(TAG, "Error sending email intent", e);
        }
      } else { //open using the default viewer
        try {
          Intent i = new Intent(Intent.ACTION_VIEW);
          i.setData(Uri.parse(urlStr));
          context.startActivity(i);
          handled = true;
        } catch (RuntimeException e) {
          Logger.error(TAG, "Error sending view intent", e);
        }
      }
    }
    // True tells the WebView the click was taken care of; false, after a failed intent, lets the
    // WebView load the url itself.
    return handled;
  }

  /**
   * On an unsupported encoding or a malformed escape such as a stray '%', the input is returned
   * unchanged.
   */
  private String decodeUrl(String urlStr) {
    try {
      // Any "+" becomes a space, and each %XX escape becomes the single matching Latin-1
      // character.
      urlStr = URLDecoder.decode(urlStr, "ISO-8859-1");
    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
      //ignore
    }
    return urlStr;
  }

}
