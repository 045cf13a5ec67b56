/*
 * Lists the files in RingTingApplication.savedDirectory with their sizes and opens the tapped one
 * in EditActivity. The list is rebuilt in onResume. ringtones keeps the files in the same order as
 * the displayed rows, so a row position indexes straight into it.
 */
package com.lorvolor.cutter.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvolor.cutter.application.RingTingApplication;
import com.ringting.cutter.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Lists the ringtones the editor saved (name and size); tapping one opens it in the editor.
 */
public class MyRingtonesActivity extends AppCompatActivity {

    /**
     * Kept in the same order as the adapter's rows, which the click listener relies on.
     */
    private final ArrayList<File> ringtones = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_screen);
        getSupportActionBar().setTitle(getString(R.string.my_ringtones));
        ListView listView = findViewById(R.id.listView);
        TextView emptyText = findViewById(R.id.emptyTextView);
        emptyText.setText(R.string.no_ringtones);
        listView.setEmptyView(emptyText);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The uri is a bare absolute path with no scheme, so EditActivity uses its string
                // form as the path.
                Intent editorIntent = new Intent(Intent.ACTION_EDIT, Uri.parse(ringtones.get(position).getAbsolutePath()));
                // false keeps the editor open after a save instead of returning a result.
                editorIntent.putExtra("was_get_content_intent", false);
                editorIntent.setClassName("com.ringting.cutter", "com.lorvolor.cutter.EditActivity");
                startActivity(editorIntent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, so a cut saved meanwhile shows up.
        ringtones.clear();
        File[] files = new File(RingTingApplication.savedDirectory).listFiles();
        if (files != null) {
            // Sorted by File's natural order, the path string, which within one directory is by
            // name.
            Arrays.sort(files);
            ringtones.addAll(Arrays.asList(files));
        }
        ArrayList<String> rows = new ArrayList<>();
        for (File file : ringtones)
            rows.add(file.getName() + "  " + Formatter.formatShortFileSize(this, file.length()));
        ((ListView) findViewById(R.id.listView)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
