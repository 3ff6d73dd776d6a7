/*
 * Shared contract that lets listing images and videos sit in one parcelable list.
 */
package com.dalvelio.ymaclient.datamodel;

import android.os.Parcelable;

public interface YMAMedia extends Parcelable {

    public boolean isResizable();

    public YMAUrlLink getUrl();

    public YMAUrlLink getThumbnail();

    public boolean isPlayable();
}
