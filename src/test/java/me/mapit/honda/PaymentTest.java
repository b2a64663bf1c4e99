/*
 * Tests the payment-methods screen, reached from the dashboard drawer, against a backend that
 * Harness starts once for the class. Fixture helpers add cards straight through HTTP and read the
 * backend's sources list, so each check compares what the UI did with what the server holds. The
 * tests click row icons, confirm the yes/no dialog, and then poll with Harness.waitFor until the
 * asynchronous calls settle. The add-card test joins two activities by hand: it builds
 * PaymentActivity from the intent the screen started for a result, feeds the confirmation result
 * into it, and hands PaymentActivity's result back to the screen.
 */
package me.mapit.honda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.stripe.android.SetupConfirmActivity;
import com.stripe.android.model.StripeIntent;
import me.mapit.honda.activity.DashboardActivity;
import me.mapit.honda.activity.PaymentActivity;
import me.mapit.honda.activity.PaymentSelectionActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** H1-H2: the payment methods screen from the dashboard's drawer, and adding a card through it. */
@RunWith(ProvidersTestRunner.class)
public class PaymentTest {

    @BeforeClass
    public static void backend() throws Exception {
        // The backend runs once for every test in the class, so each test reads its starting count
        // n from the backend instead of assuming an empty account.
        Harness.startBackend();
    }

