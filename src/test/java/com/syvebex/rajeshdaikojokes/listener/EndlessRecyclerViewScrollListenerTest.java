/*
 * Drives the endless-scroll listener with chosen item counts and last visible positions, and
 * records each page it asks to load.
 */
package com.syvebex.rajeshdaikojokes.listener;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EndlessRecyclerViewScrollListenerTest {
    private int itemCount;
    private int lastVisible;
    private final List<Integer> pagesLoaded = new ArrayList<>();

    /**
     * Overriding these two methods lets the listener read the test's numbers with no adapter or
     * layout pass.
     */
    private final LinearLayoutManager layoutManager = new LinearLayoutManager(RuntimeEnvironment.getApplication()) {
        @Override
        public int getItemCount() {
            return itemCount;
        }

        @Override
        public int findLastVisibleItemPosition() {
            return lastVisible;
        }
    };

    private final EndlessRecyclerViewScrollListener listener = new EndlessRecyclerViewScrollListener(layoutManager) {
        @Override
        public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
            pagesLoaded.add(page);
        }
    };

    private void scroll(int items, int last) {
        itemCount = items;
        lastVisible = last;
        // Each call reports one downward scroll of one pixel.
        listener.onScrolled(new RecyclerView(RuntimeEnvironment.getApplication()), 0, 1);
    }

    @Test
    public void loadsOncePerNewPageNearTheEndAndRestartsWhenTheListShrinks() {
        scroll(10, 4);
        assertEquals(List.of(), pagesLoaded);
        scroll(10, 5);
        scroll(10, 9);
        // Somewhere between last visible 5 and 9 of 10 items, page 1 is asked for, and only once
        // across both scrolls.
        assertEquals(List.of(1), pagesLoaded);
        scroll(20, 16);
        assertEquals(List.of(1, 2), pagesLoaded);

        scroll(0, -1);
        // Shrinking to no items resets the count, so the next load near the end is page 1 again.
        scroll(10, 6);
        assertEquals(List.of(1, 2, 1), pagesLoaded);
    }
}
