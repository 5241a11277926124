/*
 * Checks the favourites screen, which lists jokes stored by Sugar: newest saved first, the
 * empty-state text, opening a joke's detail, and reloading on resume.
 */
package com.syvebex.rajeshdaikojokes.ui.favourites;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.orm.SugarRecord;
import com.syvebex.rajeshdaikojokes.R;
import com.syvebex.rajeshdaikojokes.data.Joke;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FavouriteJokesActivityTest {

    @Test
    public void listsSavedJokesNewestFirstAndRereadsThemOnResume() {
        new Gson().fromJson("{\"jokeId\":1,\"title\":\"Older\"}", Joke.class).save();
        // Saved second, this row gets the higher id and should head the list.
        new Gson().fromJson("{\"jokeId\":2,\"title\":\"Newer\"}", Joke.class).save();
        ActivityController<FavouriteJokesActivity> controller = Robolectric.buildActivity(FavouriteJokesActivity.class).setup();
        FavouriteJokesActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.rv_jokes_list);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Newer", ((TextView) first.findViewById(R.id.txtJokeTitle)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.txt_no_jokes).getVisibility());

        first.performClick();
        // The detail intent carries the joke as Gson JSON under the extra "joke".
        assertEquals("Newer", new Gson().fromJson(shadowOf(activity).getNextStartedActivity().getStringExtra("joke"), Joke.class).getTitle());

        SugarRecord.deleteAll(Joke.class);
        // Deleting outside the screen and cycling pause and resume shows the list is re-read from
        // the database on resume, leaving it empty with the no-jokes text shown.
        controller.pause().resume();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_no_jokes).getVisibility());
    }
}
