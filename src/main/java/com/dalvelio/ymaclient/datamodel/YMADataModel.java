package com.dalvelio.ymaclient.datamodel;

/**
 * Base type for data models that are shared across API responses.
 */
public class YMADataModel {
}
