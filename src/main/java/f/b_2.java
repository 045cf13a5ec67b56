package f;

import android.app.Activity;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * ActionBarDrawerToggle under its obfuscated name; i() syncs the toggle with the drawer.
 */
public class b_2 extends ActionBarDrawerToggle {

    public b_2(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDescription, int closeDescription) {
        super(activity, drawerLayout, toolbar, openDescription, closeDescription);
    }

    public void i() {
        syncState();
    }
}
