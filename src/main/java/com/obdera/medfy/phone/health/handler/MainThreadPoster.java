/*
 * Declares one method, post, which accepts a Runnable; implementations decide how.
 */
package com.obdera.medfy.phone.health.handler;

public interface MainThreadPoster {

    public abstract void post(Runnable r);
}
