package com.prisavia.chs.activity;

import static org.junit.Assert.assertEquals;

import com.prisavia.chs.R;
import com.prisavia.chs.TestApp;
import com.prisavia.chs.utilities.DateUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsGuestPeerReviewWithLatestRevision() {
        TestApp.resetServer();
        PublicHomeActivity home = Robolectric.buildActivity(PublicHomeActivity.class).setup().get();
        // the data file's latest published revision was published 11 days ago
        Date published = new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(11));
        assertEquals(DateUtilities.dateToString(published, "dd MMM yyyy"), TestApp.textOf(home, R.id.revision_date));
    }

    @Test
    public void logsIn() {
        TestApp.logIn();
    }
}
