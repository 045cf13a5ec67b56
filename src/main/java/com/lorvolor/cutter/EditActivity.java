/*
 * Cuts a time range out of an MP3 or PCM WAV file and saves it as a ringtone. onCreate reads the
 * whole file to find its length in ms, sets both seek bars to 0..length, and restores start and
 * end from the static cachedState when it names the same path. Each seek bar change copies the
 * progress back into cachedState. save reads the file again, builds the cut with cut, writes it
 * and registers it in MediaStore. The static helpers work on raw bytes: mp3Frames walks frame
 * headers, and wavChunks walks RIFF chunks.
 */
package com.lorvolor.cutter;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvolor.cutter.application.RingTingApplication;
import com.ringting.cutter.R;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.AppCompatActivity;
import utils.AppSettings;
import utils.PreferenceStore;

/**
 * The ringtone editor. It opens the file named by the intent's data, lets the user pick a start,
 * an end and a name, and saves that part of an MP3 or PCM WAV file to
 * RingTingApplication.savedDirectory as a ringtone.
 */
public class EditActivity extends AppCompatActivity {

    /**
     * The open file and selection. A re-created editor (rotation) starts from it; MainActivity
     * clears it so that a new session starts fresh.
     */
    public static State cachedState;

    /**
     * Set from onCreate and showSelection; start and end are in ms, the same unit as the seek bar
     * progress.
     */
    public static class State {
        String path;
        int start;
        int end;
    }

    /**
     * Indexed by the header's 2-bit sample-rate index for MPEG-1; MPEG-2 and MPEG-2.5 use these
     * values shifted right by 1 and by 2.
     */
    private static final int[] SAMPLE_RATES = {44100, 48000, 32000};
    /** kbps by bitrate index: MPEG-1 layers I, II, III, then MPEG-2/2.5 layer I, layers II and III. */
    private static final int[][] BITRATES = {
            {0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448},
            {0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
            {0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};

    /**
     * path is as taken from the intent; extension is its lower-cased suffix, or "" when there is
     * none; duration is in ms, or -1 when the format is not accepted.
     */
    private String path;
    private String extension;
    private long duration;
    private SeekBar startSeekBar, endSeekBar;
    private TextView startTextView, endTextView;
    private EditText nameEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_activity);
        // openEditor sends a bare path; other callers may send a file: uri.
        Uri data = getIntent().getData();
        // A bare path such as "/x/a.mp3" has no scheme, so toString returns it unchanged.
        path = "file".equals(data.getScheme()) ? data.getPath() : data.toString();
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        extension = dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
        try {
            // A read failure counts the same as an unsupported format.
            duration = durationOf(readFile(new File(path)), extension);
        } catch (IOException e) {
            duration = -1;
        }
        if (duration < 0)
            Toast.makeText(this, R.string.unsupported_format, Toast.LENGTH_SHORT).show();
        // Clamped so that an unsupported file gives seek bars with a max of 0 rather than a
        // negative max.
        int length = (int) Math.max(duration, 0);

        ((TextView) findViewById(R.id.fileNameTextView)).setText(name + " (" + formatTime(length) + ")");
        nameEditText = findViewById(R.id.nameEditText);
        nameEditText.setText(dot < 0 ? name : name.substring(0, dot));
        startSeekBar = findViewById(R.id.startSeekBar);
        endSeekBar = findViewById(R.id.endSeekBar);
        startTextView = findViewById(R.id.startTextView);
        endTextView = findViewById(R.id.endTextView);

        // Kept only for the same path, so rotation keeps the selection, while a different file
        // starts at 0 and runs to its full length.
        if (cachedState == null || !path.equals(cachedState.path)) {
            cachedState = new State();
            cachedState.path = path;
            cachedState.end = length;
        }
        // Max is set before progress because SeekBar clamps progress to its max.
        startSeekBar.setMax(length);
        endSeekBar.setMax(length);
        startSeekBar.setProgress(cachedState.start);
        endSeekBar.setProgress(cachedState.end);
        // Called directly because the listeners are not attached yet; it also writes any clamped
        // progress back into cachedState.
        showSelection();

        SeekBar.OnSeekBarChangeListener selectionListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showSelection();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        };
        startSeekBar.setOnSeekBarChangeListener(selectionListener);
        endSeekBar.setOnSeekBarChangeListener(selectionListener);

        findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void showSelection() {
        // Keeps cachedState in step with the bars, so a re-created editor gets the latest
        // selection.
        cachedState.start = startSeekBar.getProgress();
        cachedState.end = endSeekBar.getProgress();
        startTextView.setText(formatTime(cachedState.start));
        endTextView.setText(formatTime(cachedState.end));
    }

