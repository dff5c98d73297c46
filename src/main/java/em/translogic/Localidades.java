/*
 * Shows the activity_localidades layout with no other logic and inflates the localidades menu into
 * the action bar, which is displayed because onCreateOptionsMenu returns true.
 */
package em.translogic;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

public class Localidades extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_localidades);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.localidades, menu);
        return true;
    }
}
