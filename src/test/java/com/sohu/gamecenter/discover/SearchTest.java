/*
 * Tests the search screen, opened from the main title's search button in @Before, which waits for
 * the hot words to load. search() only types and taps, and each test then waits for its own
 * result. The tests cover a search that pages with load more and opens a game, a second search
 * sent while the first is still loading, searching by a hot word, a blank keyword, and a keyword
 * with no match that falls back to recommended games.
 */
package com.sohu.gamecenter.discover;

import static com.sohu.gamecenter.discover.Screens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.ui.AppDetailActivity;
import com.sohu.gamecenter.ui.MainActivity;
import com.sohu.gamecenter.ui.SearchGameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.sohu.gamecenter.AppTestRunner;

/** Searching games from the main screen's search button. */
@RunWith(AppTestRunner.class)
public class SearchTest {

    /**
     * The search activity; the hot-words list and the results list are both found in its views.
     */
    private Activity mSearch;
    private ListView mHotWords;
    private ListView mResults;

    @Before
    public void openSearch() {
        MainActivity main = AppRunner.startApp();
        main.findViewById(R.id.main_title_search_button).performClick();
        mSearch = AppRunner.launch(Screens.started(SearchGameActivity.class));
        mHotWords = (ListView) mSearch.findViewById(R.id.hot_keyword_listView);
        mResults = (ListView) mSearch.findViewById(android.R.id.list);
        // Hot words come from the server, so every test starts once they have arrived.
        AppRunner.until(() -> mHotWords.getAdapter().getCount() > 0);
    }

    /**
     * Sets the text and taps search without waiting; each caller waits for the results it expects.
     */
    private void search(String keyword) {
        ((EditText) mSearch.findViewById(R.id.search_edit)).setText(keyword);
        mSearch.findViewById(R.id.search_btn).performClick();
    }

    private String resultText() {
        return ((TextView) mSearch.findViewById(R.id.search_result_txt)).getText().toString();
    }

    @Test
    public void keywordSearchPagesAndOpensAGame() {
        // Eight hot words, two a row.
        assertEquals(4, mHotWords.getAdapter().getCount());
        search("game");
        AppRunner.until(() -> rows(mResults) > 0);
        // The count is the server's total of 20, even though only the first 15 are shown.
        assertEquals("20 results found", resultText());
        assertEquals(15, rows(mResults));
        Screens.tapLoadMore(mResults);
        AppRunner.until(() -> rows(mResults) == 20);
        // 1 header + 20 rows + 1 footer = 22.
        assertEquals(22, mResults.getCount());
        // Position 1 is the first result, after the header.
        Screens.tapRow(mResults, 1);
        assertEquals(Screens.game(mResults, 1).mGameId,
                Screens.startedGame(Screens.started(AppDetailActivity.class)).mGameId);
    }

    /** A new search while the last one is still on its way shows the new words' results. */
    @Test
    public void newSearchReplacesOneStillLoading() {
        search("zzzz");
        // The second search is sent before the first one's response has arrived.
        search("game");
        AppRunner.until(() -> rows(mResults) > 0);
        // Lets any late response from the first search arrive, so the check below sees whether it
        // overwrote the new results.
        AppRunner.settle();
        assertEquals("20 results found", resultText());
    }

    @Test
    public void hotWordSearchesIt() {
        // The left word of the first hot-words row, built through the adapter.
        TextView word = (TextView) mHotWords.getAdapter().getView(0, null, mHotWords).findViewById(R.id.hot_word_left);
        word.performClick();
        AppRunner.until(() -> rows(mResults) > 0);
        assertEquals(word.getText().toString(), ((EditText) mSearch.findViewById(R.id.search_edit)).getText().toString());
        // The full text is the failure message, since the count depends on the word.
        assertTrue(resultText(), resultText().endsWith("results found"));
    }

    @Test
    public void blankKeywordIsRefused() {
        search("   ");
        // A condition that holds at once, so AppRunner.until returns after its first check.
        AppRunner.until(() -> true);
        // After a blank search the hot words stay shown and neither the results area nor the guide
        // appears.
        assertEquals(View.VISIBLE, mSearch.findViewById(R.id.search_hot_aera).getVisibility());
        assertEquals(View.GONE, mSearch.findViewById(R.id.search_result_aera).getVisibility());
        assertEquals(View.GONE, mSearch.findViewById(R.id.func_guide_frame).getVisibility());
    }

    @Test
    public void noMatchOffersRecommendedGames() {
        search("zzzz");
        AppRunner.until(() -> rows(mResults) > 0);
        assertEquals(mSearch.getString(R.string.search_no_result), resultText());
        // Row 0 of the results is a header item, visible when there is no match.
        assertEquals(View.VISIBLE, mResults.getAdapter().getView(0, null, mResults).findViewById(R.id.header_item).getVisibility());
        // Position 1 is the first recommended game under that header.
        assertEquals("勇者传说", Screens.game(mResults, 1).mName);
    }
}
