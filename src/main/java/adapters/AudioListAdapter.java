/*
 * Binds each AudioItem of a caller-owned list to an audio_item row and passes taps on to an
 * AudioItemListener. The adapter keeps the list by reference, so a caller that changes it calls
 * refresh to redraw every row. Row colours are read from the preferences on each bind, so a colour
 * changed in settings shows the next time a row is bound.
 */
package adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ringting.cutter.R;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import listeners.AudioItemListener;
import utils.AppSettings;
import utils.AudioItem;
import utils.PreferenceStore;

/**
 * Rows over the very list it is given: name and length, tinted with the colour SettingsActivity
 * shows for the item's type. A tap edits, the play icon plays and the menu icon opens the item
 * menu.
 */
public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.RowHolder> {

    private final Context context;
    /**
     * The caller's own list, not a copy; positions passed to showItemMenu index into it.
     */
    private final ArrayList<AudioItem> items;
    private final AudioItemListener listener;

    public AudioListAdapter(Context context, ArrayList<AudioItem> items, AudioItemListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Redraws every row with no per-item change events, which is what is needed after the shared
     * list is edited in place.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(context).inflate(R.layout.audio_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final RowHolder holder, int position) {
        final AudioItem item = items.get(position);
        holder.name.setText(item.getDisplayName());
        long duration = item.getDuration();
        // Minutes are not wrapped at 60: 125000 ms shows as "02:05" and 75 minutes as "75:00".
        holder.duration.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration) % 60));
        holder.itemView.setBackgroundColor(typeColor(item));
        // Listeners are set again on every bind because holders are recycled; each closure
        // captures the item bound now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(item.getPath(), item.getDuration());
            }
        });
        holder.itemView.findViewById(R.id.playImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemPlay(item.getDisplayName(), item.getPath());
            }
        });
        holder.itemView.findViewById(R.id.menuImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position when the icon is tapped rather than when the row was bound,
                // so it stays right after rows move.
                listener.showItemMenu(holder.getAdapterPosition());
            }
        });
    }

    /**
     * The stored colour of the item's first tone type, with SettingsActivity's defaults;
     * transparent for plain music.
     */
    private int typeColor(AudioItem item) {
        SharedPreferences preferences = PreferenceStore.getPreferences(context);
        // The checks run ringtone, then alarm, then notification, so an item with several types
        // takes the first match; the stored values must be strings Color.parseColor accepts.
        if (item.getTypes().contains("ringtone"))
            return Color.parseColor(preferences.getString(AppSettings.KEY_RINGTONES_COLOR, "#2254D4FF"));
        if (item.getTypes().contains("alarm"))
            return Color.parseColor(preferences.getString(AppSettings.KEY_ALARM_TONES_COLOR, "#22E06426"));
        if (item.getTypes().contains("notification"))
            return Color.parseColor(preferences.getString(AppSettings.KEY_NOTIFICATIONS_COLOR, "#227F55FF"));
        return Color.TRANSPARENT;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        /**
         * Views are looked up once per row view, not on each bind.
         */
        final TextView name;
        final TextView duration;

        RowHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.audioNameTextView);
            duration = itemView.findViewById(R.id.audioDurationTextView);
        }
    }
}
