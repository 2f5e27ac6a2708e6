package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for appcompat-v7's ActionBarActivity, which no registry here serves: the served
 * support-v4 FragmentActivity, with the platform theme's action bar.
 */
public class ActionBarActivity extends FragmentActivity {
}
