package com.valvalio.android.sjb4g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.ContentItem;
import unnamed.LogEntry;
import unnamed.LogManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Phone.class)
public class DomobListActivityTest {

    @After
    public void stop() {
        // Runs after every test, so servers one test started do not carry over into the next.
        Phone.stopServers();
    }

    /** Home page -> find -> the ad card's tag, as the user goes to the ad wall. */
    static Activity openAdWall(MainActivity main) throws Exception {
        Activity find = FindFragmentTest.openFind(main);
        ListView list = FindFragmentTest.list(find);
        int ad = 0;
        // Assumes the feed holds an ad card; the loop has no other stop.
        while (((ContentItem) list.getAdapter().getItem(ad)).getType() != FindFragment.TYPE_AD) {
            ad++;
        }
        View card = FindFragmentTest.card(find, ad);
        ((ViewGroup) card.findViewById(R.id.layout_find_category)).getChildAt(0).performClick();
        return Phone.next(find);
    }

    /** Taps the first app's button and confirms the download, then waits for the reward's answer. */
    static ListView earn(Activity wall) {
        final ListView list = (ListView) wall.findViewById(R.id.lv_domob_list);
        // The app checked below is child 1, so at least two children must exist before it is read.
        Phone.waitFor(() -> list.getChildCount() > 1);
        View row = list.getChildAt(1);
        assertEquals("随手记 - 轻松记笔记", ((TextView) row.findViewById(R.id.list_name)).getText().toString());
        assertEquals("去赚币  >", ((TextView) row.findViewById(R.id.dm_des)).getText().toString());

        row.findViewById(R.id.dm_rl_dowmload).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // String.valueOf turns a missing toast into "null", so startsWith cannot throw while
        // waiting.
        Phone.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("加积分成功"));
        return list;
    }

    @Test
    public void downloadingAnAdWallAppPastHalfEarnsItsPoints() throws Exception {
        final Activity wall = openAdWall(MainActivityTest.boundUser());
        assertTrue(wall instanceof DomobListActivity);
        final ListView list = earn(wall);
        assertEquals("加积分成功!可用积分10", ShadowToast.getTextOfLatestToast());
        // The row's label changes from the earn label to the install label only after the reward
        // is answered.
        Phone.waitFor(() -> "安装  >".equals(((TextView) list.getChildAt(1).findViewById(R.id.dm_des)).getText().toString()));

        List<LogEntry> logs = new LogManager(wall).getDomobLogs(0, 10);
        // One download gives exactly one ad-wall log entry.
        assertEquals(1, logs.size());
        assertEquals("下载安装“随手记”，获得10积分", logs.get(0).getEvent());
    }
}
