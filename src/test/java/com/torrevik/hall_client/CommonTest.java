package com.torrevik.hall_client;

import com.torrevik.hallclient.hallclient.Common;

import org.junit.After;
import org.junit.Test;

public class CommonTest {

	@After
	public void tearDown() {
		System.clearProperty("hallclient.server");
	}

	/** The lists' failure toasts rest on this. */
	@Test(expected = RuntimeException.class)
	public void anUnreachableServerThrows() {
		System.setProperty("hallclient.server", "http://127.0.0.1:9");
		Common.GetNearBuInfo("http://203.0.113.10:8004/api/bh/get?offset=0");
	}
}
