package com.teltevo.tallermoto.activity;

import androidx.appcompat.app.AppCompatActivity;

/** The car-care steps of the current order. */
public class CarCareActivity extends AppCompatActivity {
}
