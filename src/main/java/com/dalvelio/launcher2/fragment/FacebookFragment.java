package com.dalvelio.launcher2.fragment;

/**
 * Base of the write-review screen. No Facebook SDK is called, so it adds nothing to YellFragment.
 */
public class FacebookFragment extends YellFragment {
}
