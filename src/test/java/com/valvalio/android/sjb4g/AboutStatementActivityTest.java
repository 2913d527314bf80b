package com.valvalio.android.sjb4g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The About page's statement text opens the statement, and its back button closes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Phone.class)
public class AboutStatementActivityTest {

    @After
    public void stop() {
        Phone.stopServers();
    }

    @Test
    public void theStatementOpensFromTheAboutPageAndCloses() throws Exception {
        MainActivity main = MainActivityTest.boundUser();
        // The statement is a text view, not a row, so it is found by id.
        MainActivityTest.openPage(main, "AboutFragment").findViewById(R.id.tv_about_statement).performClick();
        Activity statement = Phone.next(main);
        assertEquals(AboutStatementActivity.class, statement.getClass());
        // The title must be the statement string, which shows the right screen opened.
        assertEquals(statement.getString(R.string.about_statement),
                ((TextView) statement.findViewById(R.id.commond_textview_title_name)).getText().toString());
        // The title bar's left button is back; tapping it must finish the screen.
        statement.findViewById(R.id.commond_imagebutton_title_leftbutton).performClick();
        assertTrue(statement.isFinishing());
    }
}
