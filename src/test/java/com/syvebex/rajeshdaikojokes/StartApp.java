/*
 * Runs the home screen once against the stub jokes API and prints its state, rows and any update
 * dialog instead of asserting. Requests here run on real threads, so it waits for the view model's
 * network state to leave PROGRESS before reading the screen, and stops the stub at the end.
 */
package com.syvebex.rajeshdaikojokes;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import com.syvebex.rajeshdaikojokes.data.NetworkState;
import com.syvebex.rajeshdaikojokes.ui.home.HomeActivity;
import com.syvebex.rajeshdaikojokes.ui.home.HomeViewModel;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stubs.JokesServer;

/**
 * The app's start here (README), not a test: the stub jokes API, with stubs/jokes.tsv or the data
 * file that -Djokes.data names, and HomeActivity under Robolectric against it; prints what the
 * home screen shows. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String data = System.getProperty("jokes.data");
        // Without -Djokes.data the stub serves its default data file; otherwise that file's lines
        // become the stub's data.
        JokesServer server = data == null ? JokesApi.start() : JokesApi.start(Files.readAllLines(Path.of(data)).toArray(new String[0]));
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With the activity as owner this returns the same view model instance the screen uses, so
        // its state is the screen's.
        HomeViewModel viewModel = new ViewModelProvider(activity).get(HomeViewModel.class);
        JokesApi.idleUntil(() -> viewModel.getNetworkState().getValue() != NetworkState.PROGRESS);
        System.out.println("Jokes API: " + System.getProperty("jokes.api") + "; list: " + viewModel.getNetworkState().getValue()
                + (activity.findViewById(R.id.layout_connection_error).isShown() ? ", connection error shown" : ""));
        RecyclerView list = activity.findViewById(R.id.rv_jokes_list);
        // Only rows the RecyclerView has laid out are children, so a long list prints just its
        // visible part.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.txtJokeTitle);
            TextView author = row.findViewById(R.id.txtAuthorName);
            System.out.println(title == null ? "  (footer)" : "  " + title.getText() + " - " + author.getText());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Update dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
        }
        server.stop();
    }
}
