package em.translogic;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import backend.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The host's part: starts the backend stand-in, then the manifest's launcher activity (README). */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	static Activity launch() throws Exception {
		// setPackage limits the lookup to this app's launcher activity.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("em.translogic");
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
		// The class the manifest names is loaded by reflection and started with the same launcher
		// intent.
		return Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
	}

	@Test
	public void start() throws Exception {
		BackendStub backend = BackendStub.start();
		Activity screen = launch();
		System.out.println("Opened screen: " + screen.getClass().getName() + " (" + screen.getTitle() + ")");
		// stop() only stops the server; the proxy properties stay set.
		backend.stop();
	}
}
