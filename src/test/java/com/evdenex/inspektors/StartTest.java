package com.evdenex.inspektors;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The launcher, inspector sign-in, home, settings, info and log out, each from its own screen.
 */
public class StartTest extends AppTest {

    @Test
    public void launcherOpensHomeOrInspectorSignIn() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        login.findViewById(R.id.button7).performClick();
        assertEquals(TabBarActivity.class.getName(), started(login).getComponent().getClassName());
        login.findViewById(R.id.button8).performClick();
        Intent inspector = started(login);
        assertEquals(InspektorLoginActivity.class.getName(), inspector.getComponent().getClassName());

        InspektorLoginActivity signIn = Robolectric.buildActivity(InspektorLoginActivity.class, inspector).setup().get();
        signIn.findViewById(R.id.button14).performClick();
        assertEquals(LoginActivity.class.getName(), started(signIn).getComponent().getClassName());
        assertTrue(signIn.isFinishing());
    }

    @Test
    public void inspectorSignsInAgainstTheServer() {
        InspektorLoginActivity activity = Robolectric.setupActivity(InspektorLoginActivity.class);
        ((EditText) activity.findViewById(R.id.editText5)).setText("janis");
        ((EditText) activity.findViewById(R.id.editText6)).setText("nepareizi");
        activity.findViewById(R.id.button15).performClick();
        waitFor(() -> "Nepareizs lietotājs vai parole".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertEquals(0, settings().getInt("inspekotrs", 0));

        ((EditText) activity.findViewById(R.id.editText6)).setText("parole2");
        activity.findViewById(R.id.button15).performClick();
        assertEquals(TabBarActivity.class.getName(), started(activity).getComponent().getClassName());
        assertEquals("janis", settings().getString("name", ""));
        assertEquals("janis@vvd.example", settings().getString("email", ""));
        assertEquals("+37120000002", settings().getString("phone", ""));
        assertEquals("Lielrīgas reģionālā vides pārvalde", settings().getString("organization", ""));
        assertEquals(1, settings().getInt("inspekotrs", 0));
        assertEquals(-1, settings().getInt("logged_in_with_app", 0));
    }

    @Test
    public void homeTabsStartTheirScreens() {
        TabBarActivity home = Robolectric.setupActivity(TabBarActivity.class);
        int[] tabs = {R.id.button9, R.id.button12, R.id.button13, R.id.button16};
        Class<?>[] screens = {MainActivity.class, MapsActivity.class, IssueListActivity.class, Settings.class};
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            assertEquals(screens[i].getName(), started(home).getComponent().getClassName());
        }
    }

    @Test
    public void settingsAreSavedOnPauseAndShownAgain() {
        ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class).setup();
        Settings settings = controller.get();
        ((EditText) settings.findViewById(R.id.editText2)).setText("Anna Bērziņa");
        ((EditText) settings.findViewById(R.id.editText3)).setText("anna@example.lv");
        ((EditText) settings.findViewById(R.id.editText4)).setText("+37129999999");
        settings.findViewById(R.id.toggleButton3).performClick();
        settings.findViewById(R.id.switch3).performClick();
        controller.pause();
        assertEquals("anna@example.lv", settings().getString("email", ""));
        assertEquals(2, settings().getInt("maptype", 0));
        assertTrue(settings().getBoolean("twitter", false));
        assertFalse(settings().getBoolean("facebook", true));

        Settings again = Robolectric.setupActivity(Settings.class);
        assertEquals("Anna Bērziņa", ((TextView) again.findViewById(R.id.editText2)).getText().toString());
        assertEquals("+37129999999", ((TextView) again.findViewById(R.id.editText4)).getText().toString());
        assertTrue(((ToggleButton) again.findViewById(R.id.toggleButton3)).isChecked());
        assertFalse(((ToggleButton) again.findViewById(R.id.toggleButton)).isChecked());
    }

    @Test
    public void mapTypeTogglesAreExclusive() {
        Settings settings = Robolectric.setupActivity(Settings.class);
        ToggleButton standard = settings.findViewById(R.id.toggleButton);
        ToggleButton satellite = settings.findViewById(R.id.toggleButton2);
        ToggleButton hybrid = settings.findViewById(R.id.toggleButton3);
        assertTrue(standard.isChecked());
        satellite.performClick();
        assertTrue(satellite.isChecked());
        assertFalse(standard.isChecked() || hybrid.isChecked());
        satellite.performClick();
        assertTrue(satellite.isChecked());
    }

    @Test
    public void backIsRefusedWhileTheEmailIsEmpty() {
        Settings settings = Robolectric.setupActivity(Settings.class);
        EditText email = settings.findViewById(R.id.editText3);
        settings.onBackPressed();
        assertFalse(settings.isFinishing());
        assertEquals("E-pasta adrese ir obligāta", email.getError().toString());
        email.setText("a@b.lv");
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void infoButtonOpensTheInfoText() {
        Settings settings = Robolectric.setupActivity(Settings.class);
        settings.findViewById(R.id.button6).performClick();
        Intent intent = started(settings);
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
        TextView text = info.findViewById(R.id.textView9);
        assertTrue(text.getText().toString().contains("Valsts vides dienestam"));
    }

    @Test
    public void logOutOpensTheLauncherAsANewTask() {
        settings().edit().putString("email", "a@b.lv").commit();
        Settings settings = Robolectric.setupActivity(Settings.class);
        settings.findViewById(R.id.button5).performClick();
        Intent intent = started(settings);
        assertNotNull(intent);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
    }
}
