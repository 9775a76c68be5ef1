package com.WeltaNia.Controller;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.WeltaNia.Models.DataBeanX;
import com.WeltaNia.Models.RemitterDetails;
import com.WeltaNia.R;
import com.WeltaNia.Services.ConnectivityReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: holds the API endpoints, read from the string resources, and the customer and
 * remitter caches that the screens share. It registers the ConnectivityReceiver for the whole app.
 */
public class AppController extends Application {

    public static String DMR_Url, domainDmt3;
    /** The logged-in customer, set by the screens that look the customer up. */
    public static DataBeanX dataBeanX;
    public static RemitterDetails.DataBean.RemitterBean remitterDetail;
    public static List<RemitterDetails.DataBean.BeneficiaryBean> beneficiaryList = new ArrayList<>();
    private static AppController mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        DMR_Url = getString(R.string.dmr_url);
        domainDmt3 = getString(R.string.domain_dmt3);
        registerReceiver(new ConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }
}
