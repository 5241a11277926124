/*
 * Runs the home screen under Robolectric against the stub jokes API, with io scheduler work held
 * in a TestScheduler so each request is sent only when answer() runs and the states before it can
 * be checked. It covers the first page and rotation, offline and failed requests, paging to the
 * end, the version dialog, drawer links and opening a joke. setOnline swaps the active network
 * that the app's connectivity check reads, and nextStarted reduces each started intent to a short
 * class name or URL.
 */
package com.syvebex.rajeshdaikojokes.ui.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.syvebex.rajeshdaikojokes.JokesApi;
import com.syvebex.rajeshdaikojokes.R;
import com.syvebex.rajeshdaikojokes.data.Joke;
import com.syvebex.rajeshdaikojokes.data.NetworkState;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.JokesServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Replaces Schedulers.io() for the whole test through RxJavaPlugins; tearDown resets it.
     */
    private final TestScheduler io = new TestScheduler();
    private JokesServer server;
    private ActivityController<HomeActivity> controller;
    private HomeActivity activity;
    private NetworkInfo connected;

    @Before
    public void holdRequests() {
        // A request goes out at answer(), so each state can be seen.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        server.stop();
    }

    private void start(JokesServer server) {
        this.server = server;
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
    }

    private void answer() {
        // Runs queued io work, sending pending requests, then idles the main looper so the results
        // reach the screen.
        io.triggerActions();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void rotate() {
        // recreate keeps the view model, so a rotation must not repeat a request it already sent
        // or finished.
        activity = controller.recreate().get();
        answer();
    }

    /** Runs the main looper on until animations end. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.rv_jokes_list);
    }

    /**
     * Scrolling first binds the row, since off-screen positions have no view holder; settling also
     * lets scroll-triggered loads fire.
     */
    private View row(int position) {
        list().scrollToPosition(position);
        settle();
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The first real network info is kept so going back online restores it; a null active
        // network reads as offline.
        if (connected == null) {
            connected = manager.getActiveNetworkInfo();
        }
        shadowOf(manager).setActiveNetworkInfo(online ? connected : null);
    }

    private String nextStarted() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Explicit intents yield a short class name such as .ui.about.AboutActivity; view intents
        // yield their URL.
        return intent.getComponent() == null ? intent.getDataString() : intent.getComponent().getShortClassName();
    }

    @Test
    public void startShowsProgressThenListsTheNewestJokes() throws Exception {
        start(JokesApi.start());
        assertEquals(View.VISIBLE, visibility(R.id.progress_bar));
        assertEquals(0, list().getAdapter().getItemCount());

        // Rotating, while the first page is asked for or once it is shown, fetches nothing more.
        rotate();
        // The first rotation answers the pending request, so progress is gone.
        assertEquals(View.GONE, visibility(R.id.progress_bar));
        rotate();
        // Six rows after two rotations means the first page arrived once.
        assertEquals(6, list().getAdapter().getItemCount());
        View hero = row(0);
        assertEquals("Hero", text(hero, R.id.txtJokeTitle));
        assertEquals("Rajesh Dai", text(hero, R.id.txtAuthorName));
        assertTrue(text(hero, R.id.txtUpdatedAt).endsWith(" ago"));
        assertEquals(View.VISIBLE, hero.findViewById(R.id.txtContent).getVisibility());
        assertEquals(View.VISIBLE, hero.findViewById(R.id.imgJoke).getVisibility());
        // The second joke has no image, so its image view is gone.
        assertEquals(View.GONE, row(1).findViewById(R.id.imgJoke).getVisibility());
    }

    @Test
    public void offlineShowsConnectionErrorAndTryAgainFetches() throws Exception {
        setOnline(false);
        start(JokesApi.start());
        // Offline at start, the screen shows the connection error at once, with no progress bar,
        // before any answer().
        assertEquals(View.VISIBLE, visibility(R.id.layout_connection_error));
        assertEquals(View.GONE, visibility(R.id.progress_bar));

        setOnline(true);
        activity.findViewById(R.id.btnTryAgain).performClick();
        answer();
        assertEquals(View.GONE, visibility(R.id.layout_connection_error));
        assertEquals("Hero", text(row(0), R.id.txtJokeTitle));
    }

    @Test
    public void apiErrorShowsConnectionErrorAndAnEmptyFirstPageIsNotTheEnd() throws Exception {
        JokesServer stopped = JokesApi.start();
        // A stub started then stopped leaves a port with nothing listening, so the request fails.
        stopped.stop();
        start(stopped);
        answer();
        assertEquals(View.VISIBLE, visibility(R.id.layout_connection_error));

        // A stub whose data is just the version line sends an empty first page.
        start(JokesApi.start("version\tfalse\ttrue\t"));
        answer();
        HomeViewModel viewModel = new ViewModelProvider(activity).get(HomeViewModel.class);
        assertEquals(NetworkState.DONE, viewModel.getNetworkState().getValue());
        // An empty first page is expected to leave noMoreJokes false rather than end paging.
        assertEquals(false, viewModel.getNoMoreJokes().getValue());
        assertEquals(View.GONE, visibility(R.id.layout_connection_error));
    }

    @Test
    public void scrollingPagesOnFromTheLastJokeUntilNoMoreJokes() throws Exception {
        start(JokesApi.start());
        answer();
        assertEquals(6, list().getAdapter().getItemCount());

        // Near the end the next page is asked for; the footer shows progress meanwhile.
        row(5);
        // Position 5 holds the footer until page two arrives; after answer() it holds the sixth
        // joke.
        assertEquals(View.VISIBLE, row(5).findViewById(R.id.progress_bar).getVisibility());
        answer();
        // Offline, the next page fails: the error footer shows, and tapping it tries again.
        setOnline(false);
        // Page two brought five more jokes, so the footer now sits at position 10.
        assertEquals(11, list().getAdapter().getItemCount());
        assertEquals("Phone", text(row(5), R.id.txtJokeTitle));
        assertEquals("Momo", text(row(9), R.id.txtJokeTitle));
        View footer = row(10);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.layout_connection_error).getVisibility());
        assertEquals(View.INVISIBLE, footer.findViewById(R.id.progress_bar).getVisibility());
        setOnline(true);
        // Tapping the error footer retries the page now that the network is back.
        footer.performClick();
        answer();
        assertEquals(13, list().getAdapter().getItemCount());
        assertEquals("Early bird", text(row(11), R.id.txtJokeTitle));

        row(12);
        answer();
        // The last page added two jokes; scrolling to the end again finds nothing more, so the
        // count stays and the no-more toast shows.
        assertEquals(13, list().getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.msg_no_more_jokes), ShadowToast.getTextOfLatestToast());
    }

    private AlertDialog updateDialog(String supported) throws Exception {
        // Tab-separated stub data: a version line with update flag, supported flag and message,
        // then one joke line.
        start(JokesApi.start("version\ttrue\t" + supported + "\tVersion 4 is out.", "1\t2026-12-01T10:00:00Z\tSita\tOne\tA joke.\t"));
        answer();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Version 4 is out.", text(dialog.getWindow().getDecorView(), android.R.id.message));
        return dialog;
    }

    @Test
    public void updateDialogOffersCancelWhileSupportedAndElseOnlyExit() throws Exception {
        AlertDialog dialog = updateDialog("true");
        // While still supported the dialog can be dismissed, and its positive button opens the
        // store listing.
        assertTrue(shadowOf(dialog).isCancelable());
        assertEquals("Cancel", dialog.getButton(Dialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("https://play.google.com/store/apps/details?id=com.syvebex.rajeshdaikojokes", nextStarted());
        // Stopped here because updateDialog replaces server, and tearDown only stops the last one.
        server.stop();

        dialog = updateDialog("false");
        // When unsupported it can't be dismissed, and its negative button closes the screen.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        start(JokesApi.start());
        Menu drawer = ((NavigationView) activity.findViewById(R.id.navView)).getMenu();
        drawer.performIdentifierAction(R.id.navFavourites, 0);
        assertEquals(".ui.favourites.FavouriteJokesActivity", nextStarted());
        drawer.performIdentifierAction(R.id.navAbout, 0);
        assertEquals(".ui.about.AboutActivity", nextStarted());
        drawer.performIdentifierAction(R.id.navPrivacyPolicy, 0);
        // The privacy policy opens as a URL.
        assertEquals("https://jokes-app.example/privacy-policy.html", nextStarted());
    }

    @Test
    public void tappingAJokeOpensItsDetailWithTheStoredFavouriteFlag() throws Exception {
        // The stored row with jokeId 12 is expected to mark the first listed joke favourite when
        // its detail opens.
        new Gson().fromJson("{\"jokeId\":12}", Joke.class).save();
        start(JokesApi.start());
        answer();
        row(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(".ui.detail.JokeDetailActivity", detail.getComponent().getShortClassName());
        Joke hero = new Gson().fromJson(detail.getStringExtra("joke"), Joke.class);
        assertEquals("Hero", hero.getTitle());
        assertTrue(hero.isFavourite());

        row(1).performClick();
        // The second joke has no stored row, so its flag stays false.
        assertFalse(new Gson().fromJson(shadowOf(activity).getNextStartedActivity().getStringExtra("joke"), Joke.class).isFavourite());
    }
}
