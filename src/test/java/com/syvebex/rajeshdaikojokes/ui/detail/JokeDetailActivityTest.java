/*
 * Exercises the joke detail screen against the stub jokes API, which also serves the joke's image:
 * showing the joke, menu items that depend on whether an image exists and has loaded, favouriting
 * into Sugar, storage-permission handling for downloads, and image sharing through the file
 * provider. Each test starts a fresh stub and stops it afterwards; open builds the screen from a
 * joke parsed from JSON, and a new menu is inflated whenever item visibility is checked, because
 * onCreateOptionsMenu reflects the screen's state at that moment.
 */
package com.syvebex.rajeshdaikojokes.ui.detail;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.view.menu.MenuBuilder;
import com.google.gson.Gson;
import com.orm.SugarRecord;
import com.syvebex.rajeshdaikojokes.JokesApi;
import com.syvebex.rajeshdaikojokes.R;
import com.syvebex.rajeshdaikojokes.data.Joke;
import com.syvebex.rajeshdaikojokes.util.PermissionUtil;
import java.io.File;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.JokesServer;

@RunWith(RobolectricTestRunner.class)
public class JokeDetailActivityTest {
    private JokesServer server;
    private JokeDetailActivity activity;

    @Before
    public void startApi() throws Exception {
        server = JokesApi.start();
    }

    @After
    public void stopApi() {
        server.stop();
    }

    private Menu open(String image) {
        // With no image name the JSON has neither image field; otherwise imageUrl points at the
        // stub's /images/<name>.png on its current port.
        String json = "{\"jokeId\":7,\"title\":\"Tea\",\"content\":\"Hot water.\",\"timeAgo\":\"1 h ago\"" + (image == null ? ""
                : ",\"image\":\"" + image + "\",\"imageUrl\":\"http://127.0.0.1:" + server.port() + "/images/" + image + ".png\"") + "}";
        Intent intent = JokeDetailActivity.Companion.start(RuntimeEnvironment.getApplication(), new Gson().fromJson(json, Joke.class));
        activity = Robolectric.buildActivity(JokeDetailActivity.class, intent).setup().get();
        return menu();
    }

    /**
     * Inflating a fresh menu each time picks up visibility changes made since the last one.
     */
    private Menu menu() {
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    private Menu openWithLoadedImage() throws InterruptedException {
        open("tea");
        // Glide loads on its own threads; the download item turning visible marks the image as
        // loaded.
        JokesApi.idleUntil(() -> menu().findItem(R.id.action_download_image).isVisible());
        return menu();
    }

    private static boolean visible(Menu menu, int id) {
        return menu.findItem(id).isVisible();
    }

    private void select(int id) {
        activity.onOptionsItemSelected(menu().findItem(id));
    }

    private static void confirmDialog() {
        // button1 is the dialog's positive button; idling the looper lets its click handler run.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheJokeAndOffersDownloadAndShareOnceItsImageIsLoaded() throws Exception {
        // With the stub stopped the image can't load, so download and share stay hidden though the
        // image view shows.
        server.stop();
        Menu menu = open("tea");
        assertEquals("Tea", ((TextView) activity.findViewById(R.id.txtJokeTitle)).getText().toString());
        assertEquals("Hot water.", ((TextView) activity.findViewById(R.id.txtContent)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgJoke).getVisibility());
        assertFalse(visible(menu, R.id.action_download_image));
        assertFalse(visible(menu, R.id.action_share_joke));

        server = JokesApi.start();
        // A restarted stub serves the image, and once it has loaded sharing is offered.
        assertTrue(visible(openWithLoadedImage(), R.id.action_share_joke));
    }

    @Test
    public void jokeWithoutImageIsSharedAsText() {
        Menu menu = open(null);
        assertEquals(View.GONE, activity.findViewById(R.id.imgJoke).getVisibility());
        assertFalse(visible(menu, R.id.action_download_image));
        // Without an image there is nothing to download, but the joke can still be shared, as its
        // title in plain text.
        assertTrue(visible(menu, R.id.action_share_joke));

        select(R.id.action_share_joke);
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Tea", shared.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/plain", shared.getType());
        assertTrue(visible(open(""), R.id.action_share_joke));
    }

    @Test
    public void favouriteSavesTheJokeAndUnfavouriteDeletesEveryRowWithItsId() {
        Menu menu = open(null);
        assertTrue(visible(menu, R.id.action_favourite));
        assertFalse(visible(menu, R.id.action_unfavourite));

        select(R.id.action_favourite);
        // Favouriting stores the joke as a Sugar row marked favourite; the menu then swaps
        // favourite for unfavourite.
        Joke saved = SugarRecord.first(Joke.class);
        assertTrue(saved.isFavourite());
        assertEquals("", saved.getTimeAgo());
        assertFalse(visible(menu(), R.id.action_favourite));
        assertTrue(visible(menu(), R.id.action_unfavourite));

        new Gson().fromJson("{\"jokeId\":7}", Joke.class).save();
        new Gson().fromJson("{\"jokeId\":8}", Joke.class).save();
        // Two extra rows, one with the same jokeId 7, show that unfavouriting deletes by joke_id,
        // Sugar's column for jokeId, not by row, leaving only the jokeId 8 row.
        select(R.id.action_unfavourite);
        assertEquals(0, SugarRecord.count(Joke.class, "joke_id = ?", new String[] {"7"}));
        assertEquals(1, SugarRecord.count(Joke.class));
        assertTrue(visible(menu(), R.id.action_favourite));
    }

    @Test
    public void downloadAsksForStoragePermissionThenSavesToPictures() throws Exception {
        openWithLoadedImage();
        select(R.id.action_download_image);
        ShadowActivity.PermissionsRequest firstRequest = shadowOf(activity).getLastRequestedPermission();
        // The first download asks for the storage permission with PermissionUtil's request code.
        assertEquals(PermissionUtil.REQUEST_CODE, firstRequest.requestCode);

        // Denied for good: the dialog leads to the app's settings.
        activity.onRequestPermissionsResult(PermissionUtil.REQUEST_CODE, new String[0], new int[0]);
        // Empty result arrays with no rationale due count as a permanent denial, so the dialog's
        // positive button opens the app's settings.
        confirmDialog();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Denied before: the dialog explains, and asks again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // Selecting download now shows the dialog before any request; assertNotSame proves
        // confirming created a new request.
        select(R.id.action_download_image);
        confirmDialog();
        assertNotSame(firstRequest, shadowOf(activity).getLastRequestedPermission());

        // Once granted, the image is written through MediaStore into Pictures and a success toast
        // shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        select(R.id.action_download_image);
        assertEquals(activity.getString(R.string.download_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Pictures", shadowOf(activity.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
    }

    @Test
    public void imageIsSharedThroughTheFileProvider() throws Exception {
        openWithLoadedImage();
        select(R.id.action_share_joke);
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The image is written to cache/images/share.png and shared as a content URI from the
        // app's file provider.
        assertEquals("content://com.syvebex.rajeshdaikojokes.fileprovider/images/share.png",
                shared.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        File images = new File(activity.getCacheDir(), "images");
        assertTrue(new File(images, "share.png").delete());

        // A cache that can't be written shows the share error.
        assertTrue(images.delete() && images.createNewFile());
        // Replacing the images directory with a plain file makes the write fail.
        select(R.id.action_share_joke);
        assertEquals(activity.getString(R.string.share_error), ShadowToast.getTextOfLatestToast());
    }
}
