package com.teltevo.tallermoto.activity;

/** The order's repair work; opened after an order is loaded or signed. */
public class CarRepairActivity extends ExtrasActivity {
}
