package com.WeltaNia.Activitys;

import androidx.appcompat.app.AppCompatActivity;

/** The remitter's tabs screen, a target of RegistrationVerify; its tabs are not part of this project. */
public class ScrollableTabsActivity extends AppCompatActivity {
}
