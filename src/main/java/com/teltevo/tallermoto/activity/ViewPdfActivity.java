package com.teltevo.tallermoto.activity;

import androidx.appcompat.app.AppCompatActivity;

/** Builds the PDF that its OPTION extra names and opens it. */
public class ViewPdfActivity extends AppCompatActivity {
}
