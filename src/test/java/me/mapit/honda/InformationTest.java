/*
 * Exercises the vehicle information screen on top of a dashboard rebuilt for each test. The stub
 * backend runs for the whole class, so edits made by one test are seen by the later ones. Before
 * each test, the selection state is cleared, the demo user logs in, the first vehicle is licensed
 * for thirty days, and a tracker event is written to the Firebase database so that the dashboard
 * list shows a device. Clicking that row and then the panel's information link records the intent
 * that information() builds into a fresh screen. Helpers read the stub over HTTP to confirm what
 * the screen saved.
 */
package me.mapit.honda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import me.mapit.honda.activity.DashboardActivity;
import me.mapit.honda.activity.InformationActivity;
import me.mapit.honda.activity.PaymentActivity;
import me.mapit.honda.config.Config;
import me.mapit.honda.config.GlobalScope;
import me.mapit.honda.services.ImageHelper;
import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** E1-E6: the vehicle information screen, opened from the selected vehicle's panel on the dashboard. */
@RunWith(ProvidersTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the stub's state is kept across tests: removing the vehicle comes last
public class InformationTest {
    private static final long LICENCE_UNTIL = System.currentTimeMillis() + 30L * 24 * 3600 * 1000;

    /**
     * The demo user's session token from login, sent by vehicles() as the Authorization header.
     */
    private String token;
    /**
     * Id of the stub's first vehicle. It is the licensed vehicle, and it keys the event path and
     * the stored cropped photo.
     */
    private String id;
    private DashboardActivity dashboard;
    /**
     * The information screen's start intent, recorded from the dashboard. It is also the request
     * intent under which results are handed back to the dashboard.
     */
    private Intent infoIntent;

    @BeforeClass
    public static void backend() throws Exception {
        Harness.startBackend();
    }

    @Before
    public void openFromDashboard() throws Exception {
        // These static selections outlive an activity, so they are reset so that a vehicle chosen
        // in an earlier test doesn't preselect the panel.
        Config.isShowingInfoDevice = false;
        Config.selectedContainerKey = "";
        GlobalScope.Companion.setSelectedContainer(null);
        token = Harness.login(null, null);
        id = vehicle().get("id").getAsString();
        // The licence is written straight into the stub's state by reflection, before the
        // dashboard loads, so the subscription section has a renewal date to show.
        Harness.license(id, LICENCE_UNTIL);

        // The launcher screen, with a stored token, starts the dashboard. Its recorded intent is
        // built directly here, without checking its class.
        Intent next = shadowOf(Harness.launch()).getNextStartedActivity();
        dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        Harness.waitFor(() -> dashboard.getMDevicesListAdapter() != null && GlobalScope.Companion.getCurrentUser() != null);
        // Seconds, not milliseconds: the event's timestamps are this value.
        long now = System.currentTimeMillis() / 1000;
        // The device number, version and battery value written here are what e4 expects to read
        // back, with the battery shown as 87%.
        FirebaseDatabase.getInstance().getReference().child("events/c-" + id).setValue(Map.of(
                "device", "10001-20002-30003", "version", "3.2.1",
                "point", Map.of("lat", 404168000L, "long", -37038000L, "prec", 20L, "sensor", 1L, "speed", 0L, "timestamp", now),
                "status", Map.of("name", "PARKED", "time", now),
                "battery", Map.of("b1", Map.of("complete", true, "timestamp", now, "value", Map.of("v", 87L)))));
        RecyclerView list = dashboard.findViewById(R.id.list_devices);
        // The row appears only after the Firebase event reaches the adapter, so the test waits for
        // its view holder before clicking it.
        Harness.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_item_device).performClick();
        dashboard.findViewById(R.id.layout_goto_information).performClick();
        // The link starts the information screen for a result, which lets e2 and e9 return the
        // screen's result to the dashboard.
        infoIntent = shadowOf(dashboard).getNextStartedActivityForResult().intent;
    }

    @Test
    public void e1EditModelIsSavedAndEmptyValueShowsError() throws Exception {
        InformationActivity info = information();
        click(info, R.id.bike_section);
        click(info, R.id.model_section);
        EditText edit = info.findViewById(R.id.edit_et);
        // The edit field opens holding the Model stored in the vehicle's detail JSON.
        assertEquals(detail().get("Model").getAsString(), edit.getText().toString());
        edit.setText("CB650R");
        // The toolbar has a btn_save of its own: the fragment's is the one beside the field.
        ((android.view.View) edit.getParent()).findViewById(R.id.btn_save).performClick();
        // model_tv is not found until the section is shown again, so the wait checks for null
        // before reading the text.
        Harness.waitFor(() -> info.findViewById(R.id.model_tv) != null && "CB650R".equals(text(info, R.id.model_tv)));
        // The stub itself now holds the new model, not just the screen.
        assertEquals("CB650R", detail().get("Model").getAsString());

        click(info, R.id.model_section);
        ((EditText) info.findViewById(R.id.edit_et)).setText("");
        // The latest dialog is kept so that the identity check below proves the empty save opened
        // a new dialog, not one left from before.
        Dialog before = ShadowDialog.getLatestDialog();
        ((android.view.View) info.findViewById(R.id.edit_et).getParent()).findViewById(R.id.btn_save).performClick();
        Harness.idle();
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error != before && error.isShowing());
        // The rejected empty value must not have reached the stub.
        assertEquals("CB650R", detail().get("Model").getAsString());
    }

    @Test
    public void e2PhotoIsCroppedToACircleStoredAndShown() throws Exception {
        InformationActivity info = information();
        click(info, R.id.device_profile_info_section);
        click(info, R.id.img_section);
        // The photo click starts a crop screen for a result. That crop screen in turn starts its
        // own GET_CONTENT picker.
        ShadowActivity.IntentForResult toCrop = shadowOf(info).getNextStartedActivityForResult();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, toCrop.intent).setup().get();
        Intent pick = shadowOf(crop).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = new File(info.getCacheDir(), "bike.png");
        // A 300 x 200 solid red picture, wider than tall, so the crop has to drop part of the
        // width.
        Bitmap wide = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            wide.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picked file is returned to the crop screen, and the click that follows finishes the
        // crop. The crop's result is then handed to the information screen as the system would.
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        crop.findViewById(android.R.id.button1).performClick();
        shadowOf(info).receiveResult(toCrop.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        Harness.idle();

        Bitmap stored = ImageHelper.getInstance(info).getImgPrefsBase64Cropped(id);
        // Trace: the stored image is 200 x 200, the shorter side of the 300 x 200 source. Pixel
        // (2, 2) is about 138 px from the centre (100, 100), outside a circle of radius 100, so it
        // is transparent. The centre pixel keeps the red.
        assertEquals(200, stored.getWidth());
        assertEquals(200, stored.getHeight());
        assertEquals(0, Color.alpha(stored.getPixel(2, 2)));
        assertEquals(255, Color.red(stored.getPixel(100, 100)));
        // The screen's icon must show the very bitmap stored for this vehicle id.
        assertTrue(stored.sameAs(((BitmapDrawable) ((ImageView) info.findViewById(R.id.img_icon_device)).getDrawable()).getBitmap()));

        // Back on the dashboard the panel reads the same store.
        info.onBackPressed();
        Harness.idle();
        // The screen is backed out of twice before its result code and intent are delivered to the
        // dashboard under the recorded request intent.
        info.onBackPressed();
        shadowOf(dashboard).receiveResult(infoIntent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        ImageView panel = dashboard.findViewById(R.id.img_icon_device_info);
        // The dashboard panel must show the same stored bitmap.
        assertTrue(stored.sameAs(((BitmapDrawable) panel.getDrawable()).getBitmap()));
    }

    @Test
    public void e3CalibrateOdometerIsSaved() throws Exception {
        InformationActivity info = information();
        click(info, R.id.device_section);
        click(info, R.id.odometer_section);
        EditText km = info.findViewById(R.id.device_info_calibrate_et);
        // The calibration field opens holding the stub's current odometer.
        assertEquals(vehicle().get("odometer").getAsString(), km.getText().toString());
        km.setText("6100");
        click(info, R.id.device_info_calibrate_button);
        // The shown value gains the km suffix once the save has answered.
        Harness.waitFor(() -> info.findViewById(R.id.odometer_tv) != null && "6100 km".equals(text(info, R.id.odometer_tv)));
        assertEquals("6100", vehicle().get("odometer").getAsString());
    }

    @Test
    public void e4DeviceInfoShowsTrackerData() throws Exception {
        InformationActivity info = information();
        click(info, R.id.device_section);
        // Battery, version and device number come from the Firebase event written in @Before. The
        // odometer comes from the stub.
        assertEquals("87%", text(info, R.id.battery_tv));
        assertEquals("3.2.1", text(info, R.id.version_tv));
        assertEquals(vehicle().get("odometer").getAsString() + " km", text(info, R.id.odometer_tv));
        assertEquals("10001-20002-30003", text(info, R.id.number_tv));
    }

    /**
     * The name sorts last, so removing the vehicle cannot starve the other tests, which all read
     * vehicles().get(0).
     */
    @Test
    public void e9RemoveDeviceEmptiesTheDashboardList() throws Exception {
        InformationActivity info = information();
        click(info, R.id.device_section);
        click(info, R.id.btn_remove_device);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.waitFor(info::isFinishing);
        // After the confirm, the screen finishes with result code 7. Passing that code to the
        // dashboard makes its list drop the vehicle, and the stub is left with no vehicles.
        assertEquals(7, shadowOf(info).getResultCode());
        shadowOf(dashboard).receiveResult(infoIntent, 7, shadowOf(info).getResultIntent());
        Harness.waitFor(() -> dashboard.getMDevicesListAdapter().getItemCount() == 0);
        assertEquals(0, vehicles().size());
    }

    @Test
    public void e6SubscriptionShowsRenewalAndOpensPayment() throws Exception {
        InformationActivity info = information();
        click(info, R.id.subscription_section);
        Harness.waitFor(() -> info.findViewById(R.id.renewal_tv) != null);
        // The renewal date is LICENCE_UNTIL formatted as day-month-year with dashes, in the
        // default time zone.
        assertEquals(new DateTime(LICENCE_UNTIL).toString("dd-MM-yyyy"), text(info, R.id.renewal_tv));
        assertEquals(info.getString(R.string.price_template, "39.99"), text(info, R.id.price_tv));
        assertEquals("demo@connect.example", text(info, R.id.email_tv));
        click(info, R.id.payment_method_section);
        Intent payment = shadowOf(info).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        // The payment screen is started with the reason extra set to original.
        assertEquals("original", payment.getStringExtra("reason"));
    }

    private InformationActivity information() {
        assertEquals(InformationActivity.class.getName(), infoIntent.getComponent().getClassName());
        // Each call builds a new screen from the same recorded intent. A test holds only one
        // screen unless it calls this again.
        return Robolectric.buildActivity(InformationActivity.class, infoIntent).setup().get();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling after the click runs the work the click posted, such as fragment changes, before
        // the next lookup.
        Harness.idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private JsonArray vehicles() throws Exception {
        // No request method is set, so this is a GET. It carries only the token, not the origin
        // header that Harness.http sends.
        HttpURLConnection c = (HttpURLConnection) new URL(Harness.backend.url() + "containers").openConnection();
        c.setRequestProperty("Authorization", token);
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray();
        }
    }

    private JsonObject vehicle() throws Exception {
        return vehicles().get(0).getAsJsonObject();
    }

    private JsonObject detail() throws Exception {
        // The vehicle's detail field holds JSON as a string, so it is parsed a second time to read
        // Model.
        return JsonParser.parseString(vehicle().get("detail").getAsString()).getAsJsonObject();
    }
}
