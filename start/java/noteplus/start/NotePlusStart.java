/*
 * main turns its flags into system properties and runs this class through JUnitCore, so session()
 * executes inside the Robolectric sandbox as the only test. session() boots once, then handles
 * each input line with command(), settle(), printScreen() and saveData(), in that order. Errors
 * become output lines instead of ending the run. settle() is the loop that drives the device: it
 * runs the main looper, carries out service calls queued by HostContext, starts activities the app
 * asked for and retires finished ones, and draws frames until nothing is left to do. The activity
 * stack, answers still awaited and running services are fields of the one instance; the stack's
 * last entry is the activity in front.
 */
package noteplus.start;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import drivereplacement.DriveServer;
import jakarta.mail.Address;
import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.internet.MimeMessage;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

/**
 * The start: runs Note Plus under Robolectric as a phone would run it and drives it from standard
 * input, one command a line, printing the screen after each. It is only the host: it brings up the
 * loopback servers (the Drive replacement, a GreenMail SMTP server), gives the device a Google
 * account, keeps the activity stack, runs the services, delivers results, alarms, boot and
 * notification taps, and keeps the device's data in a folder. The app's logic stays in the app.
 *
 * Robolectric only runs code in its sandbox, so main() runs this class through JUnit and its one
 * test method is the whole session. (The name keeps Surefire from taking it for a test.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp", shadows = NotePlusStart.HostContext.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotePlusStart {

	/**
	 * Printed for a bad flag at start, and appended to the error for an unknown command.
	 */
	static final String USAGE = "usage: ./start.sh [--device DIR] [--drive DIR] [--account NAME] [--log]\n"
			+ "commands: click ID [N] | click \"TEXT\" | type ID TEXT | item ID N | back\n"
			+ "  | reply ok|cancel [file=PATH] [KEY=VALUE ...] | wait MINUTES | boot | notification N\n"
			+ "  | shot FILE.png | screen";

	public static void main(String[] args) {
		String device = "device", drive = null, account = "user@example.com";
		// A flag that needs a value but comes last, or any unknown word, prints the usage and
		// exits with 2; --help and -h exit with 0.
		for (int i = 0; i < args.length; i++) {
			String a = args[i];
			if (a.equals("--log")) {
				System.setProperty("noteplus.start.log", "true");
			} else if (i + 1 < args.length && a.equals("--device")) {
				device = args[++i];
			} else if (i + 1 < args.length && a.equals("--drive")) {
				drive = args[++i];
			} else if (i + 1 < args.length && a.equals("--account")) {
				account = args[++i];
			} else {
				System.err.println(USAGE);
				System.exit(a.equals("--help") || a.equals("-h") ? 0 : 2);
			}
		}
		File dev = new File(device).getAbsoluteFile();
		System.setProperty("noteplus.start.device", dev.getPath());
		// Without --drive, the drive folder sits next to the device folder: --device runs/phone
		// gives runs/drive.
		System.setProperty("noteplus.start.drive",
				drive != null ? new File(drive).getAbsolutePath() : new File(dev.getParentFile(), "drive").getPath());
		// JUnit builds the test instance, so these properties are how the flags reach it.
		System.setProperty("noteplus.start.account", account);
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result result = new JUnitCore().run(NotePlusStart.class);
		for (Failure f : result.getFailures())
			System.err.println(f.getTrace());
		System.out.flush();
		// The exit status is 0 only when session ended without a failure.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Records the app's service requests, which the host then carries out as Android would. */
	@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
	public static class HostContext extends ShadowContextImpl {
		/**
		 * Each entry is {kind, intent, connection}, where kind is start, stop, bind or unbind. The
		 * list is synchronized because the app's background threads may add to it, while
		 * drainServices empties it in order on the main thread.
		 */
		static final List<Object[]> REQUESTS = Collections.synchronizedList(new ArrayList<Object[]>());

		@Implementation
		protected ComponentName startService(Intent service) {
			// Nothing is created here; returning the component tells the app the start was
			// accepted.
			REQUESTS.add(new Object[] { "start", service, null });
			return service.getComponent();
		}

		@Implementation
		protected ComponentName startForegroundService(Intent service) {
			return startService(service);
		}

		@Implementation
		protected boolean stopService(Intent service) {
			REQUESTS.add(new Object[] { "stop", service, null });
			return true;
		}

		@Implementation
		protected boolean bindService(Intent service, ServiceConnection conn, int flags) {
			// Binding reports success at once; onServiceConnected comes later, when drainServices
			// creates or finds the service.
			REQUESTS.add(new Object[] { "bind", service, conn });
			return true;
		}

		@Implementation
		protected void unbindService(ServiceConnection conn) {
			// An unbind carries no intent, so drainServices finds its services by the connection
			// alone.
			REQUESTS.add(new Object[] { "unbind", null, conn });
		}
	}

	/** One activity on the stack, and whom it answers. */
	static class Entry {
		ActivityController<? extends Activity> controller;
		Activity activity;
		/**
		 * caller and requestCode are set only for a start that wants a result; -1 means no result
		 * is owed.
		 */
		Entry caller;
		int requestCode = -1;
		/**
		 * True while another activity covers this one and its controller has been stopped.
		 */
		boolean stopped;
	}

	/** An intent the app sent to another app, waiting for its answer. */
	static class Pending {
		Intent intent;
		Entry caller;
		int requestCode;
	}

	/** A running service: its binder and the connections bound to it. */
	static class Running {
		Service service;
		Intent intent;
		IBinder binder;
		/**
		 * Set by a start request and cleared by a stop; together with the connections it decides
		 * when stopIfDone destroys the service.
		 */
		boolean started;
		/**
		 * Counts start requests, so the first onStartCommand gets id 1.
		 */
		int startId;
		List<ServiceConnection> connections = new ArrayList<ServiceConnection>();
	}

	Application app;
	ShadowLooper main;
	final List<Entry> stack = new ArrayList<Entry>();
	final List<Pending> pending = new ArrayList<Pending>();
	/**
	 * Keyed by service class name, so repeated starts and binds reach one instance.
	 */
	final Map<String, Running> services = new LinkedHashMap<String, Running>();
	/**
	 * Messages gathered between screens; printScreen prints each once and clears the list.
	 */
	final List<String> news = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Threads alive before the app launched, compared by identity; busy() ignores them.
	 */
	final Set<Thread> baseline = Collections.newSetFromMap(new IdentityHashMap<Thread, Boolean>());
	File device, dataDir;
	DriveServer drive;
	GreenMail mail;
	/**
	 * How many toasts had been shown at the last print, so only newer ones print as new.
	 */
	int toastsSeen;

	@Test
	public void session() throws Exception {
		try {
			boot();
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			// Lines are trimmed, and blank lines or lines starting with # are skipped without a
			// screen.
			for (String line; (line = in.readLine()) != null;) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				System.out.println("> " + line);
				try {
					command(line);
				} catch (Throwable e) {
					news.add("error: " + describe(e));
				}
				settle();
				printScreen();
				saveData();
			}
		} finally {
			// Runs at end of input and on failure alike, so data is saved and the servers stopped
			// either way.
			end();
		}
	}

	// ---------------------------------------------------------------- start and end

	void boot() throws Exception {
		app = RuntimeEnvironment.getApplication();
		main = shadowOf(Looper.getMainLooper());
		// With --log, Robolectric's log goes to standard error, leaving standard output to the
		// screens.
		if (Boolean.getBoolean("noteplus.start.log"))
			ShadowLog.stream = System.err;
		// Crashes on the app's own threads would otherwise go unseen; they are shown with the next
		// screen.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				news.add("crash in thread " + t.getName() + ": " + describe(e));
			}
		});
		// The phone's media player plays any file it is given: a WAV for its own length, other files a minute.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
				mediaLength(ReflectionHelpers.getField(source, "dataSource")), 0));
		device = new File(System.getProperty("noteplus.start.device"));
		File sdcard = new File(device, "sdcard");
		sdcard.mkdirs();
		// External storage lives in DIR/sdcard, so files the app writes there persist between
		// runs.
		ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		dataDir = app.getDataDir();
		// Restores the private data saved by the last run; on a first run DIR/data does not exist
		// and nothing is copied.
		copyTree(new File(device, "data"), dataDir);
		// Every permission the manifest requests is granted up front, so no permission prompt
		// appears.
		String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions;
		if (permissions != null)
			shadowOf(app).grantPermissions(permissions);

		File driveDir = new File(System.getProperty("noteplus.start.drive"));
		drive = DriveServer.start(0, driveDir);
		System.setProperty("noteplus.drive.url", "http://127.0.0.1:" + drive.getPort() + "/");
		int smtpPort;
		// Opening and closing a socket on port 0 picks a free port for the SMTP server.
		try (ServerSocket s = new ServerSocket(0)) {
			smtpPort = s.getLocalPort();
		}
		mail = new GreenMail(new ServerSetup(smtpPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		// With authentication disabled, the server accepts mail whatever login is sent.
		mail.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
		mail.start();
		// The mail.smtp properties give the local server's host and port and a sender login.
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", String.valueOf(smtpPort));
		System.setProperty("mail.smtp.user", "noteplus.sender@example.com");
		System.setProperty("mail.smtp.password", "password-placeholder");
		String account = System.getProperty("noteplus.start.account");
		// --account "" starts the device with no Google account.
		if (!account.isEmpty())
			addAccount(account, "com.google");
		// Accounts added on the device in earlier runs (through an account chooser) stay on it.
		File added = new File(device, "accounts");
		if (added.isFile())
			for (String line : Files.readAllLines(added.toPath()))
				addAccount(line.substring(line.indexOf(' ') + 1), line.substring(0, line.indexOf(' ')));
		System.out.println("device " + device + ", drive " + driveDir + " on " + System.getProperty("noteplus.drive.url")
				+ ", SMTP on 127.0.0.1:" + smtpPort + ", account " + (account.isEmpty() ? "none" : account));
		// The snapshot is taken before launch, so busy() counts any thread that appears later as
		// the app's work.
		baseline.addAll(Thread.getAllStackTraces().keySet());

		try {
			// The launcher intent starts the first activity; a crash while creating it shows on
			// the first screen.
			launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null, -1);
		} catch (Throwable e) {
			news.add("crash: " + describe(e));
		}
		settle();
		printScreen();
		saveData();
	}

	static int mediaLength(String path) {
		try {
			AudioFileFormat format = AudioSystem.getAudioFileFormat(new File(path));
			// Length in ms is frames × 1000 / frame rate: 88,200 frames at 44,100 per second give
			// 2,000 ms. Any file the audio system cannot read plays for 60,000 ms.
			return (int) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate());
		} catch (Exception e) {
			return 60000;
		}
	}

	void end() {
		try {
			// Activities are paused and stopped from the top down; those already stopped under
			// another are skipped.
			for (int i = stack.size() - 1; i >= 0; i--) {
				Entry e = stack.get(i);
				if (!e.stopped) {
					e.controller.pause();
					e.controller.stop();
				}
			}
			// Service stops and unbinds requested during onStop are carried out before the last
			// save.
			drainServices();
			main.idle();
			saveData();
		} catch (Throwable e) {
			// Failures here are only printed, so the servers below are still stopped.
			System.out.println("error while ending: " + describe(e));
		}
		if (drive != null)
			drive.stop();
		if (mail != null)
			mail.stop();
	}

	/** Keeps the device's private data (database, preferences, files) in DIR/data. */
	void saveData() throws IOException {
		// The copy goes to data.new first, and the previous data moves to data.old before the
		// swap. An interrupted copy therefore never replaces the saved data.
		File fresh = new File(device, "data.new"), old = new File(device, "data.old");
		deleteTree(fresh);
		copyTree(dataDir, fresh);
		deleteTree(old);
		File data = new File(device, "data");
		// When DIR/data is missing (the first save), the rename below simply creates it.
		if (data.exists() && !data.renameTo(old))
			throw new IOException("cannot replace " + data);
		if (!fresh.renameTo(data))
			throw new IOException("cannot write " + data);
		deleteTree(old);
	}

	static void copyTree(File from, File to) throws IOException {
		if (from.isDirectory()) {
			to.mkdirs();
			for (String name : from.list())
				copyTree(new File(from, name), new File(to, name));
		} else if (from.isFile()) {
			// Existing files are overwritten. A path that is neither a file nor a directory, such
			// as one that does not exist, is skipped.
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	static void deleteTree(File f) {
		File[] children = f.listFiles();
		// listFiles is null for a plain or missing file, which ends the recursion.
		if (children != null)
			for (File c : children)
				deleteTree(c);
		f.delete();
	}

	// ---------------------------------------------------------------- commands

	void command(String line) throws Exception {
		List<String> words = split(line);
		String verb = words.get(0);
		// arg is the second word, or null; each verb below checks for the words it needs.
		String arg = words.size() > 1 ? words.get(1) : null;
		if (verb.equals("screen")) {
			return;
		} else if (verb.equals("click") && arg != null) {
			// A click whose argument starts with a double quote finds a view by its shown text.
			// Otherwise it finds by id and takes the Nth match, 0 when N is absent: click save 1
			// picks the second view with id save.
			View view = line.substring(5).trim().startsWith("\"") ? findByText(arg)
					: findById(arg, words.size() > 2 ? Integer.parseInt(words.get(2)) : 0);
			click(view);
		} else if (verb.equals("type") && arg != null) {
			// The text is cut from the raw line after the id, so its inner spaces survive. The
			// search starts at index 4 so an id that also appears inside the verb is not matched
			// there.
			String rest = line.substring(line.indexOf(arg, 4) + arg.length()).trim();
			// One pair of surrounding double quotes is dropped, and the two characters \n become a
			// line break: type body "a\nb" enters two lines.
			if (rest.length() >= 2 && rest.startsWith("\"") && rest.endsWith("\""))
				rest = rest.substring(1, rest.length() - 1);
			type(findById(arg, 0), rest.replace("\\n", "\n"));
		} else if (verb.equals("item") && words.size() == 3) {
			item(findById(arg, 0), Integer.parseInt(words.get(2)));
		} else if (verb.equals("back")) {
			back();
		} else if (verb.equals("reply") && ("ok".equals(arg) || "cancel".equals(arg))) {
			// Every word after ok or cancel is passed on as a KEY=VALUE word.
			reply(arg.equals("ok"), words.subList(2, words.size()));
		} else if (verb.equals("wait") && arg != null) {
			// Minutes may be fractional: wait 0.5 moves the clock half a minute.
			waitMinutes(Double.parseDouble(arg));
		} else if (verb.equals("boot")) {
			reboot();
		} else if (verb.equals("notification") && arg != null) {
			tapNotification(Integer.parseInt(arg));
		} else if (verb.equals("shot") && arg != null) {
			shot(new File(arg));
		} else {
			// Also reached when a verb lacks its argument, such as a bare click.
			throw new IllegalArgumentException("unknown command\n" + USAGE);
		}
	}

	/** Words separated by spaces; a word in double quotes may hold spaces. */
	static List<String> split(String line) {
		List<String> words = new ArrayList<String>();
		StringBuilder w = null;
		boolean quoted = false;
		for (char c : line.toCharArray()) {
			if (c == '"') {
				// A quote toggles quoting and is not kept, but it does start a word, so "" alone
				// gives an empty word. Example: click "Save note" gives click and Save note.
				quoted = !quoted;
				if (w == null)
					w = new StringBuilder();
			} else if (c == ' ' && !quoted) {
				// Runs of spaces outside quotes make no empty words.
				if (w != null)
					words.add(w.toString());
				w = null;
			} else {
				if (w == null)
					w = new StringBuilder();
				w.append(c);
			}
		}
		if (w != null)
			words.add(w.toString());
		return words;
	}

	void click(View view) {
		// Climbs from the view through its parents until one can take the click, as a tap on a
		// child reaches the handler around it.
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			Object parent = v.getParent();
			// A view with a click listener, or a clickable checkable view, takes the click itself.
			if (v.hasOnClickListeners() || (v instanceof Checkable && v.isClickable())) {
				v.performClick();
				return;
			}
			// Reaching a row of an AdapterView turns the tap into an item click at that row's
			// position.
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			}
			// A RecyclerView row gets a real touch tap rather than a performClick.
			if (parent instanceof RecyclerView) {
				tap(v);
				return;
			}
		}
		// When no ancestor qualifies, the view itself is clicked, and tapped if the click finds no
		// handler.
		if (!view.performClick())
			tap(view);
	}

	/**
	 * Depth first, returns the first visible view with a click listener, or null. A view not on
	 * screen, such as an unattached row, yields null.
	 */
	static View clickable(View v) {
		if (!onScreen(v))
			return null;
		if (v.hasOnClickListeners())
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View c = clickable(((ViewGroup) v).getChildAt(i));
				if (c != null)
					return c;
			}
		return null;
	}

	/** A finger's tap in the middle of the view, for views that only listen to touches. */
	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// Coordinates are relative to the view, as dispatchTouchEvent expects, and the up event
		// comes 50 ms after the down.
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
	}

	void type(View v, String text) {
		if (v instanceof DatePicker) {
			// Dates are given as year-month-day with months 1 to 12; updateDate counts months from
			// 0, hence the minus one.
			String[] d = text.split("-");
			((DatePicker) v).updateDate(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]));
		} else if (v instanceof TimePicker) {
			// Times are hour:minute, with the hour as the picker's 24-hour value.
			String[] t = text.split(":");
			((TimePicker) v).setHour(Integer.parseInt(t[0]));
			((TimePicker) v).setMinute(Integer.parseInt(t[1]));
		} else if (v instanceof NumberPicker) {
			((NumberPicker) v).setValue(Integer.parseInt(text));
		} else if (v instanceof SeekBar) {
			((SeekBar) v).setProgress(Integer.parseInt(text));
		} else if (v instanceof TextView) {
			// The field takes focus first, as a tap would give it, and the cursor then goes to the
			// end of the text.
			v.requestFocus();
			((TextView) v).setText(text);
			if (v instanceof EditText)
				((EditText) v).setSelection(((EditText) v).length());
		} else {
			throw new IllegalArgumentException(name(v) + " takes no text");
		}
	}

	void item(View v, int position) {
		if (v instanceof RecyclerView) {
			RecyclerView list = (RecyclerView) v;
			// The row may be off screen; scrolling and drawing a few frames lays it out so its
			// holder exists.
			list.scrollToPosition(position);
			frames();
			RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
			if (holder == null)
				throw new IllegalArgumentException(name(v) + " has no row " + position);
			click(holder.itemView);
		} else if (v instanceof android.widget.Spinner) {
			((android.widget.Spinner) v).setSelection(position);
		} else if (v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			// Valid rows run from 0 to count − 1; any other position, or a missing adapter, is an
			// error.
			if (list.getAdapter() == null || position < 0 || position >= list.getAdapter().getCount())
				throw new IllegalArgumentException(name(v) + " has no row " + position);
			list.setSelection(position);
			frames();
			// Visible children are indexed from the first visible position: row 12 with row 10
			// first is child 2.
			View row = list.getChildAt(position - list.getFirstVisiblePosition());
			if (row == null)
				row = list.getAdapter().getView(position, null, list);
			// A list without an item listener takes the tap in the row's own clickable part.
			View target = list.getOnItemClickListener() == null ? clickable(row) : null;
			if (target != null)
				target.performClick();
			else
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
		} else {
			throw new IllegalArgumentException(name(v) + " is not a list");
		}
	}

	void back() {
		// Back goes to the window in front: a dialog first, then a popup, then the top activity.
		Dialog dialog = dialog();
		PopupWindow popup = popup();
		if (dialog != null)
			dialog.onBackPressed();
		else if (popup != null)
			popup.dismiss();
		else
			top().activity.onBackPressed();
	}

	void reply(boolean ok, List<String> args) throws IOException {
		if (pending.isEmpty())
			throw new IllegalStateException("no intent waits for an answer");
		// The most recent request is answered first.
		Pending p = pending.remove(pending.size() - 1);
		Intent data = new Intent();
		boolean any = false;
		for (String a : args) {
			int eq = a.indexOf('=');
			// A word with no =, or with nothing before it, is rejected.
			if (eq < 1)
				throw new IllegalArgumentException("not KEY=VALUE: " + a);
			String key = a.substring(0, eq), value = a.substring(eq + 1);
			if (key.equals("file")) {
				File file = new File(value).getAbsoluteFile();
				// A request that named an output URI gets the file's bytes written there and no
				// data URI. Otherwise the result's data is the file's URI.
				Uri output = p.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
				if (output != null) {
					try (InputStream from = Files.newInputStream(file.toPath());
							OutputStream to = "file".equals(output.getScheme())
									? new FileOutputStream(output.getPath())
									: app.getContentResolver().openOutputStream(output)) {
						byte[] buffer = new byte[8192];
						for (int n; (n = from.read(buffer)) > 0;)
							to.write(buffer, 0, n);
					}
				} else {
					data.setData(Uri.fromFile(file));
					any = true;
				}
			} else {
				data.putExtra(key, value);
				any = true;
			}
		}
		// The request has already been taken off the list, so an answer to a closed activity is
		// dropped with this error.
		if (!stack.contains(p.caller))
			throw new IllegalStateException("the activity that asked is gone");
		// An account chooser answers with an account it may just have added to the device.
		String name = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
		String type = data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);
		// An account named in an ok answer is added to the device and recorded in DIR/accounts, so
		// boot adds it again on later runs. An account already present is not recorded twice.
		if (ok && name != null && type != null && addAccount(name, type))
			Files.write(new File(device, "accounts").toPath(), (type + " " + name + "\n").getBytes(),
					java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
		// When the answer set nothing, the result carries no Intent at all.
		deliver(p.caller, p.requestCode, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, any ? data : null);
	}

	/** Adds the account to the device unless it is there; true when it was added. */
	boolean addAccount(String name, String type) {
		// Accounts compare by name and type, so the same name under another type counts as a
		// separate account.
		if (java.util.Arrays.asList(AccountManager.get(app).getAccountsByType(type)).contains(new Account(name, type)))
			return false;
		shadowOf(AccountManager.get(app)).addAccount(new Account(name, type));
		return true;
	}

	/**
	 * The sum of all waits in ms, added to the host's clock.
	 */
	long clockOffset;

	/** The wall clock the app reads, moved on by wait. */
	long wallClock() {
		return System.currentTimeMillis() + clockOffset;
	}

	void waitMinutes(double minutes) {
		// Fractions of a millisecond are cut: 0.5 minutes gives 30,000 ms.
		long ms = (long) (minutes * 60000);
		clockOffset += ms;
		ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager shadow = shadowOf(alarms);
		// A copy is iterated because firing an alarm can change the scheduled list.
		for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<ShadowAlarmManager.ScheduledAlarm>(
				shadow.getScheduledAlarms())) {
			// RTC alarms fall due by the wall clock with all waits added; the others fall due by
			// elapsed time, which advanceBy has just moved.
			boolean wall = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
			if (alarm.triggerAtTime <= (wall ? wallClock() : SystemClock.elapsedRealtime())) {
				news.add("alarm fired: " + describe(alarm.operation));
				shadow.fireAlarm(alarm);
			}
		}
	}

	/** A reboot: alarms are lost, then the app's receivers get BOOT_COMPLETED. */
	void reboot() throws Exception {
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// A reboot drops the app's alarms; only those with a PendingIntent can be cancelled this
		// way.
		for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<ShadowAlarmManager.ScheduledAlarm>(
				shadowOf(alarms).getScheduledAlarms()))
			if (alarm.operation != null)
				alarms.cancel(alarm.operation);
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(boot, 0)) {
			// Receivers of other packages are skipped. The app's own are created by reflection and
			// called directly with an explicit copy of the intent.
			if (!app.getPackageName().equals(info.activityInfo.packageName))
				continue;
			BroadcastReceiver receiver = (BroadcastReceiver) Class
					.forName(info.activityInfo.name, true, app.getClassLoader()).getDeclaredConstructor().newInstance();
			receiver.onReceive(app, new Intent(boot).setClassName(app, info.activityInfo.name));
			news.add("BOOT_COMPLETED delivered to " + info.activityInfo.name);
		}
	}

	void tapNotification(int n) throws Exception {
		StatusBarNotification[] posted = notifications();
		// N is the number printed on the screen, counting from 0.
		if (n < 0 || n >= posted.length)
			throw new IllegalArgumentException("no notification " + n);
		Notification notification = posted[n].getNotification();
		// Auto-cancel notifications are removed when tapped, as on a phone.
		if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0)
			((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(posted[n].getTag(),
					posted[n].getId());
		PendingIntent content = notification.contentIntent;
		if (content == null)
			throw new IllegalStateException("notification " + n + " opens nothing");
		// An activity intent starts on the host's stack and shows as the top screen; any other
		// PendingIntent is sent.
		if (shadowOf(content).isActivity())
			launch(new Intent(shadowOf(content).getSavedIntent()), null, -1);
		else
			content.send();
	}

	void shot(File file) throws IOException {
		View decor = top().activity.getWindow().getDecorView();
		// The bitmap is at least 1×1, so a window not yet laid out still gives an image.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		Dialog dialog = dialog();
		View over = dialog != null ? dialog.getWindow().getDecorView()
				: popup() != null ? popup().getContentView().getRootView() : null;
		if (over != null) {
			// 0x80000000 is black at half opacity, dimming the activity behind the dialog or
			// popup.
			canvas.drawColor(0x80000000);
			int[] at = new int[2];
			over.getLocationOnScreen(at);
			canvas.save();
			// A dialog is centred on the image; a popup is drawn at its place on screen.
			if (dialog != null)
				canvas.translate((bitmap.getWidth() - over.getWidth()) / 2f, (bitmap.getHeight() - over.getHeight()) / 2f);
			else
				canvas.translate(at[0], at[1]);
			over.draw(canvas);
			canvas.restore();
		}
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null)
			parent.mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Reported on the next screen with the image's size.
		news.add("saved " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}

	// ---------------------------------------------------------------- activities and services

	Entry top() {
		// Commands that need a screen fail here once the app is closed.
		if (stack.isEmpty())
			throw new IllegalStateException("no activity is open");
		return stack.get(stack.size() - 1);
	}

	boolean internal(Intent intent) {
		if (intent.getComponent() != null)
			return app.getPackageName().equals(intent.getComponent().getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
		if (info == null || !app.getPackageName().equals(info.activityInfo.packageName))
			return false;
		intent.setClassName(app, info.activityInfo.name);
		return true;
	}

	@SuppressWarnings("unchecked")
	void launch(Intent intent, Entry caller, int requestCode) throws Exception {
		// The activity underneath is paused before the new one is created.
		Entry under = stack.isEmpty() ? null : top();
		if (under != null && !under.stopped)
			under.controller.pause();
		Entry e = new Entry();
		e.caller = caller;
		e.requestCode = requestCode;
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName(),
				true, app.getClassLoader());
		e.controller = Robolectric.buildActivity(type, intent);
		e.activity = e.controller.get();
		// Only an activity started on an empty stack is the task root.
		shadowOf(e.activity).setIsTaskRoot(stack.isEmpty());
		stack.add(e);
		try {
			e.controller.create().start().postCreate(null).resume();
			// Services the new activity starts or binds while being created and resumed are
			// carried out before it becomes visible.
			drainServices();
			e.controller.visible().topActivityResumed(true);
		} catch (RuntimeException failure) {
			stack.remove(e);
			if (under != null && !under.stopped)
				under.controller.resume();
			throw failure;
		}
		if (under != null && !under.stopped) {
			// The old activity saves its state and stops only after the new one is showing.
			under.controller.saveInstanceState(new Bundle()).stop();
			under.stopped = true;
		}
	}

	/** Hands an activity the result of one it started, as onActivityResult. */
	static void deliver(Entry caller, int requestCode, int resultCode, Intent data) {
		// The result goes through Activity's dispatchActivityResult by reflection, as the
		// framework hands results to an activity.
		ReflectionHelpers.callInstanceMethod(Activity.class, caller.activity, "dispatchActivityResult",
				ReflectionHelpers.ClassParameter.from(String.class, null),
				ReflectionHelpers.ClassParameter.from(int.class, requestCode),
				ReflectionHelpers.ClassParameter.from(int.class, resultCode),
				ReflectionHelpers.ClassParameter.from(Intent.class, data),
				ReflectionHelpers.ClassParameter.from(String.class, "ACTIVITY_RESULT"));
	}

	/**
	 * getLastIntentSenderRequest keeps returning the same request, so each request is matched only
	 * once, by identity.
	 */
	final Set<Object> sendersSeen = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());

	/** Starts what the app asked to start since the last look: its own activities, or another app's. */
	void drainActivities() throws Exception {
		// startIntentSenderForResult (a Play services resolution) starts the PendingIntent's activity
		// from the application; its answer goes to the activity that asked.
		List<Object[]> senders = new ArrayList<Object[]>();
		for (Entry e : stack) {
			ShadowActivity.IntentSenderRequest r = shadowOf(e.activity).getLastIntentSenderRequest();
			// Only requests made through a RoboIntentSender carry the saved intent needed to match
			// the start below.
			if (r != null && sendersSeen.add(r) && r.intentSender instanceof RoboIntentSender)
				senders.add(new Object[] {
						shadowOf(((RoboIntentSender) r.intentSender).getPendingIntent()).getSavedIntent(), e,
						r.requestCode });
		}
		ShadowInstrumentation instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
		List<IntentForResult> started = new ArrayList<IntentForResult>();
		// Takes every start made since the last look. Inserting each at the front reverses the
		// order the instrumentation hands them out.
		for (IntentForResult r; (r = ReflectionHelpers.callInstanceMethod(instrumentation,
				"getNextStartedActivityForResult")) != null;)
			started.add(0, r);
		// Clears anything left over so no start is handled twice.
		ReflectionHelpers.callInstanceMethod(instrumentation, "clearNextStartedActivities");
		for (IntentForResult r : started) {
			// By default the answer goes to the top activity.
			Entry caller = stack.isEmpty() ? null : top();
			int requestCode = r.requestCode;
			for (Object[] sender : senders)
				if (sender[0] != null && ((Intent) sender[0]).filterEquals(r.intent)) {
					caller = (Entry) sender[1];
					requestCode = (Integer) sender[2];
					senders.remove(sender);
					break;
				}
			if (internal(r.intent)) {
				// A start inside the app is launched; it owes a result only when it carried a
				// request code.
				launch(r.intent, requestCode >= 0 ? caller : null, requestCode);
			} else if (requestCode >= 0 && caller != null) {
				Pending p = new Pending();
				p.intent = r.intent;
				p.caller = caller;
				p.requestCode = requestCode;
				pending.add(p);
			} else {
				news.add("sent to another app: " + describe(r.intent));
			}
		}
	}

	/** Takes finished activities off the stack, hands their result back and brings the caller back. */
	void reapFinished() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			// Only finishing or destroyed activities are taken off the stack.
			if (!e.activity.isFinishing() && !e.activity.isDestroyed())
				continue;
			boolean wasTop = i == stack.size() - 1;
			if (wasTop && !e.stopped)
				e.controller.pause();
			stack.remove(i);
			Entry under = wasTop && !stack.isEmpty() ? top() : null;
			// The activity beneath restarts first, and the result is delivered before it resumes,
			// so onActivityResult comes before onResume.
			if (under != null && under.stopped)
				under.controller.restart();
			// A result goes back only when one was asked for and the caller is still open.
			if (e.caller != null && e.requestCode >= 0 && stack.contains(e.caller))
				deliver(e.caller, e.requestCode, shadowOf(e.activity).getResultCode(),
						shadowOf(e.activity).getResultIntent());
			if (under != null && under.stopped) {
				drainServices();
				under.controller.resume().topActivityResumed(true);
				under.stopped = false;
			}
			if (!e.stopped)
				e.controller.stop();
			if (!e.activity.isDestroyed())
				e.controller.destroy();
			// Requests to other apps made by the closed activity are dropped, since nothing is
			// left to receive the answer.
			for (Pending p : new ArrayList<Pending>(pending))
				if (p.caller == e)
					pending.remove(p);
			// The removal shifts the stack, so the scan starts over from the top; the loop's
			// decrement makes i the last index.
			i = stack.size();
		}
	}

	/** Carries out the service requests: create, onStartCommand, onBind and connect, unbind, destroy. */
	void drainServices() {
		// Requests made while one is carried out, such as a start from onCreate, join the same
		// list and are handled in this drain.
		while (!HostContext.REQUESTS.isEmpty()) {
			Object[] r = HostContext.REQUESTS.remove(0);
			String kind = (String) r[0];
			Intent intent = (Intent) r[1];
			ServiceConnection connection = (ServiceConnection) r[2];
			if (kind.equals("unbind")) {
				// The connection is removed from every service that holds it.
				for (Running s : new ArrayList<Running>(services.values()))
					if (s.connections.remove(connection))
						stopIfDone(s);
				continue;
			}
			ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
			// Only the app's own services run; anything else is reported.
			if (info == null || !app.getPackageName().equals(info.serviceInfo.packageName)) {
				news.add("no service for " + describe(intent));
				continue;
			}
			String name = info.serviceInfo.name;
			Running s = services.get(name);
			if (kind.equals("stop")) {
				// A stop for a service that is not running is ignored.
				if (s != null) {
					s.started = false;
					stopIfDone(s);
				}
				continue;
			}
			if (s == null) {
				s = new Running();
				s.intent = intent;
				try {
					@SuppressWarnings("unchecked")
					Class<? extends Service> type = (Class<? extends Service>) Class.forName(name, true,
							app.getClassLoader());
					// Created once; later starts and binds reuse the instance kept in services.
					s.service = Robolectric.buildService(type, intent).create().get();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				services.put(name, s);
			}
			if (kind.equals("start")) {
				s.started = true;
				// Each start gets the next id.
				s.service.onStartCommand(intent, 0, ++s.startId);
			} else {
				if (s.binder == null)
					s.binder = s.service.onBind(intent);
				s.connections.add(connection);
				connection.onServiceConnected(new ComponentName(app, name), s.binder);
			}
		}
		// After the queue is empty, every service is checked, which also catches those that called
		// stopSelf.
		for (Running s : new ArrayList<Running>(services.values()))
			stopIfDone(s);
	}

	void stopIfDone(Running s) {
		// A service stays while any connection holds it, or while it is started and has not
		// stopped itself.
		if (!s.connections.isEmpty() || (s.started && !shadowOf(s.service).isStoppedBySelf()))
			return;
		services.values().remove(s);
		// onUnbind is called only if a binder was handed out.
		if (s.binder != null)
			s.service.onUnbind(s.intent);
		s.service.onDestroy();
	}

	/** Runs the main looper and waits for the app's background work until all is quiet. */
	void settle() {
		// Background threads get 30 s of real time to finish, while device time advanced in this
		// call is capped at 1 s.
		long deadline = System.currentTimeMillis() + 30000;
		long advanced = 0;
		int crashes = 0;
		while (true) {
			try {
				main.idle();
				drainServices();
				drainActivities();
				reapFinished();
			} catch (Throwable e) {
				news.add("crash: " + describe(e));
				// After more than 20 crashes in one call it gives up, so a crash that repeats on
				// every pass cannot hang the session.
				if (++crashes > 20)
					return;
				continue;
			}
			// Quiet means no service calls queued, nothing due on the main looper and no app
			// thread running.
			if (HostContext.REQUESTS.isEmpty() && main.isIdle() && !busy()) {
				// Frames (drawn as a display would) and short delays (animations, posted work) get up
				// to one second of device time.
				boolean dirty = draw();
				Duration next = main.getNextScheduledTaskTime();
				// While frames are dirty or work is due, the clock moves one 16 ms frame;
				// otherwise it jumps to the next scheduled task.
				long step = dirty || !main.isIdle() ? 16 : next.toMillis() - SystemClock.uptimeMillis();
				// Stops when nothing is dirty, due or scheduled, or when the step would exceed the
				// 1 s budget. So a 300 ms delay runs, while a 2 s one is left for a later command.
				if ((!dirty && main.isIdle() && next.isZero()) || advanced + step > 1000)
					return;
				// Each step moves the clock at least 1 ms.
				step = Math.max(step, 1);
				advanced += step;
				try {
					main.idleFor(Duration.ofMillis(step));
				} catch (Throwable e) {
					news.add("crash: " + describe(e));
					if (++crashes > 20)
						return;
				}
			} else if (System.currentTimeMillis() > deadline) {
				// The deadline is checked only while work is still pending, so a long background
				// job ends the settle with this note instead of blocking the session.
				news.add("note: the app's background work is still running after 30 s");
				return;
			} else if (main.isIdle()) {
				// Wakes as soon as background work posts to the main thread, as a phone's would.
				((ShadowPausedLooper) main).poll(10);
			}
		}
	}

	/** Lays out and draws what changed, without running the app's other delayed work. */
	void frames() {
		// Five frames take 80 ms of device time, enough for a list to lay out its rows after a
		// scroll.
		for (int i = 0; i < 5; i++) {
			draw();
			main.idleFor(Duration.ofMillis(16));
		}
	}

	/**
	 * Reused for every draw and replaced only when the window's size changes.
	 */
	Canvas screen;

	/** Draws the windows as the display would; views animate their scrolling (drawers) while drawn. */
	boolean draw() {
		if (stack.isEmpty())
			return false;
		View decor = top().activity.getWindow().getDecorView();
		if (screen == null || screen.getWidth() != decor.getWidth() || screen.getHeight() != decor.getHeight())
			screen = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
					Bitmap.Config.ARGB_8888));
		List<View> roots = roots();
		// roots lists the front window first, so drawing runs backwards and paints the front last.
		for (int i = roots.size() - 1; i >= 0; i--)
			roots.get(i).draw(screen);
		// A root still dirty after drawing, such as while a drawer slides, asks settle for another
		// frame.
		for (View root : roots)
			if (root.isDirty())
				return true;
		return false;
	}

	/** True while a thread started since launch runs the app's code (AsyncTask, sync, mail). */
	boolean busy() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			// Threads from before launch, and the host's own thread, are skipped.
			if (baseline.contains(t.getKey()) || t.getKey() == Thread.currentThread())
				continue;
			boolean app = false;
			// Frames are read from the innermost call outwards. A pool thread waiting for a task,
			// or a thread inside a message queue, counts as idle whatever lies beneath, so the
			// scan stops there.
			for (StackTraceElement f : t.getValue()) {
				String c = f.getClassName();
				if ((c.equals("java.util.concurrent.ThreadPoolExecutor") && f.getMethodName().equals("getTask"))
						|| c.equals("android.os.MessageQueue"))
					break;
				// Any other frame from these packages marks the thread as working.
				if (c.startsWith("com.belnenex.") || c.startsWith("com.google.") || c.startsWith("android.")
						|| c.startsWith("javax.mail."))
					app = true;
			}
			if (app)
				return true;
		}
		return false;
	}

	// ---------------------------------------------------------------- the screen

	/** The showing dialog of the activity in front, if any. */
	Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Newest shown dialog first.
		for (int i = shown.size() - 1; i >= 0; i--) {
			Context owner = shown.get(i).getContext();
			// A dialog's context may wrap its activity; unwrapping it finds the owner.
			while (owner instanceof ContextWrapper && !(owner instanceof Activity))
				owner = ((ContextWrapper) owner).getBaseContext();
			// A dialog counts when it is showing and belongs to the top activity or to no
			// activity, so dialogs of covered activities stay out of view.
			if (shown.get(i).isShowing() && (!(owner instanceof Activity) || stack.isEmpty() || owner == top().activity))
				return shown.get(i);
		}
		return null;
	}

	PopupWindow popup() {
		// Only the most recent popup is considered, and only while it is showing.
		PopupWindow p = shadowOf(app).getLatestPopupWindow();
		return p != null && p.isShowing() ? p : null;
	}

	/** The window in front, which alone takes the user's taps and keys. */
	View front() {
		// Needs at least one window: with no activity, dialog or popup the list is empty.
		return roots().get(0);
	}

	/** The windows the user sees, the one in front first. */
	List<View> roots() {
		List<View> roots = new ArrayList<View>();
		Dialog dialog = dialog();
		if (dialog != null)
			roots.add(dialog.getWindow().getDecorView());
		if (popup() != null)
			roots.add(popup().getContentView().getRootView());
		if (!stack.isEmpty())
			roots.add(top().activity.getWindow().getDecorView());
		return roots;
	}

	static boolean onScreen(View v) {
		// A visible view must also have some part on screen; views scrolled or clipped away are
		// skipped together with their children.
		return v.getVisibility() == View.VISIBLE && v.getGlobalVisibleRect(new Rect());
	}

	static void collect(View v, List<View> out) {
		if (!onScreen(v))
			return;
		// Pre-order: a parent comes before its children.
		out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	View findById(String id, int n) {
		List<View> all = new ArrayList<View>(), found = new ArrayList<View>();
		// Only the front window is searched, since only it takes taps.
		collect(front(), all);
		for (View v : all)
			if (id.equals(idName(v)))
				found.add(v);
		// N counts matches in screen order, from 0.
		if (n < found.size())
			return found.get(n);
		throw new IllegalArgumentException((found.isEmpty() ? "no" : "only " + found.size()) + " view " + id
				+ (roots().size() > 1 ? " in the window in front (back closes it)" : " on screen"));
	}

	/** The view showing TEXT: exactly, then trimmed, then ignoring case, then containing it. */
	View findByText(String text) {
		List<View> all = new ArrayList<View>();
		collect(front(), all);
		// Pass 0 compares exactly, pass 1 trimmed, pass 2 ignoring case, and pass 3 by
		// case-insensitive containment. The first view in screen order on the earliest matching
		// pass wins, so "save" finds a "Save" button before "Save all".
		for (int pass = 0; pass < 4; pass++)
			for (View v : all) {
				// Views other than text views are matched by their content description.
				String shown = v instanceof TextView ? ((TextView) v).getText().toString()
						: v.getContentDescription() != null ? v.getContentDescription().toString() : "";
				if (pass > 0)
					shown = shown.trim();
				if (!shown.isEmpty() && (pass < 2 ? shown.equals(text)
						: pass == 2 ? shown.equalsIgnoreCase(text) : shown.toLowerCase().contains(text.toLowerCase())))
					return v;
			}
		throw new IllegalArgumentException("no view shows \"" + text + "\""
				+ (roots().size() > 1 ? " in the window in front (back closes it)" : ""));
	}

	static String idName(View v) {
		// A view with no id, or id 0, has no name.
		if (v.getId() == View.NO_ID || v.getId() == 0)
			return null;
		try {
			// A generated id with no resource entry also gives null.
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return null;
		}
	}

	static String name(View v) {
		String id = idName(v);
		return id != null ? id : v.getClass().getSimpleName();
	}

	static String quote(CharSequence s) {
		String t = s.toString().replace("\n", "\\n");
		// Line breaks show as \n, and text over 160 characters is cut, so each view stays on one
		// line.
		return "\"" + (t.length() > 160 ? t.substring(0, 160) + "..." : t) + "\"";
	}

	/** One line for a view worth showing, or null. */
	static String line(View v) {
		String id = idName(v);
		StringBuilder b = new StringBuilder();
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// A text view shows its text, or its hint when the text is empty.
			if (t.getText().length() > 0)
				b.append(' ').append(quote(t.getText()));
			else if (t.getHint() != null && t.getHint().length() > 0)
				b.append(" hint ").append(quote(t.getHint()));
		} else if (v instanceof ImageView) {
			if (v.getContentDescription() != null)
				b.append(' ').append(quote(v.getContentDescription()));
			b.append(image((ImageView) v));
		}
		// A view with no id and nothing to show gets no line, though its children are still
		// dumped.
		if (id == null && b.length() == 0)
			return null;
		// Containers show only when they take taps or hold rows or pages.
		if (v instanceof ViewGroup && !v.hasOnClickListeners() && !(v instanceof AdapterView)
				&& !(v instanceof RecyclerView) && !(v instanceof ViewPager) && !(v instanceof Checkable))
			return null;
		if (v instanceof Checkable)
			b.append(((Checkable) v).isChecked() ? " [checked]" : " [unchecked]");
		if (!v.isEnabled())
			b.append(" [disabled]");
		if (v.getAnimation() != null && v.getAnimation().hasStarted() && !v.getAnimation().hasEnded())
			b.append(" [animating]");
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null)
			b.append(" (").append(((AdapterView<?>) v).getAdapter().getCount()).append(" rows)");
		if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null)
			b.append(" (").append(((RecyclerView) v).getAdapter().getItemCount()).append(" rows)");
		if (v instanceof ViewPager)
			b.append(" page ").append(((ViewPager) v).getCurrentItem());
		// Anonymous classes have an empty simple name, so their superclass's name is shown.
		String type = v.getClass().getSimpleName().isEmpty() ? v.getClass().getSuperclass().getSimpleName()
				: v.getClass().getSimpleName();
		return (id != null ? id + " " : "") + type + b;
	}

	/** What an image shows: its drawable resource, or a bitmap's size. */
	static String image(ImageView v) {
		// mResource and mBackgroundResource hold the resource ids last set as the image and the
		// background; 0 means none was set that way.
		int res = ReflectionHelpers.getField(v, "mResource");
		if (res == 0)
			res = ReflectionHelpers.getField(v, "mBackgroundResource");
		try {
			if (res != 0)
				return " @" + v.getResources().getResourceEntryName(res);
		} catch (Exception e) {
			// not a named resource
		}
		// A bitmap's size is shown only when no content description identifies the image.
		if (v.getContentDescription() == null && v.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
				&& ((android.graphics.drawable.BitmapDrawable) v.getDrawable()).getBitmap() != null) {
			Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) v.getDrawable()).getBitmap();
			return " bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight();
		}
		return "";
	}

	static void dump(View v, String indent, StringBuilder out) {
		if (!onScreen(v))
			return;
		String line = line(v);
		// Children are indented one step deeper only under a printed line, so skipped containers
		// add no depth.
		String inner = indent;
		if (line != null) {
			out.append(indent).append(line).append('\n');
			inner = indent + "  ";
		}
		if (!(v instanceof ViewGroup))
			return;
		ViewGroup g = (ViewGroup) v;
		for (int i = 0; i < g.getChildCount(); i++) {
			View c = g.getChildAt(i);
			// Children with an adapter position print under a "row N:" heading; children with no
			// position print at the same depth.
			int row = g instanceof AdapterView ? ((AdapterView<?>) g).getPositionForView(c)
					: g instanceof RecyclerView ? ((RecyclerView) g).getChildAdapterPosition(c) : -1;
			if (row >= 0 && onScreen(c)) {
				out.append(inner).append("row ").append(row).append(":\n");
				dump(c, inner + "  ", out);
			} else {
				dump(c, inner, out);
			}
		}
	}

	StatusBarNotification[] notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getActiveNotifications();
	}

	void printScreen() {
		StringBuilder out = new StringBuilder();
		// Copied before printing, because background threads may add to news meanwhile.
		for (String n : new ArrayList<String>(news))
			out.append(n).append('\n');
		news.clear();
		// An empty stack means the app was closed by back or finish.
		if (stack.isEmpty()) {
			out.append("== no activity: the app is closed ==\n");
		} else {
			Activity a = top().activity;
			out.append("== ").append(a.getClass().getSimpleName()).append(" ==\n");
			Dialog dialog = dialog();
			if (dialog != null) {
				CharSequence title = shadowOf(dialog).getTitle();
				out.append("dialog ").append(dialog.getClass().getSimpleName())
						.append(title != null && title.length() > 0 ? " " + quote(title) : "").append(":\n");
				dump(dialog.getWindow().getDecorView(), "  ", out);
				out.append("behind it:\n");
			}
			if (popup() != null) {
				out.append("popup:\n");
				dump(popup().getContentView().getRootView(), "  ", out);
				out.append("behind it:\n");
			}
			dump(a.getWindow().getDecorView(), "  ", out);
		}
		List<Toast> toasts = shadowOf(app).getShownToasts();
		// The last toast already printed is repeated only when there are no new ones. With 3 seen
		// and 3 shown, toast 2 prints as last; with 5 shown, toasts 3 and 4 print as new.
		for (int i = Math.max(0, Math.min(toastsSeen, toasts.size() - 1)); i < toasts.size(); i++)
			out.append(i < toastsSeen ? "last toast: " : "toast: ").append(toastText(toasts.get(i))).append('\n');
		toastsSeen = toasts.size();
		StatusBarNotification[] posted = notifications();
		for (int i = 0; i < posted.length; i++) {
			// Numbered as tapNotification expects them.
			Bundle extras = posted[i].getNotification().extras;
			out.append("notification ").append(i).append(": ")
					.append(quote(String.valueOf(extras.getCharSequence(Notification.EXTRA_TITLE)))).append(' ')
					.append(quote(String.valueOf(extras.getCharSequence(Notification.EXTRA_TEXT)))).append('\n');
		}
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(
				(AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			// Wall-clock alarms print a time; elapsed-time alarms print the seconds left.
			boolean wall = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
			out.append("alarm set for ")
					.append(wall ? time.format(new Date(alarm.triggerAtTime))
							: "in " + (alarm.triggerAtTime - SystemClock.elapsedRealtime()) / 1000 + " s")
					.append(": ").append(describe(alarm.operation)).append('\n');
		}
		for (int i = 0; i < pending.size(); i++) {
			Pending p = pending.get(i);
			out.append("waits for an answer: ").append(describe(p.intent)).append(" (from ")
					.append(p.caller.activity.getClass().getSimpleName()).append(")\n");
		}
		// The clock includes every wait so far.
		out.append("clock ").append(time.format(new Date(wallClock()))).append('\n');
		mails(out);
		System.out.print(out);
		System.out.flush();
	}

	static String toastText(Toast toast) {
		// A plain text toast has no view, so its text is read from the toast's Robolectric shadow.
		if (toast.getView() == null)
			return quote(String.valueOf(ReflectionHelpers.<Object>getField(Shadow.extract(toast), "text")));
		List<View> all = new ArrayList<View>();
		collectAll(toast.getView(), all);
		StringBuilder b = new StringBuilder();
		for (View v : all)
			if (v instanceof TextView && ((TextView) v).getText().length() > 0)
				b.append(b.length() > 0 ? " " : "").append(((TextView) v).getText());
		return quote(b);
	}

	static void collectAll(View v, List<View> out) {
		out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collectAll(((ViewGroup) v).getChildAt(i), out);
	}

	void mails(StringBuilder out) {
		// Every mail received during the run is listed on each screen, numbered from 0.
		MimeMessage[] messages = mail.getReceivedMessages();
		for (int i = 0; i < messages.length; i++) {
			try {
				MimeMessage m = messages[i];
				StringBuilder to = new StringBuilder();
				for (Address a : m.getAllRecipients())
					to.append(to.length() > 0 ? ", " : "").append(a);
				List<String> attachments = new ArrayList<String>();
				StringBuilder body = new StringBuilder();
				parts(m, body, attachments);
				out.append("mail ").append(i).append(": from ").append(m.getFrom()[0]).append(" to ").append(to)
						.append(" subject ").append(quote(String.valueOf(m.getSubject()))).append(" body ")
						.append(quote(body.toString().trim())).append(" attachments ").append(attachments)
						.append('\n');
			} catch (Exception e) {
				out.append("mail ").append(i).append(": unreadable: ").append(e).append('\n');
			}
		}
	}

	static void parts(Part part, StringBuilder body, List<String> attachments) throws Exception {
		// A part with a file name or an attachment disposition is listed by name; multiparts are
		// walked, and only text parts join the body.
		if (part.getFileName() != null || Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition())) {
			attachments.add(part.getFileName());
		} else if (part.getContent() instanceof Multipart) {
			Multipart multipart = (Multipart) part.getContent();
			for (int i = 0; i < multipart.getCount(); i++)
				parts(multipart.getBodyPart(i), body, attachments);
		} else if (part.isMimeType("text/*")) {
			body.append(part.getContent()).append('\n');
		}
	}

	static String describe(PendingIntent operation) {
		// Alarms set with a listener instead of a PendingIntent have no operation.
		if (operation == null)
			return "(a listener)";
		Intent intent = shadowOf(operation).getSavedIntent();
		return intent == null ? operation.toString() : describe(intent);
	}

	static String describe(Intent intent) {
		StringBuilder b = new StringBuilder();
		// A chooser is shown as the intent it wraps.
		if (Intent.ACTION_CHOOSER.equals(intent.getAction()) && intent.getParcelableExtra(Intent.EXTRA_INTENT) != null)
			return "chooser for " + describe((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT));
		if (intent.getAction() != null)
			b.append(intent.getAction());
		if (intent.getComponent() != null)
			b.append(b.length() > 0 ? " " : "").append(intent.getComponent().flattenToShortString());
		if (intent.getType() != null)
			b.append(" type=").append(intent.getType());
		if (intent.getData() != null)
			b.append(" data=").append(intent.getData());
		Bundle extras = intent.getExtras();
		if (extras != null)
			for (String key : extras.keySet()) {
				Object value = extras.get(key);
				if (value == null)
					continue;
				if (value instanceof Object[])
					value = java.util.Arrays.toString((Object[]) value);
				// EXTRA_OUTPUT is shown as output, and arrays are spelled out.
				b.append(' ').append(key.equals(MediaStore.EXTRA_OUTPUT) ? "output" : key).append('=').append(value);
			}
		return b.toString();
	}

	static String describe(Throwable e) {
		Throwable root = e;
		// The innermost cause is shown; the check stops at a cause that is the throwable itself.
		while (root.getCause() != null && root.getCause() != root)
			root = root.getCause();
		StringBuilder b = new StringBuilder(root.toString());
		int shown = 0;
		for (StackTraceElement f : root.getStackTrace()) {
			String c = f.getClassName();
			// Frames stop at the host's own code, which lies below the app's.
			if (c.startsWith("noteplus.start."))
				break;
			// At most six frames outside the JDK, Robolectric and JUnit are printed.
			if (!c.matches("(java|jdk|sun|org\\.robolectric|org\\.junit)\\..*") && shown++ < 6)
				b.append("\n    at ").append(f);
		}
		return b.toString();
	}
}