    @Test
    public void paymentMethodsSetDefaultAndDeleteButNotTheLast() throws Exception {
        String token = Harness.login(null, null);
        addSource(token, "pm_first");
        addSource(token, "pm_second");
        // n includes any sources the account already had, plus the two just added.
        int n = sources(token).size();
        PaymentSelectionActivity screen = openPaymentMethods();
        RecyclerView list = screen.findViewById(R.id.rv_payment_methods);
        // rows() lays the list out again on every poll, so the count tracks rows as they load.
        Harness.waitFor(() -> rows(list) == n);

        // The last row is expected to be pm_second, the newest card, and the wait on the next
        // lines confirms it became the default.
        list.getChildAt(n - 1).findViewById(R.id.img_payment_method_default).performClick();
        clickYes();
        Harness.waitFor(() -> "pm_second".equals(defaultSource(token)));

        while (rows(list) > 1) {
            // The count is copied on each pass because the lambda below needs a fixed value to
            // compare against.
            int before = rows(list);
            list.getChildAt(0).findViewById(R.id.icDeletePaymentMethod).performClick();
            clickYes();
            Harness.waitFor(() -> rows(list) == before - 1);
        }
        // The loop stops with exactly one row, and the backend must agree.
        assertEquals(1, sources(token).size());

        // The last one can't be deleted: a warning instead of the yes/no dialog.
        list.getChildAt(0).findViewById(R.id.icDeletePaymentMethod).performClick();
        // The latest dialog here is the warning, since no yes/no dialog is shown for the last
        // card.
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.paymDialogWarningTitle), ((TextView) warning.findViewById(R.id.dialogTitle)).getText().toString());
        // The click deleted nothing.
        assertEquals(1, sources(token).size());
    }

    @Test
    public void aCardRemovedElsewhereFailsHereAndClearsLoading() throws Exception {
        String token = Harness.login(null, null);
        addSource(token, "pm_first");
        addSource(token, "pm_second");
        addSource(token, "pm_third");
        int n = sources(token).size();
        PaymentSelectionActivity screen = openPaymentMethods();
        RecyclerView list = screen.findViewById(R.id.rv_payment_methods);
        Harness.waitFor(() -> rows(list) == n);
        // Removing pm_third only at the backend leaves the screen's last row stale, so both
        // actions below target a card the server no longer has.
        Harness.http("DELETE", "supervisor/sources?sourceId=pm_third", null, token); // on another phone

        list.getChildAt(n - 1).findViewById(R.id.img_payment_method_default).performClick();
        clickYes(); // setdefault: 404
        // The loader must disappear even though the call failed; the screen must not stay stuck
        // loading.
        Harness.waitFor(() -> screen.findViewById(R.id.loader).getVisibility() == View.GONE);
        list.getChildAt(n - 1).findViewById(R.id.icDeletePaymentMethod).performClick();
        clickYes(); // delete: 404
        Harness.waitFor(() -> screen.findViewById(R.id.loader).getVisibility() == View.GONE);
        // Neither failed call changed the default, so pm_first keeps it.
        assertEquals("pm_first", defaultSource(token));
    }

    @Test
    public void addCardIsRefusedWhileUnpaidAndPostedWhenSucceeded() throws Exception {
        String token = Harness.login(null, null);
        int n = sources(token).size();
        PaymentSelectionActivity screen = openPaymentMethods();
        screen.findViewById(R.id.btn_add_payment_method).performClick();
        ShadowActivity.IntentForResult add = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PaymentSelectionActivity.ADD_PAYMENT_METHOD_REQUEST, add.requestCode);
        // Building from the captured intent carries over any extras the screen put on it.
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, add.intent).setup().get();

        // The billing stand-in answers unpaid: the user sees the error and stays on the card form.
        saveCard(pay, false);
        // The error dialog is a MaterialDialog, and its content text must be the payment error
        // description.
        assertEquals(pay.getString(R.string.payment_error_desc),
                ((com.afollestad.materialdialogs.MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        assertFalse(pay.isFinishing());
        assertEquals(n, sources(token).size());

        saveCard(pay, true);
        // Only the paid confirmation finishes the activity, with RESULT_OK and result "ok".
        Harness.waitFor(pay::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertEquals("ok", shadowOf(pay).getResultIntent().getStringExtra("result"));
        assertEquals(n + 1, sources(token).size());

        // Delivering the result as the system would lets the screen reload its list and show the
        // toast.
        shadowOf(screen).receiveResult(add.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        RecyclerView list = screen.findViewById(R.id.rv_payment_methods);
        Harness.waitFor(() -> rows(list) == n + 1);
        assertEquals(screen.getString(R.string.payment_method_added), ShadowToast.getTextOfLatestToast());
    }

    /** Dashboard (from the launcher with a stored session) → drawer's "payment methods". */
    private static PaymentSelectionActivity openPaymentMethods() throws Exception {
        // With a stored session, the launcher starts the dashboard, and that started intent is
        // used to build it.
        Intent dashboard = shadowOf(Harness.launch()).getNextStartedActivity();
        Activity dash = Robolectric.buildActivity(DashboardActivity.class, dashboard).setup().get();
        dash.findViewById(R.id.drawer_methods_tv).performClick();
        Intent next = shadowOf(dash).getNextStartedActivity();
        // The drawer item must open PaymentSelectionActivity and no other screen.
        assertEquals(PaymentSelectionActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PaymentSelectionActivity.class, next).setup().get();
    }

    /**
     * Types a valid card, saves it and hands the confirmation's result back as the system would: the billing
     * stand-in's unpaid answer, or (tests only) the Succeeded result that a paid confirmation would send.
     */
    private static void saveCard(PaymentActivity pay, boolean paid) throws Exception {
        // The presenter fetches the setup client secret asynchronously; reading the Kotlin
        // lateinit property before then throws UninitializedPropertyAccessException, which counts
        // as not ready yet.
        Harness.waitFor(() -> {
            try {
                return pay.presenter.getSetupIntentClientSecret() != null;
            } catch (kotlin.UninitializedPropertyAccessException e) {
                return false;
            }
        });
        // The card widget's first three children are taken by position as the number, expiry and
        // CVC fields.
        ViewGroup card = pay.findViewById(R.id.card_input_widget);
        ((EditText) card.getChildAt(0)).setText("4242424242424242");
        ((EditText) card.getChildAt(1)).setText("12/40");
        ((EditText) card.getChildAt(2)).setText("123");
        pay.findViewById(R.id.btn_save_card).performClick();
        // Saving starts the confirmation activity for a result; its intent is reused below as the
        // request when the result comes back.
        Intent confirm = shadowOf(pay).getNextStartedActivityForResult().intent;
        Intent result;
        if (paid) {
            String secret = confirm.getStringExtra(SetupConfirmActivity.EXTRA_CLIENT_SECRET);
            // The intent id is the client secret up to "_secret": for example, a secret
            // "seti_1_secret_x" gives "seti_1".
            result = new Intent().putExtra(SetupConfirmActivity.EXTRA_INTENT_ID, secret.substring(0, secret.indexOf("_secret")))
                    .putExtra(SetupConfirmActivity.EXTRA_STATUS, StripeIntent.Status.Succeeded.name())
                    .putExtra(SetupConfirmActivity.EXTRA_PAYMENT_METHOD_ID, "pm_test_card");
        } else {
            // The unpaid path really runs the confirmation activity and takes whatever result
            // intent it sets.
            Activity stripe = Robolectric.buildActivity(SetupConfirmActivity.class, confirm).setup().get();
            result = shadowOf(stripe).getResultIntent();
        }
        // Both paths report RESULT_OK; the outcome lies only in the extras.
        shadowOf(pay).receiveResult(confirm, Activity.RESULT_OK, result);
        Harness.idle();
    }

    private static void clickYes() {
        // The latest dialog must be a yes/no dialog, or findViewById returns null and the click
        // throws.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
    }

    private static int rows(RecyclerView list) {
        // A RecyclerView creates its children only during layout, so it is measured and laid out
        // at a fixed 1080x1920 before counting; the count matches the item count only while every
        // row fits.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildCount();
    }

    /** Fixture: a card saved at the backend as a paid setup would leave it. */
    private static void addSource(String token, String id) throws Exception {
        // The card is saved as a paid setup would leave it: first a setup intent is created, then
        // the payment is posted with the chosen sourceId.
        Harness.http("POST", "supervisor/setupIntent", null, token);
        JsonObject body = new JsonObject();
        body.addProperty("sourceId", id);
        Harness.http("POST", "supervisor/payment", body, token);
    }

    private static JsonArray sources(String token) throws Exception {
        // The supervisor object from GET supervisor carries the account's cards as its sources
        // array.
        return Harness.http("GET", "supervisor", null, token).getAsJsonArray("sources");
    }

    private static String defaultSource(String token) throws Exception {
        // Returns the id of the first source flagged default, or null when no source is.
        for (com.google.gson.JsonElement s : sources(token))
            if (s.getAsJsonObject().get("default").getAsBoolean()) return s.getAsJsonObject().get("id").getAsString();
        return null;
    }
}
