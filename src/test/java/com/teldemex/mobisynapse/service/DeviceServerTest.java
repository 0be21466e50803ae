package com.teldemex.mobisynapse.service;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import android.content.Context;

import com.teldemex.device.DeviceProviders;
import com.teldemex.mobisynapse.core.MobisynapseService;

/**
 * Base of the desktop-job tests on the device's providers: the stand-ins are registered before each
 * test fills them, and the phone server a test starts is destroyed after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DeviceServerTest {
	Context app = RuntimeEnvironment.getApplication();
	ServiceController<MobisynapseService> server;

	@Before
	public void device() {
		DeviceProviders.register();
	}

	@After
	public void stop() {
		if (server != null)
			server.destroy();
	}
}
