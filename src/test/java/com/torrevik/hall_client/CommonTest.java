package com.torrevik.hall_client;

import com.torrevik.hallclient.hallclient.Common;

import org.junit.Test;

public class CommonTest {

	/** The lists' failure toasts rest on this. */
	@Test(expected = RuntimeException.class)
	public void anUnreachableServerThrows() {
		String server = System.getProperty("hallclient.server");
		// Port 9 on the local host, where no server is expected to answer, so the read fails
		// quickly.
		System.setProperty("hallclient.server", "http://127.0.0.1:9");
		try {
			Common.GetNearBuInfo("http://203.0.113.10:8004/api/bh/get?offset=0");
		} finally {
			// Only an earlier value is restored. If there was none, the property stays set after
			// the test.
			if (server != null) {
				System.setProperty("hallclient.server", server);
			}
		}
	}
}
