package com.WeltaNia.Activitys;

import androidx.appcompat.app.AppCompatActivity;

/** The remitter registration screen, a target of RegistrationVerify; its form is not part of this project. */
public class RemitterRegistration extends AppCompatActivity {
}
