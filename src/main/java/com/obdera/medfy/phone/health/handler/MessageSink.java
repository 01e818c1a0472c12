/*
 * Declares a single sendMessage method taking an android.os.Message, like MessageDispatcher.
 */
package com.obdera.medfy.phone.health.handler;

import android.os.Message;

public interface MessageSink {

    public abstract void sendMessage(Message m);
}
