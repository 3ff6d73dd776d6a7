/*
 * Abstract Picasso Target that holds a public, settable listener with one no-argument callback;
 * nothing here ever calls it.
 */
package com.dalvelio.launcher2.util.image;

import com.squareup.picasso.Target;

public abstract class TargetWithCallback implements Target {
  public OnImageSetListener onImageSetListener;

  public void setOnImageSetListener(OnImageSetListener onImageSetListener) {
    this.onImageSetListener = onImageSetListener;
  }

  public interface OnImageSetListener {

    void onSetImageBitmap();
  }
}
