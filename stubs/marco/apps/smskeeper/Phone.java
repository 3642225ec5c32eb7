/*
 * Drives the app through a stack of activity controllers: start pushes the screen a tap launched,
 * back pops it, and show prints the top screen and rebuilds lines, which tap indexes by the number
 * printed before each line.
 */
package marco.apps.smskeeper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Stand-in for the phone, not part of the app: boots Robolectric, loads the stand-in SMS and
 * contacts providers from the input file (-Dinput, stubs/sample.txt by default), points external
 * storage at -Dsdcard (target/sdcard by default) and starts SMSKeeper as the launcher would.
 * After the start and after each command it prints the top screen; commands come one a line on
 * standard input: "tap N" taps what line N shows, "back" closes the top screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {

	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
	private final List<View> lines = new ArrayList<View>();
	private Toast toast;
	private AlertDialog dialog;

	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		List<Failure> failures = JUnitCore.runClasses(Phone.class).getFailures();
		for (Failure f : failures) System.err.println(f.getTrace());
		// Robolectric leaves threads behind that would keep the run open.
		System.exit(failures.isEmpty() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		Robolectric.setupContentProvider(SmsProvider.class, "sms");
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		File input = new File(System.getProperty("input", "stubs/sample.txt"));
		load(input);
		File sdcard = new File(System.getProperty("sdcard", "target/sdcard")).getAbsoluteFile();
		sdcard.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
		start(new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), SMSKeeper.class));
		show();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String command;
		while (!screens.isEmpty() && (command = in.readLine()) != null) {
			System.out.println("> " + command);
			int n = command.matches("tap \\d+") ? Integer.parseInt(command.substring(4)) : 0;
			if (n > 0 && n <= lines.size()) tap(lines.get(n - 1));
			// The app's dialog can't be cancelled, so back does nothing while it is open.
			else if (command.equals("back") && dialog == null) back();
			if (!screens.isEmpty()) show();
		}
	}

	/** Loads the input file; its first comment lines tell its format. */
	private static void load(File input) throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		for (String line : Files.readAllLines(input.toPath())) {
			String[] f = line.split("\\|", -1);
			ContentValues values = new ContentValues();
			if (f[0].equals("contact")) {
				values.put("display_name", f[1]);
				values.put("data1", f[2]);
				if (f.length > 3 && !f[3].isEmpty())
					values.put("data15", Files.readAllBytes(new File(input.getParentFile(), f[3]).toPath()));
				resolver.insert(Uri.parse("content://com.android.contacts/contacts"), values);
			} else if (f[0].equals("sms")) {
				values.put("address", f[1]);
				values.put("date", Long.parseLong(f[2]));
				values.put("type", Integer.parseInt(f[3]));
				values.put("body", f[4]);
				resolver.insert(Uri.parse("content://sms/"), values);
			}
		}
	}

	private void start(Intent intent) throws Exception {
		Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// The old screen is paused and stopped before the new one is built, whereas Android stops
		// it only after the new activity has resumed.
		if (!screens.isEmpty()) top().pause().stop();
		screens.add(Robolectric.buildActivity(c, intent).setup());
	}

	private ActivityController<?> top() {
		return screens.get(screens.size() - 1);
	}

	private void back() {
		// The closing screen is destroyed before the screen below restarts, whereas Android
		// resumes the lower activity first and only then stops and destroys the closing one.
		screens.remove(screens.size() - 1).pause().stop().destroy();
		if (!screens.isEmpty()) top().restart().start().resume();
	}

	/**
	 * A view with a click of its own is clicked; any other view in a row clicks that row. While a
	 * dialog is open, only its buttons take taps.
	 */
	private void tap(View v) throws Exception {
		if (dialog != null && v.getRootView() != dialog.getWindow().getDecorView()) return;
		if (v.hasOnClickListeners()) v.performClick();
		else {
			ListView list = ((ListActivity) top().get()).getListView();
			int position = list.getPositionForView(v);
			list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
		}
		Intent started = shadowOf(top().get()).getNextStartedActivity();
		if (started != null) start(started);
	}

	private void show() {
		// Only 100 ms of main-looper time pass per command, so anything posted for later than that
		// has not run when the screen is printed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Activity activity = top().get();
		System.out.println("== " + activity.getTitle());
		lines.clear();
		ListView list = ((ListActivity) activity).getListView();
		for (int i = 0; i < list.getChildCount(); i++) collect(list.getChildAt(i));
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && !dialog.isShowing()) dialog = null;
		if (dialog != null) {
			System.out.println("dialog: " + shadowOf(dialog).getMessage());
			collect(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
			collect(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
		}
		if (ShadowToast.getLatestToast() != toast) {
			toast = ShadowToast.getLatestToast();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	private void collect(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i));
			return;
		}
		String shown;
		if (v instanceof TextView) shown = ((TextView) v).getText().toString();
		else if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable) {
			Bitmap b = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
			shown = String.format("image %dx%d #%08X", b.getWidth(), b.getHeight(), b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
		} else return;
		lines.add(v);
		System.out.println(lines.size() + ". " + shown);
	}
}
