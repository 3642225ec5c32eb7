package marco.apps.smskeeper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SMSKeeperTest {

	// 2025/12/16 9:00, 10:00 and 11:00 UTC
	private static final long NINE = 1765875600000L, TEN = NINE + 3600000, ELEVEN = TEN + 3600000;

	/**
	 * JUnit makes a new folder before each test and deletes it after, so files saved by one test
	 * never reach the next.
	 */
	@Rule
	public TemporaryFolder sdcard = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		// The expected times in the assertions are UTC, so the default zone is fixed; otherwise
		// they would shift by the machine's offset.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		ShadowEnvironment.setExternalStorageDirectory(sdcard.getRoot().toPath());
		// The app reaches these providers through the authorities sms and com.android.contacts,
		// just as it would reach the phone's own.
		Robolectric.setupContentProvider(SmsProvider.class, "sms");
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		// Bob's number has a space and his messages' address has a dash, yet the tests expect them
		// matched. Bob has no photo, so his row shows the picture the app draws instead.
		contact("Bob", "555 0002", null);
		contact("anna", "+15550001", Files.readAllBytes(Paths.get("stubs/photo.png")));
		// Type 1 messages are saved as From files and type 2 as To files.
		sms("555-0002", NINE, 1, "dashed");
		sms("555-0002", TEN, 1, "dashed again");
		sms("5550999", TEN, 1, "nobody");
		sms("+15550001", TEN, 1, "hello");
		sms("+15550001", ELEVEN, 2, "bye");
	}

	/**
	 * pairs alternate key and value, so an odd count throws at pairs[i + 1]; a null value, such as
	 * Bob's photo, is stored as null.
	 */
	private static void insert(String uri, Object... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) values.putObject((String) pairs[i], pairs[i + 1]);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse(uri), values);
	}

	private static void contact(String name, String number, byte[] photo) {
		insert("content://com.android.contacts/contacts", "display_name", name, "data1", number, "data15", photo);
	}

	private static void sms(String address, long date, int type, String body) {
		insert("content://sms/", "address", address, "date", date, "type", type, "body", body);
	}

	/**
	 * Only rows laid out as children of the list are read, so rows scrolled out of view would be
	 * missing.
	 */
	private static String[] rows(ListActivity activity, int id) {
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = activity.getListView();
		String[] texts = new String[list.getChildCount()];
		for (int i = 0; i < texts.length; i++) texts[i] = ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
		return texts;
	}

	/**
	 * The point 20, 20 is the middle of the 40-pixel-wide picture.
	 */
	private static int centre(ListActivity activity, int row) {
		ImageView img = activity.getListView().getChildAt(row).findViewById(R.id.img);
		Bitmap b = ((BitmapDrawable) img.getDrawable()).getBitmap();
		assertEquals(40, b.getWidth());
		return b.getPixel(20, 20);
	}

	private static void click(ListActivity activity, int row, int id) {
		activity.getListView().getChildAt(row).findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * setup takes SMSList through create, start and resume with the intent SMSKeeper started, so
	 * its title and rows follow the clicked row's contact.
	 */
	private SMSList display(int row) {
		SMSKeeper keeper = Robolectric.setupActivity(SMSKeeper.class);
		click(keeper, row, R.id.display_button);
		return Robolectric.buildActivity(SMSList.class, shadowOf(keeper).getNextStartedActivity()).setup().get();
	}

	private static int count(String address) {
		return RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse("content://sms/"), null, "address=?", new String[]{address}, null).getCount();
	}

	@Test
	public void contactsScreenListsMatchedAddressesOnceByNameWithPictures() {
		sms("12", NINE, 1, "short");
		sms("123", NINE, 1, "short");
		SMSKeeper keeper = Robolectric.setupActivity(SMSKeeper.class);
		// anna sorting before Bob shows that case is ignored; by character code, B comes before a.
		assertArrayEquals(new String[]{"anna", "Bob"}, rows(keeper, R.id.contact));
		assertEquals(0xFFE67E22, centre(keeper, 0));
		assertEquals(0xFF9E9E9E, centre(keeper, 1));
	}

	@Test
	public void saveWritesEachMessageOnceAndCountsIt() throws Exception {
		SMSKeeper keeper = Robolectric.setupActivity(SMSKeeper.class);
		// Row 0 is anna. Each file is named by the message time plus From or To, inside a folder
		// named from the contact's name and number.
		click(keeper, 0, R.id.save_button);
		assertEquals("2 messages of contact anna were saved", ShadowToast.getTextOfLatestToast());
		File dir = new File(sdcard.getRoot(), "SavedSMS/anna+15550001");
		assertEquals("hello", new String(Files.readAllBytes(new File(dir, "20251216100000From.txt").toPath())));
		assertEquals("bye", new String(Files.readAllBytes(new File(dir, "20251216110000To.txt").toPath())));
		click(keeper, 0, R.id.save_button);
		assertEquals("No messages of contact anna were saved", ShadowToast.getTextOfLatestToast());
		click(keeper, 1, R.id.save_button);
		assertEquals("2 messages of contact Bob were saved", ShadowToast.getTextOfLatestToast());
		// Bob's folder is Bob5550002: neither the space in his number nor the dash in his
		// messages' address survives.
		assertEquals("dashed again", new String(Files.readAllBytes(new File(sdcard.getRoot(), "SavedSMS/Bob5550002/20251216100000From.txt").toPath())));
	}

	@Test
	public void displayListsNewestFirstWithOrWithoutPlus() {
		// A sent message at NINE to the number without the plus still lists under anna, and it
		// comes last because rows run newest first.
		sms("15550001", NINE, 2, "no plus");
		SMSList list = display(0);
		assertEquals("SMS from anna", list.getTitle());
		// Hours below ten are padded with a space, not a zero.
		assertArrayEquals(new String[]{"[2025/12/16 11:00:00] bye", "[2025/12/16 10:00:00] hello", "[2025/12/16  9:00:00] no plus"}, rows(list, R.id.sms));
		// The sent message bye has black text and the received hello has white text.
		assertEquals(Color.BLACK, ((TextView) list.getListView().getChildAt(0)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) list.getListView().getChildAt(1)).getCurrentTextColor());
		assertArrayEquals(new String[]{"[2025/12/16 10:00:00] dashed again", "[2025/12/16  9:00:00] dashed"}, rows(display(2), R.id.sms));
	}

	@Test
	public void deleteRemovesTheMessageOnlyOnYes() {
		SMSList list = display(0);
		// No comes first and must leave the messages alone; Yes then removes row 0, the newest
		// message bye, leaving hello.
		for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
			list.getListView().performItemClick(list.getListView().getChildAt(0), 0, 0);
			ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, count("+15550001"));
		assertArrayEquals(new String[]{"[2025/12/16 10:00:00] hello"}, rows(list, R.id.sms));
	}

	@Test
	public void tappingAContactRowShowsItsToast() {
		SMSKeeper keeper = Robolectric.setupActivity(SMSKeeper.class);
		keeper.getListView().performItemClick(keeper.getListView().getChildAt(1), 1, 1);
		assertEquals("aa", ShadowToast.getTextOfLatestToast());
	}
}
