// Stand-in for androidx.appcompat.app.AppCompatActivity: a FragmentActivity whose action bar can
// be a Toolbar from its layout.
package androidx.appcompat.app;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {

    /**
     * The toolbar shows the activity title, and its navigation button acts as the action bar's
     * home item (onOptionsItemSelected with android.R.id.home).
     */
    public void setSupportActionBar(Toolbar toolbar) {
        toolbar.setTitle(getTitle());
        toolbar.setNavigationOnClickListener(v -> {
            MenuItem home = new PopupMenu(this, v).getMenu()
                    .add(Menu.NONE, android.R.id.home, Menu.NONE, getTitle());
            onOptionsItemSelected(home);
        });
    }
}
