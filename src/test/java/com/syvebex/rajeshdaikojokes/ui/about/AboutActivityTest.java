/*
 * Checks the about screen: the version label, the developer link, and the options menu's rate,
 * share and website actions, each read back as the next intent the activity started.
 */
package com.syvebex.rajeshdaikojokes.ui.about;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.TextView;
import androidx.appcompat.view.menu.MenuBuilder;
import com.syvebex.rajeshdaikojokes.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheVersionAndOpensItsLinks() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("3.5.0", ((TextView) activity.findViewById(R.id.txtVersionName)).getText().toString());

        activity.findViewById(R.id.btnAboutDeveloper).performClick();
        assertEquals("https://developer.example/", shadowOf(activity).getNextStartedActivity().getDataString());

        // The options menu is built by hand so its items can be selected directly without a
        // toolbar.
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(R.id.action_rate));
        // Rating opens the store listing built from the app's own package name.
        assertEquals("https://play.google.com/store/apps/details?id=com.syvebex.rajeshdaikojokes",
                shadowOf(activity).getNextStartedActivity().getDataString());
        activity.onOptionsItemSelected(menu.findItem(R.id.action_share));
        // Sharing starts a chooser, so the shared text sits in the intent nested under
        // EXTRA_INTENT.
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.jokesapp", shared.getStringExtra(Intent.EXTRA_TEXT));
        activity.onOptionsItemSelected(menu.findItem(R.id.action_open_website));
        Intent website = shadowOf(activity).getNextStartedActivity();
        // The website opens as a plain view intent.
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals("https://jokes.example/", website.getDataString());
    }
}
