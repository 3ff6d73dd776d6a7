/*
 * Declares a class whose only member is an empty main method.
 */
package com.dalvelio.ymaclient.datamodel;

public class YMAHistogram {
	public static void main(String[] args) {
	}
}
