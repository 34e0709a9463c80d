package com.prisavia.chs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.prisavia.chs.R;
import com.prisavia.chs.TestApp;
import com.prisavia.chs.fragment.PeerReviewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsGuestPeerReviewWithLatestRevision() {
        TestApp.resetServer();
        // the manifest's MAIN/LAUNCHER activity, as a device's home screen starts it
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(PublicHomeActivity.class.getName(), launch.getComponent().getClassName());
        PublicHomeActivity home = TestApp.launch(launch);

        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.containerView);
        assertTrue(shown instanceof PeerReviewFragment && shown.getArguments().getBoolean("public"));
        // the data file's latest published revision: 11 server (GMT+8) calendar days ago, which the
        // app shows as that day in any zone
        assertEquals(TestApp.shownDaysAgo(11), TestApp.textOf(home, R.id.revision_date));
    }
}
