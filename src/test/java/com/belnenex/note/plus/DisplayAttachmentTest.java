/*
 * Checks that opening a note's attachment from its details screen starts the viewer, and that the
 * viewer either shows an image at its real size or plays audio behind a Stop button. Both tests
 * write a file under the note's attachments folder, seed the note and its attachment row, and
 * reach the viewer through the intent the details screen itself starts.
 */
package com.belnenex.note.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Job 11: a note's attachment opened from its details screen is shown or played. */
@RunWith(RobolectricTestRunner.class)
public class DisplayAttachmentTest {

	@Test
	public void imageAttachmentIsShown() throws Exception {
		File file = attachmentFile("a1.png");
		// The PNG is written with the JVM's ImageIO, and its 40 by 30 size is what the displayed
		// bitmap must report.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);

		Display_Attachment viewer = openFromNote(file, Constants.IMAGE);
		Bitmap shown = ((BitmapDrawable) viewer.imageView.getDrawable()).getBitmap();
		assertEquals(40, shown.getWidth());
		assertEquals(30, shown.getHeight());
	}

	@Test
	public void audioAttachmentPlaysAndStops() throws Exception {
		File file = attachmentFile("a1.3gp");
		new FileOutputStream(file).close();
		// Robolectric's MediaPlayer plays only sources it has media info for; this one lasts 5000
		// ms with no preparation delay, so playback can start at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(5000, 0));

		Display_Attachment viewer = openFromNote(file, Constants.AUDIO);
		assertTrue(viewer.mediaPlayer.isPlaying());
		Button button = (Button) viewer.findViewById(R.id.buttonPlay);
		// The button reads Stop while audio plays, and clicking it must halt playback.
		assertEquals("Stop", button.getText().toString());
		button.performClick();
		assertFalse(viewer.mediaPlayer.isPlaying());
	}

	File attachmentFile(String name) {
		File file = new File(Environment.getExternalStorageDirectory(), "evernote/1001/attachments/" + name);
		file.getParentFile().mkdirs();
		return file;
	}

	/** Opens the note's details, taps its one attachment row and opens the viewer it starts. */
	Display_Attachment openFromNote(File file, int type) throws Exception {
		ContentValues note = AppDriver.note("1001", "Trip", "222", "111");
		note.put("description", "a1");
		AppDriver.insert("Notes", note);
		AppDriver.attachment("a1", "1001", file.getAbsolutePath(), type, "active");

		ShowNoteDetails details = Robolectric.buildActivity(ShowNoteDetails.class,
				new Intent().putExtra("noteID", "1001")).setup().get();
		ListView list = (ListView) details.findViewById(R.id.attached_list);
		// The attachment list gets its adapter only after loading finishes, so this polls the
		// looper up to 500 times, 10 ms apart, about five seconds in all.
		for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Taps the one row's item view; the intent the details screen starts from that tap is used
		// to build the viewer.
		list.getAdapter().getView(0, null, list).findViewById(R.id.item_attachment).performClick();
		Intent started = shadowOf(details).getNextStartedActivity();
		return Robolectric.buildActivity(Display_Attachment.class, started).setup().get();
	}
}
