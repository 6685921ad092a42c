package com.teltevo.tallermoto.activity;

/** The mechanics working on an order. */
public class MechanicActivity extends ExtrasActivity {
}
