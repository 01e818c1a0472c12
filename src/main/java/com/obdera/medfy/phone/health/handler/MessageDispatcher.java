/*
 * Declares one method, sendMessage, which accepts an android.os.Message.
 */
package com.obdera.medfy.phone.health.handler;

import android.os.Message;

public interface MessageDispatcher {

    public abstract void sendMessage(Message m);
}
