/*
 * Stand-in for appcompat-v7's ActionBarActivity, which no registry here serves: a plain
 * support-v4 FragmentActivity, so the activities keep the platform's own action bar.
 */
package android.support.v7.app;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;

public class ActionBarActivity extends FragmentActivity {

    /**
     * The platform sends a layout's {@code <fragment>} tag to its own fragment manager; support
     * fragments are inflated by FragmentActivity's older form of this method.
     */
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if ("fragment".equals(name)) {
            return onCreateView(name, context, attrs);
        }
        return super.onCreateView(parent, name, context, attrs);
    }
}
