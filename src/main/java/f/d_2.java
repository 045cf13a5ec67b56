package f;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * The base activity of every screen: AppCompatActivity under its obfuscated name. l0() is the
 * support action bar (null when the theme has none) and t0 makes a Toolbar the action bar.
 */
public class d_2 extends AppCompatActivity {

    public a_2 l0() {
        return getSupportActionBar() == null ? null : new a_2(getSupportActionBar());
    }

    public void t0(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }
}
