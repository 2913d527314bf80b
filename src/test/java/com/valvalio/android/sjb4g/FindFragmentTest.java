package com.valvalio.android.sjb4g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.AdManager;
import unnamed.ContentItem;

@RunWith(RobolectricTestRunner.class)
@Config(application = Phone.class)
public class FindFragmentTest {

    @After
    public void stop() {
        Phone.stopServers();
    }

    /** The home page's find button, then the feed as the server sends it (the ads loaded first). */
    static Activity openFind(final MainActivity main) throws Exception {
        // The feed shows an ad card second, so the ads must be loaded before the find screen
        // opens.
        Phone.waitFor(() -> !AdManager.getInstance(main).getItems().isEmpty());
        main.findViewById(R.id.commond_find_button).performClick();
        Activity find = Phone.next(main);
        final ListView list = list(find);
        // Four items cover every position these tests read, positions 0 to 2, with room to spare.
        Phone.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 4);
        return find;
    }

    static ListView list(Activity find) {
        return (ListView) find.findViewById(R.id.lv_find);
    }

    /** The card the list shows at a position, bound as the list binds it. */
    static View card(Activity find, int position) {
        ListView list = list(find);
        // A null convertView builds a fresh card on each call. A card bound before a data change
        // keeps the old values, so call this again after changes.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void theFeedShowsTheServersCardsWithAnAdCardSecond() throws Exception {
        Activity find = openFind(MainActivityTest.boundUser());
        assertEquals("每月省下100M流量的五个习惯", text(card(find, 0), R.id.tv_find_des_title));
        // Position 1 is checked by item type, because the ad card has no title field to compare.
        assertEquals(FindFragment.TYPE_AD, ((ContentItem) list(find).getAdapter().getItem(1)).getType());
        assertEquals("10", text(card(find, 1), R.id.tv_find_date));
        assertEquals("晒出你的流量账单", text(card(find, 2), R.id.tv_find_des_title));
        assertEquals(find.getString(R.string.find_immediately_act), text(card(find, 2), R.id.btn_find_go));
    }

    @Test
    public void aLikedCardIsKeptInTheUserCentresFavourites() throws Exception {
        MainActivity main = MainActivityTest.boundUser();
        Activity find = openFind(main);
        card(find, 0).findViewById(R.id.layout_find_booton_menu_like).performClick();
        // The find screen is closed so that the next started activity comes from the main screen.
        find.finish();

        MainActivityTest.openPage(main, "UserCenterFrament");
        // The user centre's views exist only once that page has been shown.
        Phone.waitFor(() -> main.findViewById(R.id.rb_us_collect) != null);
        main.findViewById(R.id.rb_us_collect).performClick();
        final Activity favourites = Phone.next(main);
        Phone.waitFor(() -> list(favourites).getAdapter() != null && list(favourites).getAdapter().getCount() > 0);
        assertEquals(1, list(favourites).getAdapter().getCount());
        assertEquals("每月省下100M流量的五个习惯", text(card(favourites, 0), R.id.tv_find_des_title));
    }

    @Test
    public void recommendingACardCountsOnTheServer() throws Exception {
        final Activity find = openFind(MainActivityTest.boundUser());
        card(find, 0).findViewById(R.id.layout_find_booton_menu_recommand).performClick();
        // Wait on the item itself, then bind a fresh card, because the server's answer updates the
        // data and not an already bound card.
        Phone.waitFor(() -> ((ContentItem) list(find).getAdapter().getItem(0)).getHasHot() == 1);
        assertEquals("1", text(card(find, 0), R.id.tv_find_recommand_total));
        assertTrue(((ContentItem) list(find).getAdapter().getItem(0)).getHotCount() == 1);
    }

    @Test
    public void aCardShowsTheServersPictureAndBrowsingOpensItsPage() throws Exception {
        final Activity find = openFind(MainActivityTest.boundUser());
        // the card's picture (320 pixels wide) in place of the default one
        Phone.waitFor(() -> ((BitmapDrawable) ((ImageView) card(find, 0).findViewById(R.id.iv_find_content)).getDrawable())
                .getBitmap().getWidth() == 320);

        card(find, 0).findViewById(R.id.btn_find_go).performClick();
        Intent browse = shadowOf(find).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        // the page the browser gets from the server
        String page = new String(new URL(browse.getDataString()).openStream().readAllBytes(), "UTF-8");
        assertTrue(page.contains("每月省下100M流量的五个习惯"));
    }
}
