package com.obdera.encode;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.obdera.frame.StandIn;

/** The local play proxy for encrypted courseware, as ZbVideoPlayer starts and stops it. */
@RunWith(RobolectricTestRunner.class)
public class SocketThreadTest {

	@Test
	public void proxyStartsOnItsThreadAndStops() throws Exception {
		SocketThread proxy = new SocketThread(RuntimeEnvironment.getApplication());
		proxy.setOnline(false);
		proxy.setLocalAddress("/sdcard/medfy/download/c1/video.mp4");
		proxy.startProxy();
		StandIn.await(() -> Encode.isRun() == 1);

		proxy.stop();
		Thread.interrupted();
		assertEquals(0, Encode.isRun());
	}
}
