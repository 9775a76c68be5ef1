/*
 * Drives an OTP verification screen for three flows, chosen by the "verifyType" intent extra:
 * "Registration", "Remitter" and "Beneficiry". bindViews must run first, because it builds the
 * progress HUD and the reusable JSON objects and loads the stored credentials and intent ids that
 * every later request reads. The Verify button builds a flow-specific JSON body, wraps it under
 * the single form key "Request" and posts it through execute with a tag string. onResponseHandler
 * switches on that same tag to show messages, close the screen or chain a further request. The
 * remitter flow chains into a RemitterDetails lookup that routes the user onward. The resend link,
 * or a "VerifyNow" extra on open, posts a fresh OTP request, and onResume hooks the screen to
 * connectivity changes so it can warn when offline.
 */
package com.WeltaNia.Activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.WeltaNia.Controller.AppController;
import com.WeltaNia.Models.RemitterDetails;
import com.WeltaNia.R;
import com.WeltaNia.Services.ConnectivityReceiver;
import com.WeltaNia.Utils.BaseActivity;
import com.WeltaNia.Utils.PrefManager;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationVerify extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    private TextView resendOTP;
    private KProgressHUD hud;
    /**
     * bindViews fills these. requestURL comes from AppController.DMR_Url, UserID and Password from
     * the stored user details, and the three ids from intent extras. keyId stays null unless the
     * "Verify" extra is present.
     */
    private String requestURL, UserID, Password, beneficiaryId, remitterId, keyId;
    private HashMap<String, String> params;
    /**
     * This is created once in bindViews and refilled on every non-beneficiary resend. Each put
     * overwrites the same five keys, so nothing from an earlier resend is left behind.
     */
    private JSONObject jObjectResendOtp;
    private Button verify_btn;
    /**
     * This is created once and reused across Verify taps. A second tap overwrites the same keys
     * with the newly typed OTP instead of building a new object.
     */
    private JSONObject otpVerify;
    private String otpValue;
    private TextInputEditText editOTP;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_verify);
        try {
            bindViews();
            // The resend link is shown for Registration and Beneficiry and hidden for Remitter.
            // Any other verifyType leaves the layout's default visibility unchanged.
            if (getIntent().getStringExtra("verifyType").equals("Registration")) {
                resendOTP.setVisibility(View.VISIBLE);
            } else if (getIntent().getStringExtra("verifyType").equals("Remitter")) {
                resendOTP.setVisibility(View.GONE);
            } else if (getIntent().getStringExtra("verifyType").equals("Beneficiry")) {
                resendOTP.setVisibility(View.VISIBLE);
            }

            verify_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The input is trimmed before the length check. For example, " 123456 "
                    // becomes six characters and proceeds, while "12345" falls through to the
                    // "Enter Valid OTP" toast. Only the length is checked, not whether the
                    // characters are digits.
                    otpValue = editOTP.getText().toString().trim();
                    if (otpValue.length() == 6 ){
                        try {
                            if (getIntent().getStringExtra("verifyType").equals("Registration")) {

                                // The Registration flow identifies the pending beneficiary by the
                                // remitter and beneficiary ids from the extras. It posts to
                                // requestURL with the tag getRegistrationVerify.
                                otpVerify.put("MethodName", "BeneficiaryRegistration_Validate");
                                otpVerify.put("RemitterID", remitterId);
                                otpVerify.put("BeneficiaryID", beneficiaryId);
                                resendOTP.setVisibility(View.VISIBLE);

                                try {
                                    otpVerify.put("UserID", UserID);
                                    otpVerify.put("Password", Password);
                                    otpVerify.put("OTP", otpValue);
                                    // params is a field shared with the non-beneficiary resend
                                    // path, so it is rebuilt here from the current otpVerify just
                                    // before each send.
                                    params = new HashMap<>();
                                    params.put("Request", otpVerify.toString());
                                    Log.d("GetRegistrationOTP", otpVerify.optString("MethodName"));

                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                                // The request is sent and the spinner shown only when validateOTP
                                // accepts otpValue. If a JSONException skipped the puts above,
                                // params may still hold an earlier map.
                                if (validateOTP()) {
                                    hud.show();
                                    execute(Request.Method.POST, requestURL, params, "getRegistrationVerify");
                                }
                            }
                            else if (getIntent().getStringExtra("verifyType").equals("Remitter")){
                                // The Remitter flow validates against the mobile passed as the
                                // "BeneficiaryMobile" extra. Its tag remitterRegistration_Validate
                                // leads, on success, to a RemitterDetails lookup.
                                otpVerify.put("MethodName", "RemitterRegistration_Validate");
                                otpVerify.put("RemitterID", remitterId);
                                otpVerify.put("Mobile", getIntent().getStringExtra("BeneficiaryMobile"));
                                resendOTP.setVisibility(View.GONE);

                                try {
                                    otpVerify.put("UserID", UserID);
                                    otpVerify.put("Password", Password);
                                    otpVerify.put("OTP", otpValue);
                                    params = new HashMap<>();
                                    params.put("Request", otpVerify.toString());
                                    Log.d("GetRegistrationOTP", otpVerify.optString("MethodName"));

                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                                if (validateOTP()) {
                                    hud.show();
                                    execute(Request.Method.POST, requestURL, params, "remitterRegistration_Validate");
                                }
                            }
                            else if (getIntent().getStringExtra("verifyType").equals("Beneficiry")){
                                // The Beneficiry flow sends its body to AppController.domainDmt3
                                // rather than requestURL. It takes the beneficiary's mobile and
                                // account number from extras and the customer's mobile from
                                // AppController.dataBeanX.
                                otpVerify.put("MethodName", "verifynum");
                                otpVerify.put("BeneMobile",getIntent().getStringExtra("BeneMobile"));
                                otpVerify.put("BeneAccountNum", getIntent().getStringExtra("BeneAccountNum"));
                                otpVerify.put("Mobile", AppController.dataBeanX.getCustmobile());
                                resendOTP.setVisibility(View.VISIBLE);

                                try {
                                    otpVerify.put("UserID", UserID);
                                    otpVerify.put("Password", Password);
                                    otpVerify.put("OTP", otpValue);
                                    params = new HashMap<>();
                                    params.put("Request", otpVerify.toString());
                                    Log.d("GetRegistrationOTP", otpVerify.optString("MethodName"));

                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                                if (validateOTP()) {
                                    hud.show();
                                    execute(Request.Method.POST, AppController.domainDmt3, params, "verifynumValidate");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        Toast.makeText(RegistrationVerify.this, "Enter Valid OTP", Toast.LENGTH_SHORT).show();
                    }

                }
            });

            // When the "Verify" extra equals "VerifyNow", an OTP is requested as soon as the
            // screen opens, before any tap. The null check covers the case where the extra was
            // never supplied.
            if (keyId != null){
                if (keyId.equals("VerifyNow")){
                    ResendOTP();
                }
            }
            resendOTP.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ResendOTP();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Two request paths exist. Beneficiry builds a new JSONObject each call and posts it to
     * domainDmt3 with the tag sendotpverifyBen. Every other verifyType, including Remitter, takes
     * the else branch: it sends BeneficiaryRegistration_ResendOTP to requestURL with the tag
     * getReSendOtp.
     */
    private void ResendOTP() {

        if (getIntent().getStringExtra("verifyType").equals("Beneficiry")){
            hud.show();
            try {
                JSONObject jsonObject = new JSONObject();

                jsonObject.put("MethodName", "verifyotpresend");
                jsonObject.put("UserID", UserID);
                jsonObject.put("Password", Password);
                jsonObject.put("Mobile", AppController.dataBeanX.getCustmobile());

                HashMap<String, String> map = new HashMap<>();
                map.put("Request", jsonObject.toString());

                execute(Request.Method.POST, AppController.domainDmt3, map, "sendotpverifyBen");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        else {

            try {
                jObjectResendOtp.put("MethodName", "BeneficiaryRegistration_ResendOTP");
                jObjectResendOtp.put("RemitterID", remitterId);
                jObjectResendOtp.put("BeneficiaryID", beneficiaryId);
                jObjectResendOtp.put("UserID", UserID);
                jObjectResendOtp.put("Password", Password);
                // Replacing the shared params field here is harmless to the Verify button, which
                // rebuilds params itself before sending.
                params = new HashMap<>();
                params.put("Request", jObjectResendOtp.toString());

                Log.d("GetRegisReSendOTP", jObjectResendOtp.optString("MethodName"));

            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            hud.show();
            execute(Request.Method.POST, requestURL, params, "getReSendOtp");
        }
    }

    /**
     * This returns true for any non-empty otpValue. For empty input it puts an error on the OTP
     * field and returns false, and the caller then skips the request.
     */
    private boolean validateOTP() {
        if (!TextUtils.isEmpty(otpValue)) {
            return true;
        } else {
            editOTP.setError("Six Digit OTP can't be blank");
        }
        return false;
    }


    private void bindViews() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The HUD is built once and shown before each request. Every response and error callback
        // dismisses it first.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait...")
                .setMaxProgress(100);
        hud.setProgress(90);

        PrefManager prefManager = new PrefManager(getApplicationContext());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // requestURL serves every request except the beneficiary-number ones, which go to
        // AppController.domainDmt3.
        requestURL = AppController.DMR_Url;
        otpVerify = new JSONObject();
        jObjectResendOtp = new JSONObject();
        resendOTP = findViewById(R.id.resendOtp);
        TextView textVerifiy = findViewById(R.id.textVerifiy);
        // The heading is fixed to beneficiary verification whatever the verifyType.
        textVerifiy.setText("BENEFICIARY ACCOUNT VERIFICATION");
        editOTP = findViewById(R.id.input_otp);
        verify_btn = findViewById(R.id.signup);
        // getUserDetails is read by the keys "userId" and "password". These credentials go into
        // every request body built in this class.
        HashMap<String, String> user = prefManager.getUserDetails();
        UserID = user.get("userId");
        Password = user.get("password");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            beneficiaryId = extras.getString("BeneficiaryId");
            remitterId = extras.getString("RemitterId");
            // keyId is read only when the key exists, so a missing "Verify" extra leaves it null.
            // The guard in onCreate depends on that.
            if (extras.containsKey("Verify"))
            keyId = extras.getString("Verify");
        }
    }

    @Override
    public void onResponseHandler(String response, String key) {

        // The spinner is dismissed on every response before the tag is examined. The remitter case
        // shows it again when it chains the details request.
        hud.dismiss();
        Log.d("Response String ", response);
        JSONObject jsonObject = null;

        switch (key) {
            case "getRegistrationVerify":
                try {
                    jsonObject = new JSONObject(response);
                    // A top-level statuscode of "TXN" counts as success. The message comes from
                    // the first element of the "data" array. On failure, that message and then the
                    // top-level "status" are shown as two toasts, and the screen stays open for
                    // another try.
                    if (jsonObject.getString("statuscode").equals("TXN")) {
                        Toast.makeText(RegistrationVerify.this, jsonObject.getJSONArray("data").getJSONObject(0).getString("Message"), Toast.LENGTH_SHORT).show();
                        finish();
                    }else {
                        Toast.makeText(RegistrationVerify.this, jsonObject.getJSONArray("data").getJSONObject(0).getString("Message"), Toast.LENGTH_SHORT).show();
                        Toast.makeText(RegistrationVerify.this, jsonObject.getString("status"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                break;
            // A successful remitter validation does not close the screen. It immediately posts a
            // RemitterDetails request for the same mobile, and the result is routed under the tag
            // GetRemitterDetails.
            case "remitterRegistration_Validate":
                try {
                    jsonObject = new JSONObject(response);
                    if (jsonObject.getString("statuscode").equals("TXN")) {
                        Toast.makeText(RegistrationVerify.this, jsonObject.getString("status"), Toast.LENGTH_SHORT).show();
                        JSONObject detailPost = new JSONObject();
                        try {
                            detailPost.put("MethodName","RemitterDetails");
                            detailPost.put("UserID",UserID);
                            detailPost.put("Password",Password);
                            detailPost.put("Mobile",getIntent().getStringExtra("BeneficiaryMobile"));
                        }
                        catch (JSONException e){
                            e.printStackTrace();
                        }

                        HashMap<String, String> param = new HashMap<>();
                        param.put("Request", detailPost.toString());
                        Log.d("Request Params",detailPost.optString("MethodName"));
                        hud.show();
                        execute(Request.Method.POST, requestURL, param, "GetRemitterDetails");
                    }else {
                        Toast.makeText(RegistrationVerify.this, jsonObject.getString("status"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                break;
            // Only a "TXN" result produces a toast. Any other statuscode is ignored silently,
            // which leaves the user free to tap resend again.
            case "getReSendOtp":
                try {
                    JSONObject jsonObjectResend = new JSONObject(response);
                    if (jsonObjectResend.getString("statuscode").equals("TXN")) {
                        Toast.makeText(RegistrationVerify.this, "OTP Resent successfully to your register mobile number", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                break;

            case "sendotpverifyBen":
                JSONObject jsonObjectSendOtpBen = null;
                try {
                    jsonObjectSendOtpBen = new JSONObject(response);
                    if (jsonObjectSendOtpBen.getString("statuscode").equals("TXN")) {
                        JSONObject jsonObject1 = jsonObjectSendOtpBen.getJSONArray("data").getJSONObject(0);
                        // Inside the first data element, a StatusCode of "000" (compared without
                        // case) is treated as a successful send and shows nothing. Any other code
                        // shows the server's message.
                        if (!jsonObject1.getString("StatusCode").equalsIgnoreCase("000")){
                            Toast.makeText(RegistrationVerify.this, jsonObject1.getString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(RegistrationVerify.this, jsonObjectSendOtpBen.getJSONArray("data").getJSONObject(0).getString("Message"), Toast.LENGTH_SHORT).show();
                    }

                }
                 catch (JSONException e) {
                e.printStackTrace();
                 }
                 break;
            
            case "verifynumValidate":
                JSONObject jsonObjectVerifyNum = null;
                try {
                    jsonObjectVerifyNum = new JSONObject(response);
                    if (jsonObjectVerifyNum.getString("statuscode").equals("TXN")) {
                        JSONObject jsonObject1 = jsonObjectVerifyNum.getJSONArray("data").getJSONObject(0);
                        // The screen closes only when the inner StatusCode is "001". A "TXN" reply
                        // with any other inner code leaves the screen open with no message.
                        if (jsonObject1.getString("StatusCode").equalsIgnoreCase("001")){
                            Toast.makeText(RegistrationVerify.this, jsonObject1.getString("Message"), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else {
                        Toast.makeText(RegistrationVerify.this, jsonObjectVerifyNum.getJSONArray("data").getJSONObject(0).getString("Message"), Toast.LENGTH_SHORT).show();
                    }

                }
                catch (JSONException e){
                    e.printStackTrace();
                }
                break;

            // Routing depends on the top-level statuscode. "ERR" and "Error" show the status.
            // "RNF" opens RemitterRegistration with the mobile. "TXN" parses the whole response
            // into RemitterDetails. Any other code does nothing.
            case "GetRemitterDetails":
                try {
                    jsonObject = new JSONObject(response);
                    if (jsonObject.getString("statuscode").equals("ERR")) {
                        Toast.makeText(RegistrationVerify.this, jsonObject.getString("status"), Toast.LENGTH_SHORT).show();
                    } else if (jsonObject.getString("statuscode").equals("Error")) {
                        Toast.makeText(RegistrationVerify.this, jsonObject.getString("status"), Toast.LENGTH_SHORT).show();
                    }
                    else if (jsonObject.getString("statuscode").equals("RNF")){
                        Intent intent = new Intent(RegistrationVerify.this, RemitterRegistration.class);
                        intent.putExtra("MobileNo",getIntent().getStringExtra("BeneficiaryMobile"));
                        // CLEAR_TOP and CLEAR_TASK are set so that registration starts apart from
                        // the screens that led here. The toast after startActivity still shows,
                        // because it is tied to the application's window rather than this
                        // activity's.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        Toast.makeText(RegistrationVerify.this, jsonObject.getString("status"), Toast.LENGTH_SHORT).show();
                    } else if (jsonObject.getString("statuscode").equals("TXN")) {
                        RemitterDetails detailsObj = new Gson().fromJson(response,RemitterDetails.class);
                        // An is_verified value of "0" means the remitter exists but is unverified.
                        // It goes to RemitterRegistration without the mobile extra. Any other
                        // value is treated as verified.
                        if (detailsObj.getData().getRemitter().getIs_verified().equals("0")) {
                            try {

                                Intent intent =  new Intent(RegistrationVerify.this,RemitterRegistration.class);
                                startActivity(intent);
                                finish();
                            }
                          catch (Exception e){
                            e.printStackTrace();
                        }

                        } else {
                            // The fetched remitter and its beneficiaries replace whatever is cached.
                            AppController.remitterDetail = detailsObj.getData().getRemitter();
                            // These static fields are read by the screens opened next, so they
                            // must be set before startActivity.
                            AppController.beneficiaryList = detailsObj.getData().getBeneficiary();
                            Intent intent = new Intent(RegistrationVerify.this, ScrollableTabsActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

                break;
        }

    }
    @Override
    public void onErrorHandler(VolleyError error, String key) {
        hud.dismiss();
        // The snackbar and the log show the request tag, not the VolleyError details, so the user
        // sees which call failed but not why.
        Snackbar.make(findViewById(R.id.toolbar), key, Snackbar.LENGTH_LONG).show();
        Log.e("Volley Error", key);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only a lost connection produces a message. Regaining the connection is silent.
        if (!isConnected) {
            Snackbar snackbar =
                    Snackbar.make(findViewById(R.id.toolbar), "Device Not ! Connected to Internet", Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // The listener is set on each resume so connectivity callbacks reach the visible screen.
        // The current state is then checked at once, so a device that is already offline is warned
        // without waiting for a change.
        AppController.getInstance().setConnectivityListener(this);
        if (!ConnectivityReceiver.isConnected()) {
            onNetworkConnectionChanged(
                    ConnectivityReceiver.isConnected()
            );
        }
    }
}
