package com.obdera.frame;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.URI;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.extra.ConfigManager;

import backend.Backend;

/** Runs the backend stand-in at the port the config asset names, for one test. */
public class StandIn extends ExternalResource {

	/** The Volley requests queued during this test and not finished yet. */
	private static final Set<Request<?>> PENDING = Collections.synchronizedSet(new HashSet<Request<?>>());
	private static final RequestQueue.RequestEventListener COUNTER = (request, event) -> {
		if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
			PENDING.add(request);
		} else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
			PENDING.remove(request);
		}
	};

	/** This JVM's stand-in port. */
	private static int port;

	@Override
	protected void before() throws Throwable {
		PENDING.clear();
		BaseApplication.getInstance().getRequestQueue().addRequestEventListener(COUNTER);
		start();
	}

	/** (Re)starts the stand-in with an empty store. */
	public void start() throws Exception {
		// -Dbackend.port=N moves the stand-in (and the app's settings) to another port of this
		// machine, so that two test runs can go on at once.
		// Worked out once: the settings already point at it after the first start.
		if (port == 0) {
			port = Integer.getInteger("backend.port",
					URI.create(ConfigManager.getInstance().getProperty("courseapi")).getPort())
					+ Integer.getInteger("backend.fork", 0);
		}
		Backend.onPort(ConfigManager.getInstance().getProperties(), port);
		for (int i = 0;; i++) {
			try {
				Backend.start(port);
				return;
			} catch (java.net.BindException e) {
				if (i == 50) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
	}

	/** Lets this test's requests finish, so none is answered during the next test. */
	@Override
	protected void after() {
		try {
			settle();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		Backend.stop();
		BaseApplication.getInstance().getRequestQueue().removeRequestEventListener(COUNTER);
	}

	/** Waits until every queued Volley request has finished. */
	public static void settle() throws Exception {
		await(() -> PENDING.isEmpty());
	}

	/** A listener pair that keeps what a request delivers. */
	public static class Reply<T> implements Response.Listener<T>, Response.ErrorListener {
		public T value;
		public VolleyError error;
		public volatile boolean done;

		@Override
		public void onResponse(T response) {
			value = response;
			done = true;
		}

		@Override
		public void onErrorResponse(VolleyError e) {
			error = e;
			done = true;
		}
	}

	/** Queues the request as the app does and waits for its reply. */
	public static <T> T send(Request<T> request, Reply<T> reply) throws Exception {
		BaseApplication.getInstance().addToRequestQueue(request);
		await(() -> reply.done);
		if (reply.error != null) {
			throw new AssertionError(reply.error);
		}
		return reply.value;
	}

	/** Runs the main looper until the condition holds; fails after 60 seconds. */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(5);
		}
	}
}
