package com.dalvelio.launcher2.util;

/**
 * Represents an object that can be posted.
 */
public interface Postable
{

    /**
     * Post this object.
     */
    public void post();

}
