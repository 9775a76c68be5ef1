/*
 * Drives RegistrationVerify under Robolectric against a RemitApi server started on a free local
 * port for each test. Setup points AppController's two endpoint URLs at that server, seeds the
 * customer mobile, clears the remitter caches and saves the credentials demo/secret where
 * PrefManager reads them. Each test opens the screen with Intent extras, types and submits an OTP,
 * then pumps the main looper through await until Volley's answer has landed. Results are read from
 * toasts, snackbars, started Intents, the finishing flag and AppController's static caches. OTPs
 * come from the server's otps map, so no test depends on the random value.
 */
package com.WeltaNia.Activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.WeltaNia.Controller.AppController;
import com.WeltaNia.Models.DataBeanX;
import com.WeltaNia.R;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import remitapi.RemitApi;

/** Drives the screen as a user would, against the API stand-in over HTTP on this machine. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationVerifyTest {

    /**
     * A fresh server per test, so OTPs it issued and is_verified flags it set never reach the next
     * test.
     */
    private RemitApi api;

    @Before
    public void startApi() throws Exception {
        // These credentials must match the ones saved in the preferences below, or every request
        // answers "Invalid UserID or Password".
        api = new RemitApi("demo", "secret", "stubs/remitapi/remitters.json");
        int port = api.start(0);
        AppController.DMR_Url = "http://127.0.0.1:" + port + "/dmr";
        AppController.domainDmt3 = "http://127.0.0.1:" + port + "/dmt3";
        // The static caches are reset here so that no test sees a remitter or beneficiaries left
        // over from an earlier one.
        AppController.dataBeanX = new Gson().fromJson("{\"custmobile\":\"9800000101\"}", DataBeanX.class);
        AppController.remitterDetail = null;
        AppController.beneficiaryList = new ArrayList<>();
        // commit rather than apply, so the write has finished before the screen reads the
        // credentials.
        RuntimeEnvironment.getApplication().getSharedPreferences("WeltaNia", Context.MODE_PRIVATE)
                .edit().putString("userId", "demo").putString("password", "secret").commit();
    }

    @After
    public void stopApi() {
        api.stop();
    }

    /**
     * Extras are given as key/value pairs: open("Remitter", "RemitterId", "102") adds
     * RemitterId=102, and an odd count throws on the last key. setup() runs the screen through
     * create, start and resume before returning it.
     */
    private static RegistrationVerify open(String verifyType, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistrationVerify.class)
                .putExtra("verifyType", verifyType);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(RegistrationVerify.class, intent).setup().get();
    }

    private static void type(RegistrationVerify screen, String otp) {
        ((TextView) screen.findViewById(R.id.input_otp)).setText(otp);
        screen.findViewById(R.id.signup).performClick();
    }

    /** Runs the main looper, where Volley delivers, until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of idle plus a 20 ms sleep, so a condition gets roughly ten seconds
        // before the test fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /**
     * Only the latest toast is compared, so an earlier toast with the right text is missed once
     * another toast has replaced it.
     */
    private static BooleanSupplier toast(String text) {
        return () -> text.equals(ShadowToast.getTextOfLatestToast());
    }

    private String awaitOtp(String subject) throws InterruptedException {
        // The subject is the server's key: "RemitterID/BeneficiaryID", so "102/" when there is no
        // BeneficiaryId extra, or the customer mobile in the beneficiary-account flow.
        await(() -> api.otps.containsKey(subject));
        return api.otps.get(subject);
    }

    private static String startedActivity(RegistrationVerify screen) {
        // getNextStartedActivity consumes the Intent it returns, so a second call gives the next
        // one started, or null.
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void opensForEachVerifyType() {
        String[] types = {"Registration", "Remitter", "Beneficiry"};
        // All three types share one title, and the resend link is hidden only for Remitter.
        int[] resendVisibility = {View.VISIBLE, View.GONE, View.VISIBLE};
        for (int i = 0; i < types.length; i++) {
            RegistrationVerify screen = open(types[i]);
            assertEquals("BENEFICIARY ACCOUNT VERIFICATION", ((TextView) screen.findViewById(R.id.textVerifiy)).getText().toString());
            assertEquals(types[i], resendVisibility[i], screen.findViewById(R.id.resendOtp).getVisibility());
        }
    }

    @Test
    public void registrationVerifiesTheIssuedOtpAndCloses() throws Exception {
        RegistrationVerify screen = open("Registration", "RemitterId", "101", "BeneficiaryId", "501", "Verify", "VerifyNow");
        // With Verify=VerifyNow the screen asks for an OTP by itself, since nothing here clicks
        // the resend link before waiting for one.
        type(screen, awaitOtp("101/501"));
        await(screen::isFinishing);
        assertEquals("OTP verified", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void remitterVerifiesThenCachesTheRemitterAndOpensTabs() throws Exception {
        RegistrationVerify screen = open("Remitter", "RemitterId", "102", "BeneficiaryMobile", "9800000102", "Verify", "VerifyNow");
        type(screen, awaitOtp("102/"));
        await(screen::isFinishing);
        assertEquals(ScrollableTabsActivity.class.getName(), startedActivity(screen));
        // "1" because validating remitter 102 marks it verified on the server before the screen
        // looks it up by mobile.
        assertEquals("1", AppController.remitterDetail.getIs_verified());
        assertEquals(2, AppController.beneficiaryList.size());

        // A later remitter replaces the cached remitter and beneficiaries.
        Object earlier = AppController.remitterDetail;
        // A second remitter: the new object and a list of size 1 show that the cache and the list
        // are replaced, not appended to.
        screen = open("Remitter", "RemitterId", "101", "BeneficiaryMobile", "9800000101", "Verify", "VerifyNow");
        type(screen, awaitOtp("101/"));
        await(screen::isFinishing);
        assertNotSame(earlier, AppController.remitterDetail);
        assertEquals(1, AppController.beneficiaryList.size());
    }

    @Test
    public void beneficiryResendLinkThenVerifiesTheAccount() throws Exception {
        RegistrationVerify screen = open("Beneficiry", "BeneMobile", "9800000501", "BeneAccountNum", "01200300450");
        screen.findViewById(R.id.resendOtp).performClick();
        // The OTP is keyed on the customer mobile 9800000101 from setup, not on BeneMobile.
        type(screen, awaitOtp("9800000101"));
        await(screen::isFinishing);
        assertEquals("Beneficiary account verified", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resendLinkIssuesAnOtp() throws Exception {
        RegistrationVerify screen = open("Registration", "RemitterId", "101", "BeneficiaryId", "501");
        screen.findViewById(R.id.resendOtp).performClick();
        await(toast("OTP Resent successfully to your register mobile number"));
        awaitOtp("101/501");
    }

    @Test
    public void wrongOtpShowsTheMessageAndStaysOpen() throws Exception {
        RegistrationVerify screen = open("Registration", "RemitterId", "101", "BeneficiaryId", "501");
        // No Verify extra here, and "000000" does not match the server's OTP, so the server
        // answers ERR "Invalid OTP" and the screen shows that message.
        type(screen, "000000");
        await(toast("Invalid OTP"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void remitterDetailsBranches() throws Exception {
        // ERR: no mobile to look the remitter up by.
        RegistrationVerify screen = open("Remitter", "RemitterId", "103", "Verify", "VerifyNow");
        // Without a BeneficiaryMobile extra the lookup carries an empty mobile, which the server
        // rejects.
        type(screen, awaitOtp("103/"));
        await(toast("Mobile number required"));
        assertFalse(screen.isFinishing());

        // RNF: registration is opened with the mobile number.
        screen = open("Remitter", "RemitterId", "103", "BeneficiaryMobile", "9800000999", "Verify", "VerifyNow");
        // 9800000999 matches no remitter, so the answer is RNF, and the registration screen gets
        // the mobile as MobileNo.
        type(screen, awaitOtp("103/"));
        await(toast("Remitter not found"));
        Intent registration = shadowOf(screen).getNextStartedActivity();
        assertEquals(RemitterRegistration.class.getName(), registration.getComponent().getClassName());
        assertEquals("9800000999", registration.getStringExtra("MobileNo"));

        // is_verified "0": the mobile's remitter is not the one just verified.
        screen = open("Remitter", "RemitterId", "103", "BeneficiaryMobile", "9800000102", "Verify", "VerifyNow");
        // 9800000102 belongs to remitter 102, still "0" on this fresh server, while the remitter
        // just validated is 103; the screen opens registration and caches nothing.
        type(screen, awaitOtp("103/"));
        await(screen::isFinishing);
        assertEquals(RemitterRegistration.class.getName(), startedActivity(screen));
        assertNull(AppController.remitterDetail);
    }

    @Test
    public void failedRequestDismissesTheHudAndShowsASnackbar() throws Exception {
        RegistrationVerify screen = open("Registration", "RemitterId", "101", "BeneficiaryId", "501");
        // With the server stopped, the request fails; the dialog is checked before the looper
        // runs, and the snackbar text is the request's key.
        api.stop();
        type(screen, "123456");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        await(() -> screen.findViewById(R.id.snackbar_text) != null);
        assertEquals("getRegistrationVerify", ((TextView) screen.findViewById(R.id.snackbar_text)).getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void offlineShowsTheWhiteSnackbarOnResumeAndOnChange() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        RegistrationVerify online = open("Registration");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(online.findViewById(R.id.snackbar_text));

        // A null active network makes isConnected false, and the broadcast reaches the receiver
        // that AppController registered, which calls the listener the screen set.
        shadowOf(manager).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertOfflineSnackbar(online);
        // Snackbars show one at a time: let this one time out before the next screen opens offline.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // A second screen opened while offline shows the snackbar on its own during setup, with no
        // broadcast needed.
        assertOfflineSnackbar(open("Registration"));
    }

    private static void assertOfflineSnackbar(RegistrationVerify screen) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = screen.findViewById(R.id.snackbar_text);
        assertEquals("Device Not ! Connected to Internet", text.getText().toString());
        assertEquals(Color.WHITE, text.getCurrentTextColor());
    }

    @Test
    public void shortOtpSendsNothingAndBackArrowCloses() {
        RegistrationVerify screen = open("Registration", "RemitterId", "101", "BeneficiaryId", "501");
        // Rejected even though it is seven characters long with its spaces; no dialog means no
        // request was sent.
        type(screen, " 12345 ");
        assertEquals("Enter Valid OTP", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        // The back arrow is the toolbar's ImageButton child, and clicking it finishes the screen.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(screen.isFinishing());
    }
}
