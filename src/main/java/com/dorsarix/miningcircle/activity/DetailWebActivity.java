/*
 * An empty screen that only runs its parent's creation step and sets no layout of its own.
 */
package com.dorsarix.miningcircle.activity;

import android.os.Bundle;

import com.dorsarix.miningcircle.MiningCircleActivity;

public class DetailWebActivity extends MiningCircleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
