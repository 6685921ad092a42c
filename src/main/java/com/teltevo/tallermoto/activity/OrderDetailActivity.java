package com.teltevo.tallermoto.activity;

/** An order's summary. */
public class OrderDetailActivity extends ExtrasActivity {
}
