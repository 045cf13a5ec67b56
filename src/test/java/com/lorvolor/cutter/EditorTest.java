/*
 * Tests the audio editor: cutting WAV and MP3 files, returning a cut to a caller that asked for
 * content, refusing bad input, and keeping its selection over a recreate. Each test reaches the
 * editor the way a user does, by tapping the first row of the main list and building EditActivity
 * from the intent that tap started. select() then moves both seek bars, in milliseconds, and
 * presses save. The synthetic WAV has sample i equal to i, so every byte of a cut can be checked
 * from its position.
 */
package com.lorvolor.cutter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvolor.cutter.activities.MainActivity;
import com.lorvolor.cutter.activities.MyRingtonesActivity;
import com.lorvolor.cutter.application.RingTingApplication;
import com.ringting.cutter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import utils.AppSettings;
import utils.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class EditorTest extends AppTest {

    /** Taps the track's row in the list, as the user does, and opens the editor it asks for. */
    private ActivityController<EditActivity> openFromList(Intent mainIntent) {
        // The intent is handed to MainActivity so that a content request reaches the editor it
        // starts. settle() lets the list load before row 0 is read.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        settle();
        ((RecyclerView) main.findViewById(R.id.audiosRecyclerView)).getChildAt(0).performClick();
        // The controller is returned rather than the activity so that a test can recreate the
        // editor.
        return Robolectric.buildActivity(EditActivity.class, started(main)).setup();
    }

    /**
     * Progress values are milliseconds, as the recreate test shows: 1200 is displayed as 00:01.2.
     * A null name leaves the editor's default name in place. Results are checked straight after
     * the save click, with no idling.
     */
    private static void select(EditActivity editor, int startMs, int endMs, String name) {
        ((SeekBar) editor.findViewById(R.id.startSeekBar)).setProgress(startMs);
        ((SeekBar) editor.findViewById(R.id.endSeekBar)).setProgress(endMs);
        if (name != null)
            ((EditText) editor.findViewById(R.id.nameEditText)).setText(name);
        editor.findViewById(R.id.saveButton).performClick();
    }

    /** 3 s of 8 kHz 16-bit mono PCM; sample i holds i. */
    private static byte[] wav() {
        // A 44-byte header plus 48000 data bytes, which is 8000 samples per second × 2 bytes × 3
        // seconds.
        ByteBuffer wav = ByteBuffer.allocate(44 + 48000).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file length minus 8, that is 36 + 48000. The byte rate is 16000
        // (8000 × 2) and the block align is 2, for 16-bit mono.
        wav.put("RIFF".getBytes()).putInt(36 + 48000).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(48000);
        // This writes 24000 samples. Each value i fits in a short because 24000 is below 32767.
        for (int i = 0; i < 24000; i++)
            wav.putShort((short) i);
        return wav.array();
    }

    @Test
    public void cutsAWavToTheSelectedSecond() throws Exception {
        track("tone.wav", wav(), "_display_name", "tone.wav");
        EditActivity editor = openFromList(new Intent()).get();
        // 48000 data bytes at 16000 bytes per second give a duration of 3.0 s.
        assertEquals("tone.wav (00:03.0)", ((TextView) editor.findViewById(R.id.fileNameTextView)).getText().toString());

        select(editor, 1000, 2000, "second");

        ByteBuffer cut = ByteBuffer.wrap(Files.readAllBytes(new File(RingTingApplication.savedDirectory, "second.wav").toPath()))
                .order(ByteOrder.LITTLE_ENDIAN);
        // One second at 16000 bytes per second gives 16000 data bytes behind a new 44-byte header.
        assertEquals(44 + 16000, cut.capacity());
        assertEquals(36 + 16000, cut.getInt(4));
        // Bytes 8 to 40 (the WAVE id, the fmt chunk and the data id) are copied unchanged. Only
        // the RIFF and data sizes are rewritten.
        assertArrayEquals(Arrays.copyOfRange(wav(), 8, 40), Arrays.copyOfRange(cut.array(), 8, 40));
        assertEquals(16000, cut.getInt(40));
        // The cut starts at 1 s, which is sample 8000. Its last sample is 8000 + 7999 = 15999, at
        // byte 44 + 2 × 7999 = 44 + 15998.
        assertEquals(8000, cut.getShort(44));
        assertEquals(15999, cut.getShort(44 + 15998));
    }

    @Test
    public void cutsTheMp3FramesThatStartInTheRange() throws Exception {
        // an ID3v2 tag, then MPEG-1 layer III 44.1 kHz frames of 26.12 ms: 128 kbps (417 bytes),
        // 64 kbps (208 bytes) and a padded 128 kbps one (418 bytes), each filled with its number
        ByteArrayOutputStream mp3 = new ByteArrayOutputStream();
        // The tag header's last size byte is 20, and 20 body bytes follow. Neither part is in the
        // expected output, so the cut carries no tag.
        mp3.write(new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 20}, 0, 10);
        mp3.write(new byte[20], 0, 20);
        int[][] frames = {{0x90, 417}, {0x50, 208}, {0x92, 418}, {0x90, 417}, {0x50, 208}, {0x90, 417}};
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        for (int i = 0; i < frames.length; i++) {
            byte[] frame = new byte[frames[i][1]];
            // Filling each frame with its index shows which frame each output byte came from. The
            // first three bytes are then replaced with the frame header from the table.
            Arrays.fill(frame, (byte) i);
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0xFB;
            frame[2] = (byte) frames[i][0];
            mp3.write(frame, 0, frame.length);
            // Only frames 2 to 4 start inside the selected range, so only they are expected.
            if (i >= 2 && i <= 4)
                expected.write(frame, 0, frame.length);
        }
        track("song.mp3", mp3.toByteArray(), "_display_name", "song.mp3");
        EditActivity editor = openFromList(new Intent()).get();
        // The suggested name is the display name without its extension.
        assertEquals("song", ((EditText) editor.findViewById(R.id.nameEditText)).getText().toString());

        // frames start at 0, 26.1, 52.2, 78.4, 104.5 and 130.6 ms
        select(editor, 50, 120, null);

        // The range 50–120 ms keeps the frames starting at 52.2, 78.4 and 104.5 ms. Frame 1 starts
        // at 26.1 ms and runs past 50 ms, but it is dropped because it starts before the range.
        // The file keeps the source extension.
        assertArrayEquals(expected.toByteArray(), Files.readAllBytes(new File(RingTingApplication.savedDirectory, "song.mp3").toPath()));
    }

    @Test
    public void aSavedCutIsARingtoneListedInMyRingtonesAndAnswersAContentRequest() throws Exception {
        track("tone.wav", wav(), "_display_name", "tone.wav");
        // The main list is opened with a content request, so the editor's save must answer it with
        // a result.
        EditActivity editor = openFromList(new Intent(Intent.ACTION_GET_CONTENT)).get();

        select(editor, 0, 500, "short");

        // A saved cut makes the user eligible for the rate prompt that MainActivityTest checks.
        assertTrue(PreferenceStore.getPreferences(app).getBoolean(AppSettings.rateEligibleKey, false));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Uri saved = shadowOf(editor).getResultIntent().getData();
        // The returned URI must resolve to a media row that points at the saved file and is
        // flagged as a ringtone.
        Cursor row = app.getContentResolver().query(saved, new String[]{"_data", "is_ringtone", "title"}, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals(new File(RingTingApplication.savedDirectory, "short.wav").getAbsolutePath(), row.getString(0));
        assertEquals(1, row.getInt(1));
        row.close();

        MyRingtonesActivity ringtones = Robolectric.setupActivity(MyRingtonesActivity.class);
        ListView list = ringtones.findViewById(R.id.listView);
        // An entry starts with the file name and two spaces, followed by more text.
        assertTrue(((String) list.getAdapter().getItem(0)).startsWith("short.wav  "));
        // A null view is enough here, because the click is taken by position.
        list.performItemClick(null, 0, 0);
        assertEquals(new File(RingTingApplication.savedDirectory, "short.wav").getAbsolutePath(), started(ringtones).getDataString());
    }

    @Test
    public void aBadRangeAnEmptyNameOrAnotherFormatWritesNothing() throws Exception {
        track("tone.wav", wav(), "_display_name", "tone.wav");
        EditActivity editor = openFromList(new Intent()).get();

        // The start is after the end, so the range is rejected.
        select(editor, 2000, 1000, "late");
        assertEquals(editor.getString(R.string.bad_range), ShadowToast.getTextOfLatestToast());
        // A name made only of spaces counts as empty.
        select(editor, 0, 1000, " ");
        assertEquals(editor.getString(R.string.empty_name), ShadowToast.getTextOfLatestToast());

        File ogg = track("song.ogg", "_display_name", "song.ogg");
        // The editor is opened directly with ACTION_EDIT and a plain file path as data, without
        // going through the list.
        editor = Robolectric.buildActivity(EditActivity.class, new Intent(Intent.ACTION_EDIT, Uri.parse(ogg.getPath()))).setup().get();
        // Both the range and the name are valid here, so only the format can be the reason for
        // refusing.
        select(editor, 0, 0, "song");
        assertEquals(editor.getString(R.string.unsupported_format), ShadowToast.getTextOfLatestToast());
        File folder = new File(RingTingApplication.savedDirectory);
        // The folder may not exist at all. Either way, none of the three attempts left a file.
        assertFalse(folder.exists() && folder.list().length > 0);
    }

    @Test
    public void aRecreatedEditorKeepsTheSelectionUntilTheListReturns() throws Exception {
        track("tone.wav", wav(), "_display_name", "tone.wav");
        ActivityController<EditActivity> editor = openFromList(new Intent());
        ((SeekBar) editor.get().findViewById(R.id.startSeekBar)).setProgress(1200);

        // A recreate goes through saved instance state, which must carry the start position.
        editor.recreate();
        assertEquals(1200, ((SeekBar) editor.get().findViewById(R.id.startSeekBar)).getProgress());
        // 1200 ms is shown as minutes, seconds and tenths.
        assertEquals("00:01.2", ((TextView) editor.get().findViewById(R.id.startTextView)).getText().toString());

        editor = openFromList(new Intent());
        // An editor opened afresh from the list starts at 0, so the selection is kept per instance
        // and is not persisted.
        assertEquals(0, ((SeekBar) editor.get().findViewById(R.id.startSeekBar)).getProgress());
    }
}
