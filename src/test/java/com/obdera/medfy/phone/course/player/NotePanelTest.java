package com.obdera.medfy.phone.course.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.obdera.frame.StandIn;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.course.CourseRoute;
import com.obdera.medfy.phone.personal.PersonalRoute;

@RunWith(RobolectricTestRunner.class)
public class NotePanelTest {

	@Rule
	public StandIn standIn = new StandIn();

	@SuppressWarnings("unchecked")
	static List<Map<String, String>> notes() throws Exception {
		// The store call returns Object, hence the unchecked cast to rows of column-to-value maps.
		return (List<Map<String, String>>) PersonalRoute.store("rows", new Class<?>[] { String.class }, "notes");
	}

	/** The player's note panel adds a note at the playing point, edits and deletes it, each kept by the stand-in. */
	@Test
	public void addsEditsAndDeletesANoteOnTheStandIn() throws Exception {
		CourseRoute.buyer("notes1", "1101");
		// Every media source reports a duration of 1,200,000 ms (20 minutes) and a preparation
		// delay of 0.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1200000, 0));
		PlayController player = CourseRoute.player();
		SurfaceView surface = player.findViewById(R.id.surfaceView);
		// Robolectric's fake holder never creates a surface itself, so each registered callback is
		// told of one here.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		// Moves the main looper 10 seconds forward, so the playback position is past zero when the
		// note is taken.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		player.findViewById(R.id.note_btn).performClick();
		StandIn.settle();
		EditText content = player.findViewById(R.id.noteContent);
		content.setText("肺功能");
		player.findViewById(R.id.saveNote).performClick();
		StandIn.settle();
		ListView list = player.findViewById(R.id.noteListView);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("肺功能", notes().get(0).get("nodecontent"));

		list.getAdapter().getView(0, null, list).findViewById(R.id.edit_note).performClick();
		content.setText("肺功能检查");
		player.findViewById(R.id.saveNote).performClick();
		StandIn.settle();
		// Saving an edited note keeps one row, so the edit replaces the note and does not add a
		// second one.
		assertEquals(1, notes().size());
		assertEquals("肺功能检查", notes().get(0).get("nodecontent"));

		list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.settle();
		assertEquals(0, notes().size());
		assertEquals(0, list.getAdapter().getCount());
	}
}
