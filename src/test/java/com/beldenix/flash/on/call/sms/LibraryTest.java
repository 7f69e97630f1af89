/*
 * Exercises the helper classes directly under Robolectric. OKHttp3Api talks to a local HttpServer
 * that echoes the method and body back; each reply lands in Answers, which also checks it arrived
 * on the main thread, and Device.waitFor runs the main looper until it does. The other tests build
 * a notification, write an ad as JSON and read and delete rows of the range table.
 */
package com.beldenix.flash.on.call.sms;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.beldenix.flash.on.call.sms.Utils.NOtificationHelper;
import com.beldenix.flash.on.call.sms.customevent.ResponseApi;
import com.beldenix.flash.on.call.sms.database.DBHandler;
import com.beldenix.flash.on.call.sms.http.OKHttp3Api;
import com.beldenix.flash.on.call.sms.model.AdData;
import com.beldenix.flash.on.call.sms.model.DateTimeModel;
import com.beldenix.flash.on.call.sms.model.SingleAd;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * The classes the app offers to its own code: HTTP calls, the notification helper, the ad JSON and
 * the range table.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * Records what OKHttp3Api hands back, and on which thread.
     */
    private static class Answers implements ResponseApi {
        /**
         * Kept in arrival order; the final assertion compares the whole sequence.
         */
        final List<String> answers = new ArrayList<>();

        private void add(String answer) {
            // Any callback delivered off the main thread fails here.
            assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
            answers.add(answer);
        }

        @Override
        public void onResponse(String response) {
            add("response " + response);
        }

        @Override
        public void onFailed(String error) {
            add("failed " + error);
        }

        @Override
        public void onNetworkNotAvailable() {
            add("no network");
        }
    }

    @Test
    public void httpCallsAnswerOnTheUiThread() throws Exception {
        // Port 0 picks a free port, bound to loopback only.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            // The echo is the method, a space and the body, so a GET answers "GET " with an empty
            // body.
            byte[] answer = (exchange.getRequestMethod() + " " + body.toString(StandardCharsets.UTF_8.name())).getBytes(StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            // "/cut" promises more body than it sends, as a connection dropped mid-body
            exchange.sendResponseHeaders(path.equals("/down") ? 503 : 200, answer.length + (path.equals("/cut") ? 10 : 0));
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            Answers answers = new Answers();
            OKHttp3Api api = new OKHttp3Api(activity, answers);

            // Each request waits for its answer before the next one, which fixes the order of the
            // list.
            api.callGetRequest(base + "/ads", "Loading");
            Device.waitFor(() -> answers.answers.size() == 1);
            api.callPostRequest(base + "/ads", "Sending", "hello");
            Device.waitFor(() -> answers.answers.size() == 2);
            // A 503 status comes back as the "Server is not Responding" failure.
            api.callGetRequest(base + "/down", "Loading");
            Device.waitFor(() -> answers.answers.size() == 3);
            // The truncated body comes back as the "Internet is not available" failure.
            api.callGetRequest(base + "/cut", "Loading");
            Device.waitFor(() -> answers.answers.size() == 4);
            // With no active network the call answers at once without any request, so no waiting
            // is needed before the final check.
            shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
            api.callGetRequest(base + "/ads", "Loading");

            assertEquals(Arrays.asList("response GET ", "response POST hello", "failed Server is not Responding",
                    "failed Internet is not available", "no network"), answers.answers);
        } finally {
            // Stops the server with no delay, even when an assertion failed.
            server.stop(0);
        }
    }

    @Test
    public void notificationHelperCreatesItsChannelAndBuildsTitleAndBody() {
        Application app = RuntimeEnvironment.getApplication();
        // Title first, then body, as the two extras checked below show.
        Notification notification = new NOtificationHelper(app).get_Edmt_channel_Notification("SMS from Bruno", "Flashing on calls").build();
        // Building the notification has also created the channel it names.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId()));
        assertEquals("Flashing on calls", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("SMS from Bruno", notification.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void singleAdWritesItsApplicationsAsJson() {
        SingleAd ad = new SingleAd();
        ad.setApplication(new ArrayList<>(Arrays.asList(new AdData(), new AdData())));
        // An AdData with nothing set is written as an empty object.
        assertEquals("{\"application\":[{},{}]}", ad.toString());
    }

    @Test
    public void rangeTableKeepsRowsNewestFirst() {
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        // Two rows get ids 1 and 2 in insert order, and getAllRows lists the later one first.
        for (String day : new String[]{"2026-12-01", "2026-12-02"}) {
            DateTimeModel range = new DateTimeModel();
            range.setDateFrom(day);
            range.setDateTo(day);
            range.setTimeFrom("9:00 AM");
            range.setTimeTo("5:00 PM");
            db.addTimeDate(range);
        }
        List<DateTimeModel> rows = db.getAllRows();
        assertEquals(2, rows.get(0).getId());
        assertEquals("2026-12-02", rows.get(0).getDateFrom());
        assertEquals("5:00 PM", rows.get(1).getTimeTo());

        // After deleting the newer row, one row is left and it has id 1.
        db.deleteSingleRow(rows.get(0));
        assertEquals(1, db.getCountTimeDateRows());
        assertEquals(1, db.getAllRows().get(0).getId());
    }
}
