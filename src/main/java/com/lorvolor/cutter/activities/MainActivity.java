/*
 * Lists the device's audio files from the media store in a searchable list and lets the user play,
 * edit, share or delete a file, or set it as the ringtone, notification or alarm sound. It also
 * hosts the navigation drawer and a rating prompt. LoadAudioTask queries the media store off the
 * UI thread and refills audioList. A search query copies matches into searchResults and swaps in
 * an adapter bound to that list, and the searching flag tells every per-item action which list
 * selectedPosition indexes. showItemMenu records the position before the context menu opens, so
 * the menu handlers and onActivityResult act on that item. Playback uses the shared player field,
 * which ProgressUpdater polls every second and which is released on cancel, dismiss or destroy.
 */
package com.lorvolor.cutter.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.ads.consent.ConsentInformation;
import com.google.android.material.navigation.NavigationView;
import com.lorvolor.cutter.EditActivity;
import com.ringting.cutter.R;

import utils.AdsManager;
import utils.AppSettings;
import utils.AudioItem;
import utils.PreferenceStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

import helpers.UriPathResolver;
import adapters.AudioListAdapter;
import listeners.AudioItemListener;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, AudioItemListener
{

    //PROPERTIES
    MediaPlayer player;
    /**
     * The per-dialog ProgressUpdater, null until the first player dialog opens. It is
     * package-visible because ProgressUpdater reposts whatever this field holds, and ProgressTick
     * reads player the same way.
     */
    Runnable progressUpdater = null;

    /**
     * The full sorted media store list. The default adapter holds this same instance, so loads
     * clear and refill it in place rather than assigning a new list.
     */
    private ArrayList<AudioItem> audioList = new ArrayList<>();
    /**
     * Entries of audioList whose display name contains the query, ignoring case. It holds the same
     * AudioItem objects, which is what lets DeleteAudioTask match an entry back to audioList by
     * path.
     */
    private ArrayList<AudioItem> searchResults = new ArrayList<>();

    private AudioListAdapter adapter;
    private ProgressBar progressBar;
    private TextView emptyText;
    private RecyclerView recyclerView;
    private SearchView searchView;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayoutManager layoutManager;
    private LinearLayout adsLayout;

    /**
     * Cached formatted total duration of the file being played. formatTime fills it on the first
     * tick, and the dialog's cancel and dismiss handlers reset it to empty so the next file
     * formats its own total.
     */
    private String durationText = "";
    /**
     * Restarted in onResume only when it was cancelled; a finished task is left alone so returning
     * to the screen does not reload.
     */
    private LoadAudioTask loadTask;
    private DeleteAudioTask deleteTask;
    /**
     * Set by a first back press and cleared 2000 ms later; a second press while it is true leaves
     * the screen.
     */
    private boolean exitPending = false;
    /**
     * True only when the launching intent's action is ACTION_GET_CONTENT. It is passed to the
     * editor as the was_get_content_intent extra.
     */
    private boolean fromContentIntent;
    /**
     * Index into searchResults when searching is true, otherwise into audioList. It is written by
     * showItemMenu and read by every context menu action and by the contact result.
     */
    private int selectedPosition = 0;
    /**
     * Chooses which list selectedPosition and the delete task index. It is true only while a
     * non-empty result set is shown.
     */
    private boolean searching = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // checkPermissions may call finish(), but finish() does not end onCreate, so setupViews
        // and clearCacheFiles still run afterwards.
        checkPermissions();
        setupViews();
        // Runs after setupViews has started the first load; it only touches the internal files
        // directory, not the media store.
        clearCacheFiles();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Stops a pending load. After a cancel, onPostExecute does not run and onCancelled hides
        // the progress bar; onResume starts the load again.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED)
            loadTask.cancel(true);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        AdsManager.pauseAds();
        // Cancelling here as well as in onStop means a load never delivers results while the
        // screen is paused. The cancelled task is what onResume looks for to start a fresh one.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED)
            loadTask.cancel(true);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // A player dialog torn down with the screen is not cancelled, so its player is freed here.
        if (player != null)
        {
            player.release();
            player = null;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        AdsManager.resumeAds(adsLayout);
        // Resets the editor's static cachedState each time this screen comes back to the front.
        EditActivity.cachedState = null;
        // Repeated on every resume because storage permission can be revoked while the user is
        // elsewhere.
        checkPermissions();
        // Only a cancelled task is replaced. A task that is still running or already finished is
        // kept, and the new task's onPreExecute clears the list before reloading.
        if (loadTask != null && loadTask.isCancelled())
        {
            loadTask = new LoadAudioTask();
            loadTask.execute();
        }

        // The resume prompt needs all three conditions: showRateOnResumeKey true (true when
        // unset), the app not yet rated, and rateEligibleKey set.
        if (!PreferenceStore.getPreferences(this).getBoolean(AppSettings.showRateOnResumeKey, true))
        return;

        if (PreferenceStore.getPreferences(this).getBoolean(AppSettings.KEY_APP_RATED, false))
            return;

        if (PreferenceStore.getPreferences(this).getBoolean(AppSettings.rateEligibleKey, false))
        {
            if (!isFinishing())
                showRateDialog(false);
            // Cleared after a prompt attempt, even if the activity was finishing and the dialog
            // was skipped, so later resumes return at the first check.
            PreferenceStore.getPreferences(this).edit().putBoolean(AppSettings.showRateOnResumeKey, false).apply();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {

        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(getString(R.string.choose));
        // These item ids are what onContextItemSelected switches on: 6 ringtone, 9 notification,
        // 10 alarm, 7 contact, 8 share, 5 delete. The add order is the display order.
        menu.add(0, 6, 0, R.string.context_menu_default_ringtone);
        menu.add(0, 9, 0, R.string.context_menu_default_notification);
        menu.add(0, 10, 0, R.string.context_menu_default_alarm);
        menu.add(0, 7, 0, R.string.context_menu_contact);
        menu.add(0, 8, 0, R.string.context_menu_share);
        menu.add(0, 5, 0, R.string.context_menu_delete);

    }

    @Override
    public void onBackPressed()
    {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer takes priority, so a back press that closes it neither arms nor triggers
        // the exit.
        if (drawer.isDrawerOpen(GravityCompat.START))
            drawer.closeDrawer(GravityCompat.START);

        else if (exitPending)
        {
            super.onBackPressed();
            AdsManager.onExit();
        }
        else
        {

            // Arms the exit window; a second press within it goes to the branch that calls
            // super.onBackPressed and AdsManager.onExit.
            exitPending = true;
            if (!isFinishing())
                Toast.makeText(this, getString(R.string.back_to_exit), Toast.LENGTH_SHORT).show();

            // Clears the flag after 2000 ms. For example, presses at 0 ms and 1500 ms exit, while
            // presses at 0 ms and 2500 ms only show the toast twice.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    exitPending = false;
                }
            }, 2000);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // Home is this screen, so choosing it only closes the drawer below.
        if (id == R.id.nav_home) {

        } else if (id == R.id.nav_ringtones)
        {
            startActivity(new Intent(this, MyRingtonesActivity.class));
        } else if (id == R.id.nav_settings)
        {
            startActivity(new Intent(this, ConsentSettingsActivity.class));
        } else if (id == R.id.nav_share)
        {
            shareApp();
        } else if (id == R.id.nav_more_apps)
        {
            startActivity(new Intent(this, MoreAppsActivity.class));
        } else if (id == R.id.nav_about)
        {
            startActivity(new Intent(this, AboutActivity.class));
        } else if (id == R.id.nav_rate)
        {
            // Both the rate item and the updates item open the same rating page.
            AppSettings.openRatingPage(this);
        }
        else if (id == R.id.nav_updates)
        {
            AppSettings.openRatingPage(this);
        }


        // Reached for every item, so the drawer closes even after starting another activity.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {

        final String selectedPath;

        switch (item.getItemId())
        {

            case 6:

                // From API 23, setting a system default sound needs the write-settings grant, so a
                // missing grant leads to the request dialog instead. Older versions go straight to
                // the confirmation dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                    if (Settings.System.canWrite(this))
                        setAsRingtone(selectedPosition);
                    else if (!isFinishing())
                        requestWriteSettings();
                }
                else
                    setAsRingtone(selectedPosition);

                return true;

            case 9:

                // Same gate as the ringtone case, except that the request dialog here is shown
                // without the isFinishing check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(this))
                        setAsNotification(selectedPosition);
                    else requestWriteSettings();
                }
                else
                    setAsNotification(selectedPosition);

                return true;

            case 10:

                    // Same write-settings gate, leading to the alarm confirmation dialog.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                    if (Settings.System.canWrite(this))
                        showSetAlarmDialog(selectedPosition);
                    else requestWriteSettings();
                    }
                else
                    showSetAlarmDialog(selectedPosition);

                return true;

            case 7:

                // Starts ContactPermissionActivity with request code 7. onActivityResult then
                // opens the contact chooser for the item at selectedPosition, which still holds
                // the position from this menu.
                Intent contactIntent = new Intent(this, ContactPermissionActivity.class);
                startActivityForResult(contactIntent, 7);
                return true;

            case 8:

                // The path comes from the list the position was taken from, so the shared file
                // matches the row the user long-pressed.
                if (searching)
                    selectedPath = searchResults.get(selectedPosition).getPath();
                else selectedPath = audioList.get(selectedPosition).getPath();
                shareAudio(selectedPath);

                return true;

            case 5:

                // Only asks for confirmation here; the file is removed later by DeleteAudioTask.
                confirmDelete(selectedPosition);

                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void showItemMenu(int itemPosition)
    {
        // Must be stored before the menu opens, because every handler in onContextItemSelected
        // reads selectedPosition rather than receiving the row.
        selectedPosition = itemPosition;
        // Opens the menu on the recycler view that setupViews registered for context menus, so
        // onCreateContextMenu builds the item list.
        openContextMenu(recyclerView);
    }

    @Override
    public void onItemPlay(String name, String filePath)
    {
        // A null name or a null path both end in the same error toast; only when both are present
        // does the player dialog open.
        if (name == null)
            Toast.makeText(this, R.string.error_playing_audio, Toast.LENGTH_SHORT).show();
        else
            if (filePath != null) showPlayer(name, filePath);
        else
            Toast.makeText(this, R.string.error_playing_audio, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemClick(String filePath, long duration)
    {
        // The duration argument is not used; opening the editor needs only the path.
        openEditor(filePath);
    }

    private void setupViews() {
        Intent intent = getIntent();
        // A plain launch may carry no action, and then fromContentIntent keeps its default of
        // false.
        if (intent.getAction() != null)
            fromContentIntent = intent.getAction().equals(Intent.ACTION_GET_CONTENT);
        swipeRefresh = findViewById(R.id.mainSwipeRefreshLayout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        searchView = findViewById(R.id.searchView);
        // Tapping the search icon hides the select-audio prompt, and the close listener shows it
        // again.
        searchView.setOnSearchClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                findViewById(R.id.selectAudioTextView).setVisibility(View.GONE);
            }
        });
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle is added as a drawer listener before syncState() is called on it.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        progressBar = findViewById(R.id.progressBar);
        emptyText = findViewById(R.id.nothingHereTextView);
        recyclerView = findViewById(R.id.audiosRecyclerView);
        adsLayout = findViewById(R.id.mainAdsLayout);
        // The context menu opens from showItemMenu rather than from a long press that the list
        // handles itself.
        registerForContextMenu(recyclerView);
        // Bound to audioList while it is still empty; the LoadAudioTask started below fills that
        // same list, and refresh() shows it.
        adapter = new AudioListAdapter(this, audioList, this);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);


        // The drawer menu variant depends on the consent SDK's location check: users inside the
        // EEA, or whose location is unknown, get the EU menu.
        if (ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown())
        {
            navigationView.getMenu().clear();
            navigationView.inflateMenu(R.menu.activity_main_eu_drawer);
        }
        else
        {
            navigationView.getMenu().clear();
            navigationView.inflateMenu(R.menu.activity_main_drawer);
        }

        navigationView.setCheckedItem(R.id.nav_home);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh() {
                // Clears results so a refresh starts from the full list.
                searchResults.clear();
                // Cancelling the running load before starting another means its onPostExecute
                // never runs, so only the newest load refills audioList.
                if (loadTask != null)
                    loadTask.cancel(true);
                loadTask = new LoadAudioTask();
                loadTask.execute();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextChange(final String newText)
            {
                // A null query only shows the search-disabled toast and leaves the lists
                // untouched.
                if (newText != null)
                {
                    // The old matches are dropped and the current adapter refreshed before the new
                    // query is applied.
                    searchResults.clear();
                    adapter.refresh();

                    // An empty query returns to full-list mode with a new adapter bound to
                    // audioList.
                    if (TextUtils.isEmpty(newText))
                    {
                        searching = false;
                        adapter = new AudioListAdapter(MainActivity.this, audioList, MainActivity.this);
                        recyclerView.setAdapter(adapter);
                        adapter.refresh();
                    }
                    else
                    {
                        // Case-insensitive substring match on the display name, skipping null
                        // names. For example, the query "RiN" matches "Ringtone.mp3", because
                        // "ringtone.mp3" contains "rin".
                        for (int i = 0; i < audioList.size(); i++)
                        {
                            if (audioList.get(i).getDisplayName() != null)
                            if (audioList.get(i).getDisplayName().toLowerCase().contains(newText.toLowerCase()))
                                searchResults.add(audioList.get(i));
                        }
                        // With no matches, the current adapter and searching stay as they are. A
                        // full-list adapter keeps showing every file, while an adapter already
                        // bound to searchResults shows the now-empty list.
                        if (searchResults.size() != 0)
                        {
                            // Search mode starts with the results list, so positions index what
                            // is shown. A new adapter is created because the adapter is bound to
                            // one list instance.
                            searching = true;
                            adapter = new AudioListAdapter(MainActivity.this, searchResults, MainActivity.this);
                            recyclerView.setAdapter(adapter);
                            adapter.refresh();
                        }
                    }
                }
                else if (!isFinishing())
                    Toast.makeText(MainActivity.this, getString(R.string.search_disabled), Toast.LENGTH_SHORT).show();
                // Returning false leaves the SearchView's own handling of query changes in place.
                return false;
            }
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                return false;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener()
        {
            @Override
            public boolean onClose()
            {
                // Closing the search always returns to the full list and shows the prompt hidden
                // on open.
                searching = false;
                findViewById(R.id.selectAudioTextView).setVisibility(View.VISIBLE);
                adapter = new AudioListAdapter(MainActivity.this, audioList, MainActivity.this);
                recyclerView.setAdapter(adapter);
                // Returning false lets the SearchView carry out its default close behaviour after
                // this reset.
                return false;
            }
        });

        // The browse link opens the system picker; its result arrives in onActivityResult with
        // request code 8.
        findViewById(R.id.browseTextView).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                pickAudioFile();
            }
        });

        // The first load on creation; onResume only restarts loads that were cancelled.
        loadTask = new LoadAudioTask();
        loadTask.execute();

        // The stored count goes up only while it is 0 or 1, and from 2 on launches check for the
        // prompt instead. For example, the first launch stores 1, the second stores 2, and the
        // third sees 2 and may prompt. Choosing Later in the dialog resets the count to 0.
        int launchCount = PreferenceStore.getPreferences(this).getInt(AppSettings.KEY_LAUNCH_COUNT, 0);
        if (launchCount > 1)
        {
            if (!PreferenceStore.getPreferences(this).getBoolean(AppSettings.KEY_APP_RATED, false) && PreferenceStore.getPreferences(this).getBoolean(AppSettings.rateEligibleKey, false)) {
                if (!isFinishing())
                    showRateDialog(false);
                // This prompt also stands for the one onResume would show on top of it.
                PreferenceStore.getPreferences(this).edit().putBoolean(AppSettings.showRateOnResumeKey, false).apply();
            }
        }
        else PreferenceStore.getPreferences(this).edit().putInt(AppSettings.KEY_LAUNCH_COUNT, launchCount + 1).apply();
    }

    private void checkPermissions()
    {
        // Runtime grants exist only from API 23, so older versions skip the check entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            int writePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readPermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            // Either storage permission missing sends the user to SplashActivity, and this
            // activity finishes.
            if (writePermission != PackageManager.PERMISSION_GRANTED || readPermission != PackageManager.PERMISSION_GRANTED)
            {
                startActivity(new Intent(this, SplashActivity.class));
                finish();
            }
    }
    }

    private boolean openContactChooser(String filePath)
    {

        try {
            // Opens a contact-choosing activity by explicit component name, passing the file as a
            // file URI. Any failure is only logged, and the method returns true on both paths.
            Intent intent = new Intent(Intent.ACTION_EDIT, Uri.fromFile(new File(filePath)));
            intent.setClassName("com.ringting.cutter", "com.lorvolor.cutter.AdjustChooseContactActivity");
            startActivity(intent);
        }
        catch (Exception e)
        {
            Log.e("ringting", "Couldn't open Choose Contact window");
        }

        return true;
    }

    /**
     * Asks for confirmation and, on yes, points the system's default alarm sound at the file's
     * media store entry. The list and position are read again when the button is pressed, using
     * searching as it is at that moment.
     */
    private void showSetAlarmDialog(final int position)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String chosenName;
        if (!searching)
            chosenName = audioList.get(position).getDisplayName();
        else chosenName = searchResults.get(position).getDisplayName();
        builder.setMessage(getString(R.string.are_you_sure_first) + " " + chosenName + " " + getString(R.string.as_alarm));
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface arg0, int arg1)
            {
                try
                {
                    Uri uri;
                    // Resolves the file to a content URI, registering it with the media store if
                    // it exists but is not yet indexed.
                    if (!searching)
                        uri = getMediaStoreUri(MainActivity.this, new File(audioList.get(position).getPath()));
                    else uri = getMediaStoreUri(MainActivity.this, new File(searchResults.get(position).getPath()));
                    // Null means the file no longer exists on disk, so nothing is set.
                    if (uri == null)
                    {
                        Toast.makeText(MainActivity.this, getString(R.string.audio_moved), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Writes a system setting; an exception here, for example from a missing write
                    // grant, ends in the set_alarm_denied toast.
                    RingtoneManager.setActualDefaultRingtoneUri(MainActivity.this, RingtoneManager.TYPE_ALARM, uri);
                    String name;
                    if (!searching)
                        name = audioList.get(position).getDisplayName();
                    else name = searchResults.get(position).getDisplayName();
                    if (!isFinishing())
                        Toast.makeText(MainActivity.this, name + " " + getString(R.string.success_set_alarm), Toast.LENGTH_SHORT).show();
                }
                catch(Exception err)
                {
                    Toast.makeText(MainActivity.this, getString(R.string.set_alarm_denied), Toast.LENGTH_SHORT).show();
                }
            }
        });

        builder.setNegativeButton(getString(R.string.no), null);
        if (!isFinishing())
            builder.show();
    }

    /**
     * Confirms and, on yes, sets the file as the default notification sound through the same
     * lookup as the alarm and ringtone dialogs. Unlike those dialogs, it shows the dialog and the
     * success toast without checking isFinishing.
     */
    private void setAsNotification(final int position)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String chosenName;
        if (!searching)
            chosenName = audioList.get(position).getDisplayName();
        else chosenName = searchResults.get(position).getDisplayName();
        builder.setMessage(getString(R.string.are_you_sure_first)+" "+chosenName+" "+getString(R.string.as_notification));
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface arg0, int arg1)
            {

                try {
                    Uri uri;
                    if (!searching)
                        uri = getMediaStoreUri(MainActivity.this, new File(audioList.get(position).getPath()));
                    else uri = getMediaStoreUri(MainActivity.this, new File(searchResults.get(position).getPath()));
                    if (uri == null)
                    {
                        Toast.makeText(MainActivity.this, getString(R.string.audio_moved), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // An exception from this write ends in the set_noti_denied toast rather than
                    // reaching the caller.
                    RingtoneManager.setActualDefaultRingtoneUri(MainActivity.this, RingtoneManager.TYPE_NOTIFICATION, uri);
                    String name; if (!searching) name = audioList.get(position).getDisplayName();
                    else name = searchResults.get(position).getDisplayName();
                    Toast.makeText(MainActivity.this,name + " " + getString(R.string.success_set_noti),Toast.LENGTH_SHORT).show();
                }
                catch(Exception err)
                {
                    Toast.makeText(MainActivity.this, getString(R.string.set_noti_denied), Toast.LENGTH_SHORT).show();
                }
            }
        });

        builder.setNegativeButton(getString(R.string.no), null);
        builder.show();
    }

    /**
     * Confirms and, on yes, sets the file as the default phone ringtone. The name in the message
     * and the one in the success toast come from the same list and position.
     */
    private void setAsRingtone(final int position)
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String chosenName;
        if (!searching)
            chosenName = audioList.get(position).getDisplayName();
        else chosenName = searchResults.get(position).getDisplayName();
        builder.setMessage(getString(R.string.are_you_sure_first)+" "+chosenName+" "+getString(R.string.as_ringtone));
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface arg0, int arg1)
            {
                try
                {
                    Uri uri;
                    if (!searching)
                        uri = getMediaStoreUri(MainActivity.this, new File(audioList.get(position).getPath()));
                    else uri = getMediaStoreUri(MainActivity.this, new File(searchResults.get(position).getPath()));
                    if (uri == null)
                    {
                        Toast.makeText(MainActivity.this, getString(R.string.audio_moved), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A null URI has already returned with the audio_moved toast, so this call
                    // only ever receives a media store URI.
                    RingtoneManager.setActualDefaultRingtoneUri(MainActivity.this, RingtoneManager.TYPE_RINGTONE, uri);
                    String name;
                    if (!searching)
                        name = audioList.get(position).getDisplayName();
                    else name = searchResults.get(position).getDisplayName();
                    if (!isFinishing())
                        Toast.makeText(MainActivity.this, name + " " + getString(R.string.success_set_ring), Toast.LENGTH_SHORT).show();
                }
                catch(Exception err)
                {
                    Toast.makeText(MainActivity.this, getString(R.string.set_ring_denied),Toast.LENGTH_SHORT).show();
                }
            }
        });

        builder.setNegativeButton(getString(R.string.no), null);
        if (!isFinishing())
            builder.show();
    }

    /**
     * Maps a file to its media store content URI, looking it up by absolute path. If no row
     * matches and the file exists, it inserts a row with only the path; a missing file gives null.
     */
    public static Uri getMediaStoreUri(Context context, File file)
    {
        String path=file.getAbsolutePath();
        // The selection matches the _data column exactly against the absolute path, so a file
        // found under a different path string will not match.
        Cursor cursor= context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media._ID}, "_data=? ", new String[] {path}, null);
        if(cursor!=null && cursor.moveToFirst())
        {
            int id=cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
            cursor.close();
            // The row id is appended to the collection URI. For example, id 42 gives the external
            // audio URI followed by "/42".
            return Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,""+id);
        }
        else
        {
            // The cursor is closed on both branches before returning.
            if (cursor != null)
                cursor.close();
            // Not yet known to the media store: register the file
            if(file.exists())
            {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Media.DATA, path);
                // The result of insert() is returned as is, and it can be null if the provider
                // does not add the row.
                return context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            }
            else return null;
        }
    }

    /**
     * Opens the system content picker limited to audio types; the chosen item arrives in
     * onActivityResult under request code 8.
     */
    private void pickAudioFile()
    {
        Intent intent = new Intent();
        intent.setType("audio/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // EXTRA_LOCAL_ONLY asks the picker to offer only content already on the device.
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(intent, 8);
    }

    /**
     * Starts the editor by explicit component name with the path as the intent data. Any
     * exception, such as the activity being unavailable, is swallowed without feedback.
     */
    private void openEditor(String filePath)
    {
        try {
            // Uri.parse on a plain path gives a URI with no scheme, and the editor receives it in
            // that form.
            Intent editorIntent = new Intent(Intent.ACTION_EDIT, Uri.parse(filePath));
            // Tells the editor whether this screen was opened to return content to another app.
            editorIntent.putExtra("was_get_content_intent", fromContentIntent);
            editorIntent.setClassName("com.ringting.cutter", "com.lorvolor.cutter.EditActivity");
            startActivity(editorIntent);
        }
        catch (Exception e) { }
    }

    /**
     * Shares one file through the system chooser, passing it as a file URI in EXTRA_STREAM. If
     * building or starting the intent throws, a share_error toast is shown instead.
     */
    private void shareAudio(String filePath)
    {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("audio/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
            startActivity(Intent.createChooser(intent, getString(R.string.share_via)));
        }
        catch (Exception e) {
            if (!isFinishing())
                Toast.makeText(this, getString(R.string.share_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts a plain-text send whose message ends with a store listing address built from this
     * app's package name.
     */
    private void shareApp()
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text)+" https://play.google.com/store/apps/details?id="+getPackageName());
        intent.setType("text/plain");

        startActivity(intent);
    }

    /**
     * Called from LoadAudioTask off the main thread. It returns a new list, which onPostExecute
     * copies into audioList on the UI thread, so the adapter, which holds audioList, only needs
     * refresh().
     */
    public ArrayList<AudioItem> loadAudioFiles()
    {
        ArrayList<AudioItem> loaded = new ArrayList<>();

        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        // The projection order fixes the column indexes 0 to 7 read in the loop below, so adding
        // or reordering columns means changing those getString, getLong and getInt calls too.
        String[] AUDIO_PROJECTION = {

                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.IS_MUSIC,
                MediaStore.Audio.Media.IS_RINGTONE,
                MediaStore.Audio.Media.IS_NOTIFICATION,
                MediaStore.Audio.Media.IS_ALARM
        };

        ContentResolver contentResolver = getContentResolver();

        Cursor audioCursor = contentResolver.query(musicUri, AUDIO_PROJECTION, null, null, null);

        if(audioCursor != null)
        {
            // No selection is given, so every row under external audio becomes an item, and rows
            // come back in the provider's order until the task sorts them.
            while (audioCursor.moveToNext())
            {
                AudioItem audioItem = new AudioItem();
                audioItem.setPath(audioCursor.getString(0));
                audioItem.setDisplayName(audioCursor.getString(1));
                audioItem.setSize(audioCursor.getLong(2));
                audioItem.setDuration(audioCursor.getLong(3));

                int isMusicFlag = audioCursor.getInt(4);
                int isRingtoneFlag = audioCursor.getInt(5);
                int isNotificationFlag = audioCursor.getInt(6);
                int isAlarmFlag = audioCursor.getInt(7);
                // Each flag column equal to 1 adds one type tag, so a single item can carry
                // several tags, for example both "music" and "ringtone".
                if (isMusicFlag == 1)
                    audioItem.addType("music");
                if (isRingtoneFlag == 1)
                    audioItem.addType("ringtone");
                if (isNotificationFlag == 1)
                    audioItem.addType("notification");
                if (isAlarmFlag == 1)
                    audioItem.addType("alarm");

                loaded.add(audioItem);
            }

            audioCursor.close();
        }
        return loaded;
    }

    /**
     * Opens a dialog that starts playing the file at once, with a seek bar, elapsed and total
     * time, and a play/pause button. Playback state lives in the shared player field; a new
     * ProgressUpdater is created per dialog and ticks once a second until paused, cancelled or
     * released.
     */
    private void showPlayer(final String displayName, String filePath)
    {
        // The Handler is tied to the UI thread's looper, so posted updater runs start on that
        // thread.
        final Handler handler = new Handler();

        PopupWindow popWindow = new PopupWindow();
        popWindow.setOutsideTouchable(true);
        popWindow.setFocusable(true);
        popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View inflatedView = View.inflate(this, R.layout.mediaplayer_dialog_layout, null);

        builder.setView(inflatedView);
        popWindow.setContentView(inflatedView);

        TextView title = inflatedView.findViewById(R.id.recordingTitleTextView);
        final TextView duration = inflatedView.findViewById(R.id.timingsTextView);

        title.setText(displayName);

        AppCompatSeekBar seekBar = inflatedView.findViewById(R.id.seekBar);
        final ImageView playPauseButton = inflatedView.findViewById(R.id.dialogPlayPauseBtn);

        // Replaces the field, so ProgressUpdater's reposting from now on uses the updater bound to
        // this dialog's seek bar and time text.
        progressUpdater = new ProgressUpdater(this, seekBar, duration, handler);

        playPauseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Pausing removes the pending tick and resuming posts a new one, so the time
                // display stops and starts with the sound.
                if (player != null)
                {
                    if (player.isPlaying())
                    {
                        player.pause();
                        playPauseButton.setImageResource(R.drawable.ic_play_player);
                        handler.removeCallbacks(progressUpdater);
                    }
                    else
                    {
                        player.start();
                        playPauseButton.setImageResource(R.drawable.ic_pause_player);
                        handler.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        });

        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                if (player != null)
                {
                    if (player.isPlaying())
                        player.stop();
                    player.release();
                    player = null;
                }
                if (progressUpdater != null)
                    handler.removeCallbacks(progressUpdater);
                durationText = "";
            }
        });

        // Checked before creating the player so a file that has gone from disk gets the
        // audio_moved toast rather than the playback error.
        File file = new File(filePath);
        if (file.exists())
        {

            // MediaPlayer.create returns null when it cannot prepare the source, which leads to
            // the error_playing_audio toast below.
            player = MediaPlayer.create(this, Uri.parse(filePath));
            if (player != null)
            {

                player.start();
                int totalDuration = player.getDuration();

                // A negative duration means the length is unknown, so the seek bar is hidden and
                // only elapsed time is shown. ProgressTick makes the same choice on every tick.
                if (totalDuration < 0)
                {
                    seekBar.setVisibility(View.GONE);
                    duration.setText("00:00:00");
                }
                else
                    duration.setText("00:00:00 / 00:00:00");

                // The seek bar range is in milliseconds, matching getCurrentPosition, so progress
                // values can be passed straight to seekTo.
                seekBar.setMax(totalDuration);
                playPauseButton.setImageResource(R.drawable.ic_pause_player);

                // The first progress update comes one second after playback starts; each run then
                // schedules the next.
                handler.postDelayed(progressUpdater, 1000);

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}

                    // The player seeks only when the user releases the thumb, not on every
                    // progress change during a drag.
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar)
                    {
                        if (player != null)
                            player.seekTo(seekBar.getProgress());
                    }
                });

                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                {
                    @Override
                    public void onCompletion(MediaPlayer mp)
                    {
                        playPauseButton.setImageResource(R.drawable.ic_play_player);
                        // Rewinding to 0 on completion means the next tap on play restarts the
                        // file from the beginning.
                        mp.seekTo(0);
                    }
                });

                // Cancelling the dialog, with back or an outside tap, stops and releases the
                // player, stops the ticks, and clears the cached total. After this the field is
                // null, so a pending tick will not repost.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {


                        if (player != null) {
                            if (player.isPlaying())
                                player.stop();

                            player.release();
                            player = null;
                        }
                        if (progressUpdater != null)
                            handler.removeCallbacks(progressUpdater);
                        durationText = "";
                    }
                });

                if (!isFinishing())
                    builder.show();
            }
            else
            {
                if (!isFinishing())
                    Toast.makeText(this, getString(R.string.error_playing_audio), Toast.LENGTH_SHORT).show();
            }

        }
        else
        {
            if (!isFinishing())
                Toast.makeText(this, getString(R.string.audio_moved), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks for confirmation using the name from the active list, and on yes runs DeleteAudioTask
     * for the same position.
     */
    private void confirmDelete(final int positionNumber)
    {
        final String chosenName;
        if (searching)
            chosenName = searchResults.get(positionNumber).getDisplayName();
        else chosenName = audioList.get(positionNumber).getDisplayName();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.delete_first)+" "+chosenName+"?");
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface arg0, int arg1)
            {
                deleteTask = new DeleteAudioTask(positionNumber);
                deleteTask.execute();
            }
        });

        builder.setNegativeButton(getString(R.string.no), null);
        if (!isFinishing())
            builder.show();
    }

    /**
     * Deletes every plain file directly inside the app's internal files directory and leaves
     * subdirectories alone. Any exception, including a null array from listFiles, is swallowed.
     */
    private void clearCacheFiles()
    {
        try
       {
            for (File file : getFilesDir().listFiles())
            {
                if (file == null)
                    continue;
                if (file.isDirectory())
                    continue;
                file.delete();
            }
       }
        catch (Exception e) {}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 8 is the audio picker from pickAudioFile. Only RESULT_OK with data
        // continues; cancelling the picker does nothing.
        if (requestCode == 8)//Load from file manager
        {
            if (resultCode == RESULT_OK)
            {
                if (data != null)
                {
                    Uri audioUri = data.getData();
                    if (audioUri != null)
                    {
                        // UriPathResolver turns the picked content URI into a file path. A null
                        // result shows the read-error toast.
                        String audioPath = UriPathResolver.resolvePath(this, audioUri);
                        if (audioPath == null && !isFinishing())
                            Toast.makeText(this, getString(R.string.error_reading_file_path), Toast.LENGTH_SHORT).show();
                        openEditor(audioPath);
                    }
                    else
                        Toast.makeText(this, R.string.error_reading_file_path, Toast.LENGTH_SHORT).show();
                }
            }
        }
        else if (requestCode == 7) {
            // Request code 7 is ContactPermissionActivity. RESULT_OK opens the contact chooser for
            // the item at selectedPosition; any other result shows the denied toast.
            if (resultCode == RESULT_OK)
            {
                try {
                    // Uses the list that searching selects now, relying on selectedPosition still
                    // holding the row picked from the context menu.
                    if (!searching)
                        openContactChooser(audioList.get(selectedPosition).getPath());
                    else openContactChooser(searchResults.get(selectedPosition).getPath());
                }
                catch (Exception e)
                {
                    if (!isFinishing())
                        Toast.makeText(this, getString(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
                }
            }
            else if (!isFinishing())
                Toast.makeText(this, getString(R.string.contact_perm_denied), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Formats a millisecond position as hh:mm:ss and, when showTotal is set, appends " / " and the
     * cached total. For example, 3725000 ms gives 1 hour, 62 % 60 = 2 minutes and 3725 % 60 = 5
     * seconds, so "01:02:05".
     */
    final String formatTime(long currentPos, long totalDuration, boolean showTotal)
    {
        String currentPosition = String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(currentPos),
                TimeUnit.MILLISECONDS.toMinutes(currentPos) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(currentPos) % TimeUnit.MINUTES.toSeconds(1));

        // The total is formatted only while durationText is empty, so the first tick's
        // totalDuration is reused until a dialog handler resets the cache.
        if (TextUtils.isEmpty(durationText))
        {
            durationText = String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(totalDuration),
                    TimeUnit.MILLISECONDS.toMinutes(totalDuration) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(totalDuration) % TimeUnit.MINUTES.toSeconds(1));
        }

        // showTotal is false when the player reports an unknown length, leaving only the elapsed
        // time.
        if (showTotal) return currentPosition + " / " + durationText;
        else return currentPosition;
    }

    /**
     * Shows a rating dialog that cannot be dismissed with back or an outside tap. Touching the
     * stars or pressing Rate marks the app rated and opens the rating page. Later resets the
     * launch count to 0, so the launch gate in setupViews must be passed again. finishAfter closes
     * the activity after any choice, and every call shown passes false.
     */
    private void showRateDialog(final boolean finishAfter)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View rateView = View.inflate(this, R.layout.rate_view, null);
        builder.setTitle("Rate "+getString(R.string.app_name));
        builder.setView(rateView);

        TextView rateMessage = rateView.findViewById(R.id.rateTextView);
        rateMessage.setText(getString(R.string.rate_message));

        rateView.findViewById(R.id.ratingBar).setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Returning true consumes the touch, so the bar itself never changes value; the
                // touch only acts as a shortcut to rating.
                PreferenceStore.getPreferences(MainActivity.this).edit().putBoolean(AppSettings.KEY_APP_RATED, true).apply();
                AppSettings.openRatingPage(MainActivity.this);
                if (finishAfter)
                    finish();
                return true;
            }
        });

        // Not cancelable, so the dialog closes only through one of its buttons.
        builder.setCancelable(false);

        builder.setPositiveButton(getString(R.string.rate), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                PreferenceStore.getPreferences(MainActivity.this).edit().putBoolean(AppSettings.KEY_APP_RATED, true).apply();
                AppSettings.openRatingPage(MainActivity.this);
                if (finishAfter)
                    finish();
            }
        });

        builder.setNeutralButton(getString(R.string.later), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Resetting the count to 0 means two more launches pass before setupViews checks
                // for the prompt again.
                PreferenceStore.getPreferences(MainActivity.this).edit().putInt(AppSettings.KEY_LAUNCH_COUNT, 0).apply();
                if (finishAfter)
                    finish();
            }
        });

        builder.show();
    }

    /**
     * Explains the need for the write-settings grant and, on Enable, opens the system screen where
     * it can be granted for this package. Devices without that screen end in the oem_error toast.
     */
    private void requestWriteSettings() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.ringtone_write_perm));

        builder.setPositiveButton(getString(R.string.enable), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The package: URI tells the settings screen which app's grant to show.
                    Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    permissionIntent.setData(Uri.parse("package:" + getPackageName()));
                    permissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(permissionIntent);
                }
                catch (Exception e) {
                    Toast.makeText(MainActivity.this, getString(R.string.oem_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        builder.setNegativeButton(getString(R.string.later), null);
        builder.show();
    }


    /**
     * Loads and sorts the media store list. Its steps run in order: onPreExecute empties the list
     * on the UI thread, doInBackground queries and sorts, and then onPostExecute or onCancelled
     * runs, never both.
     */
    private class LoadAudioTask extends AsyncTask<Void, Void, ArrayList<AudioItem>>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Shows the spinner and empties the list at once, so the old rows vanish while the
            // query runs.
            progressBar.setVisibility(View.VISIBLE);
            audioList.clear();
            adapter.refresh();
        }

        @Override
        protected ArrayList<AudioItem> doInBackground(Void... params)
        {
            ArrayList<AudioItem> loaded = loadAudioFiles();
            // Null names sort first, and the rest sort by lowercased name. For example, [null,
            // "b", "A"] becomes [null, "A", "b"].
            Collections.sort(loaded, new Comparator<AudioItem>() {
                @Override
                public int compare(AudioItem o1, AudioItem o2) {
                    if(o1.getDisplayName() == null && o2.getDisplayName() == null)
                        return 0; if(o1.getDisplayName() == null)
                    return -1; if(o2.getDisplayName() == null)
                    return 1;
                    else
                        return o1.getDisplayName().toLowerCase().compareTo(o2.getDisplayName().toLowerCase());
                }
            });
        return loaded;
        }

        @Override
        protected void onPostExecute(ArrayList<AudioItem> loaded) {
            super.onPostExecute(loaded);
            progressBar.setVisibility(View.GONE);
            // Runs on the UI thread after the background load. It fills the list, ends the swipe
            // spinner and toggles the empty-list text.
            audioList.clear();
            audioList.addAll(loaded);
            adapter.refresh();
            if (swipeRefresh != null)
            if (swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);

            if (audioList.size() != 0)
                        emptyText.setVisibility(View.GONE);
            else emptyText.setVisibility(View.VISIBLE);
        }

        /**
         * After a cancel, the list emptied in onPreExecute stays empty until a new load runs.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Deletes the selected file in the background and removes its entry on the UI thread. In
     * search mode the entry is removed from both lists.
     */
    private class DeleteAudioTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * Index into searchResults or audioList, whichever searching selects when the task runs.
         */
        int position = 0;

        DeleteAudioTask(int position) {
            this.position = position;
        }

        @Override
        protected Void doInBackground(Void... voids)
        {

            final File file;
            if (searching)
                file = new File(searchResults.get(position).getPath());
            else file = new File(audioList.get(position).getPath());
            // The file is deleted only if it still exists, and AppSettings.notifyFileDeleted is
            // called right after. A file already gone is still removed from the lists in
            // onPostExecute.
            if (file.exists())
            {
                file.delete();
                AppSettings.notifyFileDeleted(MainActivity.this, file);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            // In search mode the same file is found in audioList by path before anything is
            // removed, because the lookup reads searchResults.get(position).
            if (searching)
            {
                int indexInAudio = 0;
                for (int i = 0; i < audioList.size(); i++)
                {
                    if (audioList.get(i).getPath().equals(searchResults.get(position).getPath()))
                    {
                        indexInAudio = i; break;
                    }
                }

                // Removing from both lists keeps the full list in step, so closing the search does
                // not bring the deleted file back.
                searchResults.remove(position);
                audioList.remove(indexInAudio);
            }
            else audioList.remove(position);

            // One refresh covers either case, because the current adapter is bound to whichever
            // list was just changed.
            adapter.refresh();

            // The empty-list text is updated only outside search, where it reflects audioList.
            if (!searching)
            {
                if (audioList.size() != 0)
                    emptyText.setVisibility(View.GONE);
                else emptyText.setVisibility(View.VISIBLE);
            }
        }
    }
}