    /**
     * Writes the selection as <name>.<the source's extension>, adds it to MediaStore as a
     * ringtone and makes the user eligible for the rate prompt. Nothing is written on a bad name,
     * format or range.
     */
    private void save() {
        String name = nameEditText.getText().toString().trim();
        int start = startSeekBar.getProgress();
        int end = endSeekBar.getProgress();
        // The checks run in order: empty name, unsupported format, then end not after start, and
        // only the first that fails is shown. Both bars span the whole file, so start can be
        // dragged past end.
        int problem = name.isEmpty() ? R.string.empty_name
                : duration < 0 ? R.string.unsupported_format : end <= start ? R.string.bad_range : 0;
        // FileOutputStream replaces any existing file of the same name.
        File target = new File(RingTingApplication.savedDirectory, name + "." + extension);
        if (problem == 0) {
            try {
                // The file is read again rather than kept in memory from onCreate.
                byte[] cut = cut(readFile(new File(path)), extension, start, end);
                // Creates savedDirectory when it is absent.
                target.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(target)) {
                    out.write(cut);
                }
            } catch (IOException e) {
                problem = R.string.save_error;
            }
        }
        if (problem != 0) {
            Toast.makeText(this, problem, Toast.LENGTH_SHORT).show();
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, target.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, name);
        // Only wav gets audio/x-wav; anything else that gets this far is mp3, since durationOf
        // accepts no other extension.
        values.put(MediaStore.MediaColumns.MIME_TYPE, extension.equals("wav") ? "audio/x-wav" : "audio/mpeg");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        // The returned uri is used only as the result for a caller that asked for content.
        Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        PreferenceStore.getPreferences(this).edit().putBoolean(AppSettings.rateEligibleKey, true).apply();
        Toast.makeText(this, getString(R.string.saved_as) + " " + target.getName(), Toast.LENGTH_SHORT).show();
        // Only such a caller gets a result and a closed screen; other callers keep the editor open
        // for another cut.
        if (getIntent().getBooleanExtra("was_get_content_intent", false)) {
            setResult(RESULT_OK, new Intent().setData(uri));
            finish();
        }
    }

    private static String formatTime(long ms) {
        // Minutes, seconds and tenths: 83450 ms gives "01:23.4".
        return String.format("%02d:%02d.%d", ms / 60000, ms / 1000 % 60, ms / 100 % 10);
    }

    private static byte[] readFile(File file) throws IOException {
        // The whole file is held in memory, and its length is cast to int.
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
        }
        return data;
    }

    /** The length in ms of an MP3 or PCM WAV file's bytes, or -1 for another format. */
    static long durationOf(byte[] data, String extension) {
        if (extension.equals("mp3")) {
            List<double[]> frames = mp3Frames(data);
            // The end time of the last frame is the total length; no frames means the bytes are
            // not taken as MP3.
            return frames.isEmpty() ? -1 : (long) frames.get(frames.size() - 1)[3];
        }
        int[] wav = extension.equals("wav") ? wavChunks(data) : null;
        // Data length * 1000 / byte rate, the int at fmt offset 8. Example: 16-bit stereo at 44100
        // Hz is 176400 bytes/s, so 1764000 data bytes give 10000 ms. The 1000L keeps the product
        // in long.
        return wav == null ? -1 : wav[3] * 1000L / ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt(wav[0] + 8);
    }

    /**
     * [startMs, endMs) of an MP3 file (the whole frames that start in it) or of a PCM WAV file
     * (its sample frames, under a header for the new size).
     */
    static byte[] cut(byte[] data, String extension, long startMs, long endMs) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (extension.equals("mp3")) {
            // A frame is kept by its start time, so a frame straddling startMs is dropped and one
            // straddling endMs is kept whole. Frames are copied unchanged and back to back, with
            // no ID3 tag.
            for (double[] frame : mp3Frames(data))
                if (frame[2] >= startMs && frame[2] < endMs)
                    out.write(data, (int) frame[0], (int) frame[1]);
            return out.toByteArray();
        }
        // Expects bytes that durationOf accepted, because wavChunks returns null for anything
        // else.
        int[] wav = wavChunks(data);
        ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        // Sample rate is at fmt+4, and blockAlign, the bytes per sample frame across all channels,
        // is at fmt+12.
        long sampleRate = in.getInt(wav[0] + 4);
        int blockAlign = in.getShort(wav[0] + 12);
        // Converts ms to sample frames, clamped to the number of whole frames. Example: 1500 ms at
        // 44100 Hz is frame 66150, and with blockAlign 4 the cut starts 264600 bytes into the
        // data.
        long first = Math.min(startMs * sampleRate / 1000, wav[3] / blockAlign);
        long last = Math.min(endMs * sampleRate / 1000, wav[3] / blockAlign);
        int length = (int) (last - first) * blockAlign;
        // The fmt body length rounded up to even, because RIFF chunks are padded.
        int fmtLength = wav[1] + (wav[1] & 1);
        // The 28 bytes are "RIFF", its size, "WAVEfmt ", the fmt size, "data" and the data size,
        // placed around the padded fmt body.
        ByteBuffer header = ByteBuffer.allocate(28 + fmtLength).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8 bytes: 4 for "WAVE", 8 + fmtLength for
        // fmt, and 8 + length plus any pad byte for data.
        header.put("RIFF".getBytes()).putInt(20 + fmtLength + length + (length & 1)).put("WAVEfmt ".getBytes())
                .putInt(wav[1]).put(data, wav[0], wav[1]).position(20 + fmtLength);
        header.put("data".getBytes()).putInt(length);
        out.write(header.array(), 0, header.capacity());
        out.write(data, wav[2] + (int) first * blockAlign, length);
        // Odd-length data gets a zero pad byte, which the RIFF size written above already counts.
        if ((length & 1) == 1)
            out.write(0);
        return out.toByteArray();
    }

    /**
     * The MPEG audio frames after any leading ID3v2 tag, each {offset, length, start ms, end ms},
     * read from its own header. Bytes that start no valid header are skipped.
     */
    private static List<double[]> mp3Frames(byte[] data) {
        List<double[]> frames = new ArrayList<>();
        int pos = 0;
        // The ID3v2 size is four 7-bit bytes counting the bytes after the 10-byte header; flag bit
        // 0x10 marks a 10-byte footer, which is skipped too.
        if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3')
            pos = 10 + ((data[6] & 0x7F) << 21 | (data[7] & 0x7F) << 14 | (data[8] & 0x7F) << 7 | (data[9] & 0x7F))
                    + ((data[5] & 0x10) != 0 ? 10 : 0);
        double time = 0;
        // Needs the 4 header bytes at pos, though only bytes 0 to 2 are read.
        while (pos + 4 <= data.length) {
            int b1 = data[pos + 1] & 0xFF, b2 = data[pos + 2] & 0xFF;
            int version = (b1 >> 3) & 3, layer = (b1 >> 1) & 3, bitrateIndex = b2 >> 4, rateIndex = (b2 >> 2) & 3;
            // Rejects anything but an 11-bit sync, reserved version and layer values, the free (0)
            // and bad (15) bitrate indexes and the reserved rate; moving one byte on
            // resynchronises past junk.
            if ((data[pos] & 0xFF) != 0xFF || (b1 & 0xE0) != 0xE0 || version == 1 || layer == 0
                    || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
                pos++;
                continue;
            }
            // version 3 is MPEG-1, 2 MPEG-2, 0 MPEG-2.5; layer 3 is layer I, 2 layer II, 1 layer III
            int sampleRate = SAMPLE_RATES[rateIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
            int bitrate = 1000 * BITRATES[version == 3 ? 3 - layer : layer == 3 ? 3 : 4][bitrateIndex];
            int padding = (b2 >> 1) & 1;
            // Samples per frame: 384 for layer I, 576 for layer III of MPEG-2 or 2.5, and 1152
            // otherwise.
            int samples = layer == 3 ? 384 : layer == 1 && version != 3 ? 576 : 1152;
            int length = layer == 3 ? (12 * bitrate / sampleRate + padding) * 4 : samples / 8 * bitrate / sampleRate + padding;
            // A truncated last frame ends the scan instead of being listed.
            if (pos + length > data.length)
                break;
            // Times are doubles so per-frame rounding does not build up; the frame above lasts
            // about 26.12 ms.
            double end = time + samples * 1000.0 / sampleRate;
            frames.add(new double[]{pos, length, time, end});
            time = end;
            pos += length;
        }
        return frames;
    }

    /** A PCM WAV file's {fmt offset, fmt length, data offset, data length}, or null. */
    private static int[] wavChunks(byte[] data) {
        if (data.length < 12 || !new String(data, 0, 4).equals("RIFF") || !new String(data, 8, 4).equals("WAVE"))
            return null;
        ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        int fmt = -1, fmtLength = 0;
        // Each chunk is an 8-byte header (a 4-character id and a little-endian length) followed by
        // a body padded to even length.
        for (int pos = 12; pos + 8 <= data.length; ) {
            String id = new String(data, pos, 4);
            int length = in.getInt(pos + 4);
            // A length of 2^31 or more reads as negative and rejects the file.
            if (length < 0)
                return null;
            // A fmt chunk shorter than 16 bytes lacks the fields that durationOf and cut read, so
            // it is ignored.
            if (id.equals("fmt ") && length >= 16) {
                fmt = pos + 8;
                fmtLength = length;
            } else if (id.equals("data") && fmt >= 0 && in.getShort(fmt) == 1)
                return new int[]{fmt, fmtLength, pos + 8, Math.min(length, data.length - pos - 8)};
            pos += 8 + length + (length & 1);
        }
        return null;
    }
}
