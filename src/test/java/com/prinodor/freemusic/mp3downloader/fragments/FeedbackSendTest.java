/*
 * Tests the feedback screen (CommonActivity type 1) against the test server, whose recorded data
 * is read back with recorded(path). Each test fills the suggestion and contact fields and clicks
 * send. It then checks the toast, the stored feedback, and how many feedback events exist compared
 * with the count before. Random UUIDs make each run's text unique, so data recorded by earlier
 * runs cannot satisfy the checks.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.prinodor.freemusic.mp3downloader.AppTestBase;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Feedback (CommonActivity type 1): the suggestion and contact go to the backend. */
public class FeedbackSendTest extends AppTestBase {

    private static CommonActivity openFeedback() {
        Intent intent = new Intent(app(), CommonActivity.class).putExtra("key_activity_type", 1);
        return Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
    }

    /** What the backend has recorded at this path, as JSON text. */
    private static String recorded(String path) throws Exception {
        // The backend's host name is a path segment on the test server's base URL.
        try (InputStream in = new URL(server.getBaseUrl() + "/api.music-backend.example/api/" + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** How many feedback events the backend has recorded. */
    private static int feedbackEvents() {
        try {
            // Counts occurrences by splitting. A limit of -1 keeps trailing empty pieces, so n
            // matches always give n+1 pieces, even when a match ends the text. For example, two
            // matches give 3 pieces, and the count is 2.
            return recorded("event_statistics").split("\"feedback\"", -1).length - 1;
        } catch (Exception e) {
            // Wrapped as an unchecked error so the method can be called inside waitFor lambdas.
            throw new AssertionError(e);
        }
    }

    /** A suggestion with a contact is posted with a feedback event; the form clears and thanks the user. */
    @Test
    public void suggestionIsSentAndFormCleared() throws Exception {
        CommonActivity screen = openFeedback();
        EditText suggestion = screen.findViewById(R.id.et_suggestion);
        EditText contact = screen.findViewById(R.id.et_contact);
        String text = "Downloads stop at 99% " + UUID.randomUUID();
        // Taken as a baseline, because the backend keeps events from other tests and runs.
        int events = feedbackEvents();

        suggestion.requestFocus();
        // The button is enabled before anything is typed. The end of the test checks that a
        // successful send disables it again.
        assertTrue(screen.findViewById(R.id.btn_send).isEnabled());
        suggestion.setText(text);
        contact.setText("listener@mail.example");
        screen.findViewById(R.id.btn_send).performClick();
        waitFor(() -> screen.getString(R.string.msg_feedback_success).equals(ShadowToast.getTextOfLatestToast()));

        String feedback = recorded("v2/feedback");
        assertTrue(feedback.contains(text));
        assertTrue(feedback.contains("listener@mail.example"));
        // The stored feedback also carries the app's device id.
        assertTrue(feedback.contains(app().getDeviceId_2()));
        // The event may be recorded after the toast appears, so it is awaited rather than
        // asserted.
        waitFor(() -> feedbackEvents() > events);
        assertEquals("", suggestion.getText().toString());
        assertFalse(screen.findViewById(R.id.btn_send).isEnabled());
    }

    /** A blank suggestion is flagged on its field and nothing is sent. */
    @Test
    public void blankSuggestionSendsNothing() throws Exception {
        CommonActivity screen = openFeedback();
        EditText suggestion = screen.findViewById(R.id.et_suggestion);
        EditText contact = screen.findViewById(R.id.et_contact);
        String marker = "listener-" + UUID.randomUUID() + "@mail.example";
        int events = feedbackEvents();

        suggestion.requestFocus();
        suggestion.setText("   ");
        contact.setText(marker);
        screen.findViewById(R.id.btn_send).performClick();
        // Gives a send, if one had started, time to reach the server before the checks that
        // nothing arrived.
        Thread.sleep(300);
        waitFor(() -> true);

        assertNotNull(suggestion.getError());
        // On a rejected send the form is not cleared: the contact keeps its text.
        assertEquals(marker, contact.getText().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(recorded("v2/feedback").contains(marker));
        assertEquals(events, feedbackEvents());
    }
}
