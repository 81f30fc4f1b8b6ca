package com.android.kstone.app;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import qsjy.QsjyServer;

/**
 * Starts the server stand-in once per JVM and points the app at it (kstone.url) before any app
 * class loads. The stand-in stays outside the Robolectric sandbox, so tests share it.
 */
public class KstoneTestRunner extends RobolectricTestRunner {

	static {
		System.setProperty("kstone.url", QsjyServer.start(0));
	}

	public KstoneTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("qsjy").build();
	}
}
