/*
 * Exercises AccountHandler, plus one PlayListHandler call, against the test server. A token from
 * ServerSession.logIn is passed into a new handler, whose profile call must return the seeded
 * golfer. Failing calls reach the caller as a CustomException whose error code carries the HTTP
 * status: 401 for a bad password or a missing token, 400 for an unknown reset request. The pending
 * play-list count instead answers 0.
 */
package com.prisavia.chs.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.prisavia.chs.TestApp;
import com.prisavia.chs.enumtype.GenderType;
import com.prisavia.chs.json.ForgotPasswordCredential;
import com.prisavia.chs.json.GolferManagement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AccountHandler against the replacement server (data: stubs/server/data.json). */
@RunWith(RobolectricTestRunner.class)
public class AccountCallsTest {

    @Test
    public void loginTokenOpensTheGolferProfile() {
        // Every handler later in this test that needs a login is built with this token string.
        String token = ServerSession.logIn();
        // the header's value itself, not the list's text "[token]"
        assertFalse(token.startsWith("["));
        // The handler is built with the token, so the profile is the logged-in golfer's; the id,
        // name, gender, number, club and user id below must all match that golfer's seeded record.
        GolferManagement golfer = new AccountHandler(token).doGetGolferProfile();
        assertEquals(Long.valueOf(1), golfer.getId());
        assertEquals("Alex Tan", golfer.getName());
        assertEquals(GenderType.M, golfer.getGender());
        assertEquals("CHS10001", golfer.getChsNumber());
        assertEquals(TestApp.CLUB, golfer.getCompany().getName());
        assertEquals(Long.valueOf(101), golfer.getApplicationUser().getId());
    }

    @Test
    public void wrongPasswordReachesTheCallerAs401() {
        TestApp.resetServer();
        try {
            new AccountHandler().doLogin(ServerSession.credential("CRalex", "golf456"));
            // fail is reached only if doLogin returns normally; the catch block is the passing
            // path.
            fail("logged in with mei's password");
        } catch (CustomException e) {
            // The status arrives as a string, so it is compared with "401", not the number.
            assertEquals("401", e.getErrorCode());
        }
    }

    @Test
    public void forgotPasswordTakesAKnownUserAndRefusesAnUnknownOneWithItsMessage() {
        TestApp.resetServer();
        // This known-user reset must not throw, or the test stops before the unknown-user case is
        // tried.
        new AccountHandler().doForgotPassword(new ForgotPasswordCredential("CRmei", "mei.lim@example.com"));
        try {
            new AccountHandler().doForgotPassword(new ForgotPasswordCredential("CRnobody", "mei.lim@example.com"));
            fail("reset for an unknown user");
        } catch (CustomException e) {
            assertEquals("400", e.getErrorCode());
            // The server's own message text reaches the caller unchanged through getErrorMessage.
            assertEquals("No member has that username and email", e.getErrorMessage());
        }
    }

    @Test
    public void callsWithoutAValidTokenAreRefused() {
        ServerSession.logIn();
        // the golfer profile passes the refusal on, so a login with the token can report it
        for (AccountHandler handler : new AccountHandler[] {new AccountHandler(), new AccountHandler("[not-a-token]")}) {
            try {
                handler.doGetGolferProfile();
                fail("profile without a valid token");
            } catch (CustomException e) {
                assertEquals("401", e.getErrorCode());
            }
        }
        // the play-list count turns the refusal into 0 where alex has 3 pending rounds
        assertEquals(0, new PlayListHandler(null).doGetPendingPlayListCount("1"));
    }
}
