package com.valvalio.android.sjb4g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Phone.class)
public class FindMyCommentActivityTest {

    @After
    public void stop() {
        Phone.stopServers();
    }

    @Test
    public void aFirstCommentIsSentAndThenListedUnderTheCard() throws Exception {
        Activity find = FindFragmentTest.openFind(MainActivityTest.boundUser());
        FindFragmentTest.card(find, 0).findViewById(R.id.layout_find_bottom_menu_comment).performClick();
        Activity write = Phone.next(find);
        assertTrue(write instanceof FindMyCommentActivity);

        ((EditText) write.findViewById(R.id.ed_find_comment_my)).setText("关掉自动更新果然省流量");
        // The title bar's right button submits the comment.
        write.findViewById(R.id.commond_imagebutton_title_Rightbutton).performClick();
        final Activity comments = Phone.next(write);
        // The toast is checked only after the comment list screen has opened.
        assertEquals(write.getString(R.string.find_comment_submit_ok), ShadowToast.getTextOfLatestToast());

        final ListView list = (ListView) comments.findViewById(R.id.lv_find_comment);
        // Headers and footers count as adapter items, so only a larger count means a real comment
        // row.
        Phone.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount()
                + list.getFooterViewsCount());
        // Positions in the wrapped adapter include headers, so the first comment comes right after
        // them.
        int first = list.getHeaderViewsCount();
        TextView text = (TextView) list.getAdapter().getView(first, null, list).findViewById(R.id.tv_find_comment_des);
        assertEquals("关掉自动更新果然省流量", text.getText().toString());
    }
}
