/*
 * Drives the feedback and web-page screens through Robolectric, each test starting from a
 * dashboard reached after a login against the stub backend. loggedInDashboard clears the current
 * user, logs in the demo user, launches the launcher activity and follows its next started intent.
 * follow checks each recorded intent's component by class name before building that screen, so a
 * wrong target fails at once rather than later. Network answers arrive off the main thread, so
 * checks that depend on them go through Harness.waitFor, which keeps idling the main looper until
 * the condition holds. The feedback test reads the stub's outbox to see what was sent.
 */
package me.mapit.honda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import java.util.List;
import me.mapit.honda.activity.DashboardActivity;
import me.mapit.honda.activity.FeedbackActivity;
import me.mapit.honda.activity.WebViewActivity;
import me.mapit.honda.config.GlobalScope;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** G1–G2: feedback and web pages, from the dashboard's drawer. */
@RunWith(ProvidersTestRunner.class)
public class FeedbackWebTest {

    @BeforeClass
    public static void backend() throws Exception {
        // Runs once for the class. Harness.startBackend stops any earlier stub, starts a new one
        // and sets the app's backend URL property to it, so these tests begin from the seed data.
        Harness.startBackend();
    }

    @Test
    public void feedbackNeedsAMessageThenIsMailedAndShowsSuccess() throws Exception {
        Activity dashboard = loggedInDashboard();
        dashboard.findViewById(R.id.drawer_layout_feedback).performClick();
        Activity feedback = follow(dashboard, FeedbackActivity.class);

        // With the field still empty, the send click must reveal message_error at once, with no
        // looper idling or waiting in between.
        feedback.findViewById(R.id.btn_send_feedback).performClick();
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.message_error).getVisibility());

        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("The map froze twice today");
        feedback.findViewById(R.id.btn_send_feedback).performClick();
        // Sending answers off the main thread, so the looper is idled until the success screen
        // appears. By then the error left by the first click must be hidden again.
        Harness.waitFor(() -> feedback.findViewById(R.id.success_screen).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, feedback.findViewById(R.id.message_error).getVisibility());
        // Only the last outbox entry is compared, so mail left by earlier tests doesn't matter.
        // The test never picks a category, and the subject carries Other.
        List<?> outbox = Harness.backend.outbox();
        assertEquals("To: support\nSubject: [feedback] Other\n\nFrom: demo@connect.example\nThe map froze twice today",
                outbox.get(outbox.size() - 1).toString());

        // The help-centre link opens the FAQ page
        feedback.findViewById(R.id.tv_go_to_help_center).performClick();
        Intent faq = shadowOf(feedback).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), faq.getComponent().getClassName());
        // Only the prefix is checked, so anything the activity appends to the FAQ URL is accepted.
        assertTrue(faq.getStringExtra("url").startsWith(feedback.getString(R.string.faqs_url)));
    }

    @Test
    public void feedbackFormSurvivesRotationAndHelpCentreReturnsWithoutLoader() throws Exception {
        Activity dashboard = loggedInDashboard();
        dashboard.findViewById(R.id.drawer_layout_feedback).performClick();
        ActivityController<FeedbackActivity> screen = Robolectric.buildActivity(FeedbackActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().recreate(); // a rotation
        FeedbackActivity feedback = screen.get();
        assertEquals(1, feedback.getSupportFragmentManager().getFragments().size());
        feedback.findViewById(R.id.btn_send_feedback).performClick();
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.message_error).getVisibility());

        // The help centre before the user has loaded, then back from it
        GlobalScope.Companion.setCurrentUser(null);
        // With the current user cleared, the link must still open the FAQ page.
        feedback.findViewById(R.id.tv_go_to_help_center).performClick();
        assertTrue(shadowOf(feedback).getNextStartedActivity().getStringExtra("url").startsWith(feedback.getString(R.string.faqs_url)));
        // Pausing through to resuming again stands for coming back from the FAQ page. After that
        // return the loader must be hidden.
        screen.pause().stop().restart().start().resume();
        assertEquals(View.GONE, feedback.findViewById(R.id.loader).getVisibility());
    }

    @Test
    public void webPageShowsTitleLoadsUrlAndBackStepsThroughHistory() throws Exception {
        Activity dashboard = loggedInDashboard();
        dashboard.findViewById(R.id.drawer_layout_tos).performClick();
        Activity web = follow(dashboard, WebViewActivity.class);

        assertEquals(web.getString(R.string.lbl_terms_and_conditions), ((TextView) web.findViewById(R.id.toolbar_title)).getText().toString());
        WebView page = web.findViewById(R.id.webview_section);
        ShadowWebView shadow = shadowOf(page);
        // The page must have loaded the terms URL, with anything after it allowed.
        assertTrue(shadow.getLastLoadedUrl().startsWith(web.getString(R.string.tos_url)));

        // A link followed inside the page
        shadow.pushEntryToHistory(shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory(web.getString(R.string.tos_url) + "#part2");
        // Trace: the history holds two entries and the current one is the second. The first back
        // press calls goBack once and leaves the activity open. The second back press finds
        // nothing left to go back to and finishes the activity.
        web.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(web.isFinishing());
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    private static Activity loggedInDashboard() throws Exception {
        // Clearing the user first means the wait at the end can only pass for the user loaded
        // after this login, not one left by an earlier test.
        GlobalScope.Companion.setCurrentUser(null);
        // Null credentials log in the demo user and store the session token in the default
        // preferences, so the launcher screen goes straight to the dashboard.
        Harness.login(null, null);
        Activity dashboard = follow(Harness.launch(), DashboardActivity.class);
        Harness.waitFor(() -> GlobalScope.Companion.getCurrentUser() != null);
        return dashboard;
    }

    private static Activity follow(Activity from, Class<? extends Activity> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup runs the created screen through create, start and resume, so its views can be
        // clicked at once.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
