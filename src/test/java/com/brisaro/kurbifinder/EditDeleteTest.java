/*
 * Robolectric tests of a registered device's row on the main screen. The row's settings button
 * opens a popup, and its edit or delete action is fired. Results are then checked both in the list
 * views and in SensorDatabase. Each test stores its devices first, launches through Host, and
 * waits for the rows before clicking. Editing goes through the name, alarm and icon dialog.
 */
package com.brisaro.kurbifinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.SeekBar;

import com.brisaro.kurbifinder.adapter.ImageAdapter;
import com.brisaro.kurbifinder.model.Device;
import com.brisaro.kurbifinder.util.SensorDatabase;
import com.brisaro.smartfinder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** Edit and delete a device from its row's settings popup. */
@RunWith(RobolectricTestRunner.class)
public class EditDeleteTest {

	private Activity activity;

	/**
	 * Opens the popup of the row at the given child index, fires the menu item with the given id,
	 * then runs what that posted to the main looper.
	 */
	private void choose(int row, int action) {
		ListView list = activity.findViewById(R.id.list);
		list.getChildAt(row).findViewById(R.id.bsettings).performClick();
		// The latest popup is the one the click just opened.
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(action, 0);
		Host.idle();
	}

	/** Registers "Keys", opens the main screen and edits that row to the given name. */
	private void change(String name) {
		MainScreenTest.register("Keys", 1, 7, 5);
		activity = Host.launch().get();
		// Gives the refresh timer time to post, so that row 0 exists before it is clicked.
		Host.idle(600);
		choose(0, R.id.action_edit);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		EditText edit = dialog.findViewById(R.id.textbeaconname);
		// The dialog opens filled with the stored name, so this also checks that edit reads the
		// record.
		assertEquals("Keys", edit.getText().toString());
		edit.setText(name);
		((SeekBar) dialog.findViewById(R.id.seekBarbeacon)).setProgress(100);
		((Gallery) dialog.findViewById(R.id.gallerysensor)).performItemClick(null, 2, 2);
		// Seek bar progress 100 and gallery position 2, set above, are read back as alarm 30 and
		// imageIDs[2].
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
	}

	@Test
	public void editChangesNameAlarmAndIcon() {
		change("House keys");

		Device stored = new SensorDatabase(activity).getDevice(1, 7);
		assertEquals("House keys", stored.getName());
		// Progress 100 gives alarm 30 here, while in PairTest progress 50 gives 15.
		assertEquals(30, stored.getAlarm());
		assertEquals(ImageAdapter.imageIDs[2], stored.getImage());
	}

	@Test
	public void editWithBlankNameStoresNothing() {
		change(" ");

		// The warning is now the latest dialog, shown in place of the edit dialog.
		assertEquals(activity.getString(R.string.device_name_set_warning_message),
				shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
		Device stored = new SensorDatabase(activity).getDevice(1, 7);
		// All three fields keep their registered values, so the blank-name save is refused as a
		// whole, not just for its name.
		assertEquals("Keys", stored.getName());
		assertEquals(5, stored.getAlarm());
		assertEquals("icon_key", stored.getImage());
	}

	@Test
	public void longPressOpensEditDialogAndTakesTheClick() {
		MainScreenTest.register("Keys", 1, 7, 5);
		activity = Host.launch().get();
		Host.idle(600);
		ListView list = activity.findViewById(R.id.list);
		// The long-click listener must return true, which consumes the event so that no ordinary
		// item click follows.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0));
		EditText edit = ShadowAlertDialog.getLatestDialog().findViewById(R.id.textbeaconname);
		assertEquals("Keys", edit.getText().toString());
	}

	@Test
	public void deleteRemovesRowAndRecord() {
		MainScreenTest.register("Keys", 1, 7, 5);
		// Two devices are registered so that, after row 0 is deleted, one row remains to show
		// which one went.
		MainScreenTest.register("Bag", 1, 8, 0);
		activity = Host.launch().get();
		Host.idle(600);
		choose(0, R.id.action_delete);
		// The second wait lets the refresh redraw the list without the deleted row.
		Host.idle(600);

		ListView list = activity.findViewById(R.id.list);
		assertEquals(1, list.getChildCount());
		// Row 0 was Keys, so the one row left must be Bag and the Keys record must be gone.
		assertEquals("Bag", MainScreenTest.text(list.getChildAt(0), R.id.textRegisterTitle));
		assertNull(new SensorDatabase(activity).getDevice(1, 7));
	}
}
