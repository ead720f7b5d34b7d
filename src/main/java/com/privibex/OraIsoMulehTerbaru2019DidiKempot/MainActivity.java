/*
 * Builds a ListView in code from main_screen_titles. On a tap it starts the activity whose class
 * name sits at the same position in main_screen_classes, so the two arrays must be in the same
 * order; setClassName takes the package from this app's own context.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The app's start: lists the playlist screens by their titles and opens the chosen one.
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.main_screen_titles)));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position past the end of main_screen_classes throws ArrayIndexOutOfBoundsException, so
        // that array needs at least as many entries as the titles.
        String screen = getResources().getStringArray(R.array.main_screen_classes)[position];
        startActivity(new Intent().setClassName(this, screen));
    }
}
