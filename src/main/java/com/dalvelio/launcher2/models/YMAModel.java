/*
 * Base for API-backed models: an Observable carrying a request state and the last error.
 * notifyObservers marks the model changed first, so every call reaches observers, which receive a
 * request-kind constant or no argument.
 */
package com.dalvelio.launcher2.models;

import com.dalvelio.ymaclient.YMAError;

import java.util.Observable;

public abstract class YMAModel extends Observable {

    public static final int MAIN_REQUEST = 0;
    public static final int PAGE_REQUEST = 1;
    public static final int CLEAR_REQUEST = 2;
    
    public static enum ModelState {
        IDLE, AWAITING_RESPONSE, ERROR
    }
    
    public ModelState state = ModelState.IDLE;
    public YMAError lastError;
    
    @Override
    public void notifyObservers(Object data) {
        setChanged();
        if (data != null) {
            super.notifyObservers(data);
        } else {
            super.notifyObservers();
        }
    }

    public ModelState getState() {
        return state;
    }

    public YMAError getLastError() {
        return lastError;
    }
}
