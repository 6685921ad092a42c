package com.teltevo.tallermoto.activity;

/** An order's attached documents and images. */
public class AttachedFileActivity extends ExtrasActivity {
}
