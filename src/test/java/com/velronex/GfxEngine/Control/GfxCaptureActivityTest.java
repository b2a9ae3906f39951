/*
 * Drives the capture screen as am2server would, sending lines through Am2Link and clicking its
 * menu items by id: 2 exits with "#cancel", 3 opens the save-path and scale settings, and 4 opens
 * the list of saved images. External storage is redirected to a temporary folder; a test that
 * needs am2_saveimage.xml writes it there before start() creates the activity, and tearDown takes
 * the activity through pause, stop and destroy.
 */
package com.velronex.GfxEngine.Control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velronex.TrueSuiteMobile.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** J10: the capture screen, driven over its GfxServer socket and its menu. */
@RunWith(RobolectricTestRunner.class)
public class GfxCaptureActivityTest
{
	/**
	 * A fresh folder for each test, so no test sees another test's saved file.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File xml;
	private ActivityController<GfxCaptureActivity> controller;
	private GfxCaptureActivity activity;

	@Before
	public void setUp() throws Exception
	{
		// External storage is a folder of the test's own; the image-save file lives there.
		ShadowEnvironment.setExternalStorageDirectory(tmp.newFolder("sdcard").toPath());
		xml = new File(tmp.getRoot(), "sdcard/am2_saveimage.xml");
	}

	private void start()
	{
		controller = Robolectric.buildActivity(GfxCaptureActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void tearDown()
	{
		controller.pause().stop().destroy();
	}

	private void saveXml(String path) throws Exception
	{
		Files.write(xml.toPath(), ("<?xml version='1.0' encoding='UTF-8' ?><Am2><SaveImage path=\"" + path
				+ "\" /></Am2>").getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void captureShowsPromptAndImageAndExitsOnMenu() throws Exception
	{
		start();
		try (Am2Link am2 = Am2Link.connect()) {
			// The screen keeps its own title whatever text is sent for appname.
			am2.play("settext appname Whatever");
			assertEquals("Capture", ((TextView) activity.findViewById(R.id.appname)).getText().toString());
			TextView usage = (TextView) activity.findViewById(R.id.usageMessage);
			am2.play("show please_swipe");
			assertEquals(activity.getString(R.string.capture_swipe), usage.getText().toString());
			am2.play("hide please_swipe");
			assertEquals("", usage.getText().toString());

			// 3 wide, 2 rows, row by row; 0xc0 is transparent.
			am2.send("update fingerprint 3 2");
			// Index y * 3 + x: (0,0) is 0x10, so gray 0xff101010; (2,0) is 0x80; (1,1) is index 4,
			// 0xff, so white.
			am2.sendBytes(new byte[] { 0x10, (byte) 0xc0, (byte) 0x80, 0, (byte) 0xff, 0x20 });
			am2.settle();
			Bitmap bmp = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.fingerprint)).getDrawable()).getBitmap();
			assertEquals(3, bmp.getWidth());
			assertEquals(2, bmp.getHeight());
			assertEquals(0xff101010, bmp.getPixel(0, 0));
			assertEquals(0, bmp.getPixel(1, 0) >>> 24);
			assertEquals(0xff808080, bmp.getPixel(2, 0));
			assertEquals(0xffffffff, bmp.getPixel(1, 1));

			shadowOf(activity).clickMenuItem(2);
			assertEquals("#cancel", am2.next());
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void withoutTheFileOpenIsDisabledAndSettingHasNoPath()
	{
		start();
		// A fresh RoboMenu shows each item's enabled state after create and prepare.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(4).isEnabled());
		// Without the file, the settings dialog shows an empty, disabled path.
		shadowOf(activity).clickMenuItem(3);
		EditText edit = (EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.savepath_edit);
		assertEquals("", edit.getText().toString());
		assertFalse(edit.isEnabled());
	}

	@Test
	public void openWithNoSavedPathShowsNoDialog() throws Exception
	{
		// The file exists but has no SaveImage element, so there is no path to list and no dialog.
		Files.write(xml.toPath(), "<Am2/>".getBytes(StandardCharsets.UTF_8));
		start();
		shadowOf(activity).clickMenuItem(4);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void settingShowsAndWritesBackThePathAndAnswersTheScale() throws Exception
	{
		saveXml("/old/path");
		start();
		try (Am2Link am2 = Am2Link.connect()) {
			shadowOf(activity).clickMenuItem(3);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			EditText edit = (EditText) dialog.findViewById(R.id.savepath_edit);
			assertEquals("/old/path", edit.getText().toString());

			((Spinner) dialog.findViewById(R.id.spinner_scale)).setSelection(2);
			String answer;
			do {
				answer = am2.next();
			} while (answer != null && !answer.equals("#scale_3"));
			assertEquals("#scale_3", answer);

			edit.setText("/new/path");
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Lets the positive button's write reach the file before it is read.
			Am2Link.idle(50);
			String saved = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
			// The message shows the file's contents on failure.
			assertTrue(saved, saved.contains("<SaveImage path=\"/new/path\""));
		}
	}

	@Test
	public void openListsTheBmpFilesAndViewsTheChosenOne() throws Exception
	{
		File images = tmp.newFolder("images");
		// Only the .bmp files, in either letter case, are listed; c.txt is not.
		for (String name : new String[] { "a.bmp", "B.BMP", "c.txt" })
			new File(images, name).createNewFile();
		saveXml(images.getPath());
		start();
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(4).isEnabled());

		shadowOf(activity).clickMenuItem(4);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = (ListView) dialog.findViewById(R.id.imagelist_view);
		String[] names = new String[list.getAdapter().getCount()];
		for (int i = 0; i < names.length; i++)
			names[i] = (String) list.getAdapter().getItem(i);
		// Sorted because the adapter's order is not assumed; 'B' (66) sorts before 'a' (97).
		Arrays.sort(names);
		assertEquals("[B.BMP, a.bmp]", Arrays.toString(names));

		// Finds a.bmp's position whichever order the adapter uses.
		int chosen = list.getAdapter().getItem(0).equals("a.bmp") ? 0 : 1;
		list.setItemChecked(chosen, true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Am2Link.idle(50);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/bmp", view.getType());
		assertEquals(Uri.fromFile(new File(images, "a.bmp")), view.getData());
	}
}
