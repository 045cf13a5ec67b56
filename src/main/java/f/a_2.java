package f;

import androidx.appcompat.app.ActionBar;

/**
 * The support action bar as d_2.l0() hands it out, under the obfuscated member names the screens
 * call.
 */
public class a_2 {

    private final ActionBar actionBar;

    a_2(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void f() {
        actionBar.hide();
    }

    public void s(CharSequence title) {
        actionBar.setTitle(title);
    }

    public void q(boolean showHomeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void n(boolean enabled) {
        actionBar.setHomeButtonEnabled(enabled);
    }
}
