package com.calrezo.tools;

import com.calrezo.server.CalrezoServer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: runs the app as Android would, under Robolectric, against the backend replacement of
 * stubs/server on 127.0.0.1. Robolectric starts only through its JUnit runner, so this runs
 * {@link ActivityLauncher} through JUnitCore and ends with System.exit (Robolectric's main thread
 * never ends). mvn -q test-compile exec:java [-Dexec.args=com.calrezo.activity.SomeActivity]
 */
public final class RunInRobolectric {
	public static void main(String[] args) {
		// A class name given as the first argument replaces the default launch target.
		if (args.length > 0) System.setProperty("calrezo.launch.activity", args[0]);
		CalrezoServer server = CalrezoServer.start(0);
		String address = "http://127.0.0.1:" + server.getPort();
		// These are set before the run, so the app under Robolectric sees this server's actual
		// port.
		System.setProperty("calrezo.server", address);
		System.setProperty("calrezo.translate", address + "/translate?client_id=local");
		Result result = new JUnitCore().run(ActivityLauncher.class);
		for (Failure f : result.getFailures()) System.err.println(f.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	private RunInRobolectric() {}
}
