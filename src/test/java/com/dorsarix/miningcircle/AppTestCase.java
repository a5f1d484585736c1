package com.dorsarix.miningcircle;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import appserver.AppServer;

import com.dorsarix.miningcircle.activity.LoginActivity;
import com.example.miningcircle.R;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the tests: the backend stand-in (started once, reset before each test) as the JVM's
 * HTTP proxy, and Robolectric's SDK-sandbox flag turned off so MainActivity's tabs can start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected static AppServer server;

	@Before
	public void setUpHost() throws Exception {
		if (server == null) {
			server = AppServer.start();
		}
		server.reset();
		disableSandboxFlag();
	}

	public static void disableSandboxFlag() {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl();
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	/** Runs the main looper until the condition holds (server answers arrive on it). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out waiting");
	}

	/** LoginActivity with the user name and password filled in, not yet sent. */
	public static LoginActivity loginScreen(String user, String pwd) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.edit_username)).setText(user);
		((EditText) a.findViewById(R.id.edit_psw)).setText(pwd);
		return a;
	}

	/** Logs in through LoginActivity and the stand-in. */
	public static void login(String user, String pwd) throws Exception {
		LoginActivity a = loginScreen(user, pwd);
		a.findViewById(R.id.login_id).performClick();
		waitFor(a::isFinishing);
	}
}
