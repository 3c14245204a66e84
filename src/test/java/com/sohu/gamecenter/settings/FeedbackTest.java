/*
 * Tests of the feedback screen opened from the slide menu. open clicks the menu item, skips
 * started intents until FeedbackActivity's and launches it; send clears earlier toasts, fills both
 * fields and taps send. Success is checked on the server's state and by the emptied content field,
 * refusal by the toasts and by the server lacking the text, and a failed send by routing every
 * connection through the Unreachable proxy selector, after which a reopened screen must still hold
 * the draft.
 */
package com.sohu.gamecenter.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.ui.FeedbackActivity;
import com.sohu.gamecenter.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.sohu.gamecenter.AppTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/** Feedback from the slide menu: sent to the stand-in, the contact's check, a draft kept when sending fails. */
@RunWith(AppTestRunner.class)
public class FeedbackTest {

    @Test
    public void feedbackReachesTheServer() throws Exception {
        Activity feedback = open(AppRunner.startApp());
        // nanoTime makes the text unique, so state left on the server by other tests cannot match
        // it.
        String content = "The download button is hard to find " + System.nanoTime();
        send(feedback, content, "player@example.com");
        AppRunner.until(() -> ShadowToast.showedToast(feedback.getString(R.string.toast_feedback_success)));
        // A successful send empties the content field.
        assertEquals("", field(feedback, R.id.content_edit));
        String state = AppRunner.serverState(0);
        assertEquals(true, state.contains(content) && state.contains("player@example.com"));
    }

    @Test
    public void emptyTextOrAWrongContactIsRefused() throws Exception {
        Activity feedback = open(AppRunner.startApp());
        // Text of spaces only counts as empty.
        send(feedback, "  ", "");
        assertTrue(ShadowToast.showedToast(feedback.getString(R.string.toast_feedback_empty_content)));
        String content = "Refused for its contact " + System.nanoTime();
        send(feedback, content, "not a contact");
        assertTrue(ShadowToast.showedToast(feedback.getString(R.string.toast_feedback_errorNumOrMail)));
        // A wrong contact empties the contact field, and nothing reaches the server.
        assertEquals("", field(feedback, R.id.contact_edit));
        assertFalse(AppRunner.serverState(0).contains(content));
    }

    @Test
    public void aFailedSendKeepsTheDraft() throws Exception {
        MainActivity main = AppRunner.startApp();
        Activity feedback = open(main);
        String content = "Written while the network is down " + System.nanoTime();
        // The default selector is saved and restored in finally, so later tests reach the server
        // even if the wait fails.
        ProxySelector before = ProxySelector.getDefault();
        ProxySelector.setDefault(new Unreachable());
        try {
            send(feedback, content, "13800138000");
            AppRunner.until(() -> ShadowToast.showedToast(feedback.getString(R.string.toast_feedback_failure)));
        } finally {
            ProxySelector.setDefault(before);
        }
        // The first screen is finished before reopening, so the draft must come from what the app
        // stored, not from the old screen's fields.
        feedback.finish();
        Activity again = open(main);
        assertEquals(content, field(again, R.id.content_edit));
        assertEquals("13800138000", field(again, R.id.contact_edit));
    }

    private static Activity open(MainActivity main) {
        main.findViewById(R.id.slidemenu_more_feedback).performClick();
        Intent next = AppRunner.nextStarted();
        // Other intents queued by the start or the click are skipped until the feedback screen's
        // one.
        while (!next.getComponent().getClassName().equals(FeedbackActivity.class.getName())) {
            next = AppRunner.nextStarted();
        }
        return AppRunner.launch(next);
    }

    private static void send(Activity feedback, String content, String contact) {
        // Reset so showedToast sees only this send's toasts; in the refusal test the second check
        // could otherwise match a toast from the first send.
        ShadowToast.reset();
        ((EditText) feedback.findViewById(R.id.content_edit)).setText(content);
        ((EditText) feedback.findViewById(R.id.contact_edit)).setText(contact);
        feedback.findViewById(R.id.send_button).performClick();
        AppRunner.until(() -> true);
    }

    private static String field(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /** Every connection goes through a proxy that no one listens at: the network is down. */
    private static final class Unreachable extends ProxySelector {
        private final int mPort;

        Unreachable() throws IOException {
            // Port 0 lets the system pick a free port; the socket is closed at once, leaving a
            // port where nothing listens, so each connection is refused.
            try (ServerSocket socket = new ServerSocket(0)) {
                mPort = socket.getLocalPort();
            }
        }

        @Override
        public List<Proxy> select(URI uri) {
            // Every URI gets the same HTTP proxy on localhost, so no request can get through.
            return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", mPort)));
        }

        @Override
        public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
        }
    }
}
