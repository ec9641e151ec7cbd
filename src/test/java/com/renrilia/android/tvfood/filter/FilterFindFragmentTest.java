/*
 * Exercises MainActivity's find tab: its area pickers, keyword search, recent-area list and
 * category grid, and how each choice lands in AppPreferences and filters the first tab. search
 * types a keyword and fires the keyboard's search action, after which the bottom navigation is
 * back on the first tab. chooseCategories fetches the find tab, opens its category page, taps grid
 * rows in order and saves through the toolbar, returning the stored category string, so
 * consecutive calls build on what the previous one saved.
 */
package com.renrilia.android.tvfood.filter;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.renrilia.android.tvfood.MainActivity;
import com.renrilia.android.tvfood.R;
import com.renrilia.android.tvfood.TabsTestCase;
import com.renrilia.android.tvfood.common.AppPreferences;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FilterFindFragmentTest extends TabsTestCase {

    private static void search(EditText box, String keyword) {
        box.setText(keyword);
        // Submits through the editor action with IME_ACTION_SEARCH, the route a keyboard's search
        // key takes.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle(100);
    }

    @Test
    public void areaAndKeywordAreStoredKeptAsRecentAndFilterTheFirstTab() {
        MainActivity main = openMain();
        View find = tab(main, R.id.mainMenu_3).getView();
        find.findViewById(R.id.sidoView).performClick();
        pick("경기");
        openSigungu(find.findViewById(R.id.sigunguView));
        pick("성남시");
        search(find.findViewById(R.id.searchBox), "파스타");
        // The picked names are stored as codes: 경기 becomes B and 성남시 becomes 41130.
        assertEquals("B", AppPreferences.getSido());
        assertEquals("41130", AppPreferences.getSigungu());
        assertEquals("파스타", AppPreferences.getSearchKeyword());

        assertEquals(R.id.mainMenu_1, ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).getSelectedItemId());
        RecyclerView list = main.findViewById(R.id.menu1_recyclerView);
        waitFor(() -> count(list) == 1);
        assertEquals("정자동 파스타공방", text(row(list, 0), R.id.shopTitle));
        assertEquals("파스타", text(main.findViewById(R.id.search_layout), R.id.search_text));
        // Cancelling clears only the keyword; the area filter stays, so the list widens from 1 row
        // to 7 rather than to the unfiltered list.
        main.findViewById(R.id.search_cancelBt).performClick();
        waitFor(() -> count(list) == 7); // still the area: 성남시
        assertEquals("", AppPreferences.getSearchKeyword());
        assertEquals(View.GONE, main.findViewById(R.id.search_layout).getVisibility());

        // The find tab is fetched again because leaving it detaches its page, and the new page
        // must restore 경기 from what was saved.
        find = tab(main, R.id.mainMenu_3).getView();
        assertEquals("경기", text(find, R.id.sidoView));
        RecyclerView recent = find.findViewById(R.id.currentSearchList);
        assertEquals(1, count(recent));
        View choice = row(recent, 0);
        assertEquals("경기", text(choice, R.id.locationSido));
        assertEquals("성남시", text(choice, R.id.locationSigungu));
        find.findViewById(R.id.sidoView).performClick();
        pick("서울");
        // Checking the recent row after choosing 서울 must put both pickers back to 경기 and 성남시.
        choice.findViewById(R.id.locationCheckBox).performClick();
        idle(100);
        assertEquals("경기", text(find, R.id.sidoView));
        assertEquals("성남시", text(find, R.id.sigunguView));
        search(find.findViewById(R.id.searchBox), "");
        assertEquals("B", AppPreferences.getSido());
        // Searching the same area again still leaves a single recent entry, so a repeat is not
        // added twice.
        assertEquals(1, count((RecyclerView) tab(main, R.id.mainMenu_3).getView().findViewById(R.id.currentSearchList)));
    }

    @Test
    public void leavingTheFindTabTakesItsPagesAlong() {
        MainActivity main = openMain();
        Fragment page = FragmentManager.findFragment(tab(main, R.id.mainMenu_3).getView().findViewById(R.id.sidoView));
        tab(main, R.id.mainMenu_1);
        // Once the first tab is selected, the find page's fragment, located through its sidoView,
        // is no longer added.
        assertFalse(page.isAdded());
    }

    private static String chooseCategories(MainActivity main, int... rows) {
        View find = tab(main, R.id.mainMenu_3).getView();
        ((TabLayout) find.findViewById(R.id.findGbTabLayout)).getTabAt(1).view.performClick();
        idle(100);
        RecyclerView grid = find.findViewById(R.id.restaurantCategoryList);
        // The category page must offer 10 cells, with row 0 as the all choice.
        assertEquals(10, count(grid));
        for (int r : rows) {
            row(grid, r).findViewById(R.id.findCategoryRoot).performClick();
            // A short idle after each tap lets the selection settle before the next one.
            idle(20);
        }
        find.findViewById(R.id.toolbar_textMenu).performClick();
        idle(100);
        return AppPreferences.getCategory();
    }

    @Test
    public void chosenCategoriesAreStoredAndFilterTheFirstTab() {
        MainActivity main = openMain();
        // Row 1 stores 06 09, and row 2 stores 08, appended in tap order, each entry ending with a
        // comma.
        assertEquals("06 09,08,", chooseCategories(main, 1, 2)); // 한식, 분식
        RecyclerView list = main.findViewById(R.id.menu1_recyclerView);
        waitFor(() -> count(list) == 9); // a strip of 2 sponsors and 8 cells
        List<String> chosen = Arrays.asList("한식", "고기·구이", "분식");
        // Row 0 is the sponsor strip, so only rows 1 to 8 are checked; 고기·구이 is accepted besides
        // the two chosen names.
        for (int i = 1; i < 9; i++) assertTrue(chosen.contains(text(row(list, i), R.id.category)));
    }

    @Test
    public void allCategoryExcludesTheOthersAndReturnsWhenNoneIsLeft() {
        MainActivity main = openMain();
        assertEquals("06 09,", chooseCategories(main, 1)); // another clears "all"
        assertEquals("06 09,08,", chooseCategories(main, 2)); // the saved one comes back chosen
        assertEquals("00,", chooseCategories(main, 0)); // "all" clears the others
        assertEquals("00,", chooseCategories(main, 3, 3)); // un-choosing the only one brings "all" back
    }
}
