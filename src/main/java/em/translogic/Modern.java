/*
 * Shows the activity_modern layout and inflates the modern menu; it holds no state and no other
 * logic.
 */
package em.translogic;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

public class Modern extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modern);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.modern, menu);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	
}
