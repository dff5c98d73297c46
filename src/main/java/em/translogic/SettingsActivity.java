/*
 * Shows SettingsFragment as the whole screen by replacing android.R.id.content with it during
 * onCreate.
 */
package em.translogic;

import android.app.Activity;
import android.os.Bundle;

import app.ui.SettingsFragment;

public class SettingsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new SettingsFragment())
				.commit();
	}
}
