package com.teltevo.tallermoto.activity;

/** A client's history of orders. */
public class HistoryActivity extends ExtrasActivity {
}
