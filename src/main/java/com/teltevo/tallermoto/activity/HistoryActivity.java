package com.teltevo.tallermoto.activity;

/** A client's or a vehicle's history of orders. */
public class HistoryActivity extends ExtrasActivity {
}
