/*
 * Runs two subclass hooks once from onCreate, after super.onCreate has set up the activity.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        // initUI runs first, so initData can fill the views it has bound.
        initUI();
        initData();
    }

    protected abstract void initUI();

    protected abstract void initData();
}
