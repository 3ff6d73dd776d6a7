package com.dalvelio.launcher2.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;

import com.dalvelio.android.common.util.Logger;

import java.lang.ref.WeakReference;

/**
 * An abstraction over {@link Handler} / {@link Message} used to ensure messages are not dispatched to dead
 * {@link Handler.Callback}s.
 */
public class HandlerUtils
{
    private static final String logTag = HandlerUtils.class.getName();

    /**
     * Shared handler, created when this class is loaded.
     */
    public static final Handler handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            CallbackHolder callbackHolder = (CallbackHolder) msg.obj;
            Handler.Callback callback = callbackHolder.getCallback();
            if (callback == null)
            {
                Logger.error(logTag, "Lost reference to callback");
            }
            else
            {
                callback.handleMessage(callbackHolder.message);
            }
        }

    };

    /**
     * Forces the shared handler to be created.
     */
    public static void loadHandler()
    {
        assert handler != null;
    }

    /**
     * Creates and immediately sends an empty {@link Message} to the callback.
     *
     * @param callback callback
     * @see Handler#sendMessage(Message)
     */
    public static void sendMessage(Callback callback)
    {
        sendMessage(callback, 0);
    }

    /**
     * Creates and immediately sends an empty {@link Message} to the callback with the specified 'what' code.
     *
     * @param callback callback
     * @param what     what value for message
     * @see Handler#sendMessage(Message)
     */
    public static void sendMessage(Callback callback, int what)
    {
        Message message = Message.obtain();
        message.what = what;
        sendMessage(callback, message);
    }

    /**
     * Creates and immediately sends an empty {@link Message} to the callback with the specified data.
     *
     * @param callback callback
     * @param data     bundle data
     * @see Handler#sendMessage(Message)
     */
    public static void sendMessage(Callback callback, Bundle data)
    {
        Message message = Message.obtain();
        message.setData(data);
        sendMessage(callback, message);
    }

    /**
     * Creates and immediately sends an empty {@link Message} to the callback with the specified data and 'what'
     * code.
     *
     * @param callback callback
     * @param what     what value for message
     * @param obj      the {@link android.os.Message} object
     * @see Handler#sendMessage(Message)
     */
    public static void sendMessage(Callback callback, int what, Object obj)
    {
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        sendMessage(callback, message);
    }

    /**
     * Sends a message to the callback's {@link Handler.Callback#handleMessage(Message)}.
     * <p/>
     * This method guarantees that the callback won't be called if it has been garbage collected whilst the
     * message was waiting on the queue.
     *
     * @param callback callback
     * @param message  message to send
     */
    public static void sendMessage(Callback callback, Message message)
    {
        final Message wrapperMessage = Message.obtain();
        wrapperMessage.obj = new CallbackHolder(message, callback);
        handler.sendMessage(wrapperMessage);
    }

    /**
     * Posts a runnable to the shared handler.
     *
     * @param action action
     * @see Handler#post(Runnable)
     */
    public static void post(Runnable action)
    {
        handler.post(action);
    }

    /**
     * A simple object to hold onto a message and its callback.
     */
    static class CallbackHolder
    {

        /**
         * Message.
         */
        private final Message message;

        /**
         * Callback.
         */
        private final WeakReference<Callback> callbackRef;

        /**
         * Constructor.
         *
         * @param msg      message
         * @param callback callback
         */
        public CallbackHolder(Message msg, Callback callback)
        {
            message = msg;
            callbackRef = new WeakReference<Callback>(callback);
        }

        /**
         * Returns the callback.
         *
         * @return callback
         */
        private Callback getCallback()
        {
            return callbackRef.get();
        }

    }

    /**
     * Private constructor.
     */
    private HandlerUtils()
    {
        /* Do nothing. */
    }

}
