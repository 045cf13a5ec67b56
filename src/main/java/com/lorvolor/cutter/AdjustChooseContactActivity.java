/*
 * Shows every contact by display name and writes the tapped contact's CUSTOM_RINGTONE column. The
 * intent's file: uri is turned into a MediaStore uri through MainActivity.getMediaStoreUri at tap
 * time. When that gives null the user is told and the screen stays open; otherwise the contact is
 * updated and the screen closes.
 */
package com.lorvolor.cutter;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvolor.cutter.activities.MainActivity;
import com.ringting.cutter.R;

import java.io.File;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Lists the contacts; the one tapped gets the track named by the intent's file: uri as its
 * ringtone.
 */
public class AdjustChooseContactActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_screen);
        getSupportActionBar().setTitle(getString(R.string.choose_contact));
        ListView listView = findViewById(R.id.listView);
        TextView emptyText = findViewById(R.id.emptyTextView);
        emptyText.setText(R.string.no_contacts);
        listView.setEmptyView(emptyText);
        // _ID is projected because SimpleCursorAdapter needs an _id column; rows come back sorted
        // by name.
        Cursor contacts = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null,
                ContactsContract.Contacts.DISPLAY_NAME);
        listView.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, contacts,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME}, new int[]{android.R.id.text1}, 0));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With a cursor adapter the id passed here is the row's _ID, which is the contact
                // id the update matches.
                assignRingtone(id);
            }
        });
    }

    private void assignRingtone(long contactId) {
        // The intent's data is read as a file: uri, and only its path is used.
        Uri ringtone = MainActivity.getMediaStoreUri(this, new File(getIntent().getData().getPath()));
        if (ringtone == null) {
            Toast.makeText(this, R.string.audio_moved, Toast.LENGTH_SHORT).show();
            return;
        }
        ContentValues values = new ContentValues();
        // The column takes the uri's string form.
        values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringtone.toString());
        // Matches by _id, so only this one contact's row changes.
        getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values, "_id=?",
                new String[]{String.valueOf(contactId)});
        Toast.makeText(this, R.string.contact_ringtone_set, Toast.LENGTH_SHORT).show();
        finish();
    }
}
