/*
 * Main screen. It scans the address of every stored text message, keeps those that match a phone
 * contact, and lists the matches sorted by name. Each row can save that address's messages as text
 * files under SavedSMS on external storage, one file per message. It can also open SMSList for
 * that contact through intent extras. Addresses are compared with dashes removed, and that
 * dash-free number is what flows from contact lookup to saving and display.
 */
package marco.apps.smskeeper;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SMSKeeper extends ListActivity {

	public static final String DISPLAY_NAME_EXTRA = "displayName";
	public static final String NUMBER_EXTRA = "number";
	
	  /**
	   * Resolves the lookup key to a contact URI and decodes the contact's photo. It falls back to
	   * the bundled placeholder drawable when there is no photo stream, and it closes the stream
	   * even if decoding throws.
	   */
	  public Bitmap getBitmap(String key) {
		  Uri res = ContactsContract.Contacts.lookupContact(getContentResolver(),
	              Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, key));
		  InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), res);
		  if(is != null)
			  try {
				  return BitmapFactory.decodeStream(is);
			  } finally {
				  try { is.close(); } catch (IOException e) { e.printStackTrace(); }
			  }
		  else
			  return BitmapFactory.decodeResource(getResources(), R.drawable.ic_contact_picture);

	  }
	  
	  private ArrayList<Contact> getContacts(){
		  ArrayList<Contact> result = new ArrayList<Contact>();
	      // Sorting by raw address keeps identical addresses next to each other, so comparing with
	      // the previous dash-free address skips repeated contact lookups for the same number.
	      Cursor messages = getContentResolver().query(Uri.parse("content://sms/"),
	              new String[]{"address"}, null, null, "address ASC");
	     
	     String address = "";
		 int address_index = messages.getColumnIndex("address");
	     while (messages.moveToNext()){
	         if(!messages.getString(address_index).replace("-", "").equals(address)){
	        	 address = messages.getString(address_index).replace("-", "");
	        	 
	        	 // Match the phone entry either loosely (number without its first three characters, or a short number whole) or exactly
	        	 Cursor contacts = managedQuery(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
	        		        new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.LOOKUP_KEY},
	        		        ContactsContract.CommonDataKinds.Phone.DATA + " LIKE ? OR "
							+ ContactsContract.CommonDataKinds.Phone.DATA + " =?",
		        		        new String[] {"%" + (address.length() > 3 ? address.substring(3) : address) + "%", address},
		        		        null);
	        	 // For address +15551234 the loose pattern is %551234%. An address of three
	        	 // characters or fewer is matched whole.
	        	 int name_index = contacts.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
	        	 int key_index = contacts.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
	        	 // Only the first matching phone row is used, and addresses with no match are left
	        	 // out of the list. This cursor comes from managedQuery, so the activity manages
	        	 // it.
	        	 if(contacts.moveToFirst()){
	        		 // The stored number is the dash-free message address, not the contact's own
	        		 // number, so later queries by address match it.
	        		 result.add(new Contact(contacts.getString(name_index), address, this.getBitmap(contacts.getString(key_index))));
	        	 }
	        	
	         }
		 }
	     messages.close();

	     return result;
		  
	  }
	  
	  
		  
	  /**
	   * Returns the messages whose address equals number once dashes are stripped, in provider
	   * order. Ids are not read, so each SMS gets -1.
	   */
	  public ArrayList<SMS> getSMS(String number) {
		  ArrayList<SMS> saved = new ArrayList<SMS>();
	      Cursor messages = getContentResolver().query(Uri.parse("content://sms/"),
	              new String[]{"date", "type" ,"body"}, "replace(address, '-', '')=?", new String[]{number}, null);
	      int date_index = messages.getColumnIndex("date");
	      int body_index = messages.getColumnIndex("body");
		  int type_index = messages.getColumnIndex("type");
	      while (messages.moveToNext()){
	          saved.add(new SMS(-1, messages.getInt(type_index), messages.getString(date_index), messages.getString(body_index)));
	    	  
	      }
	      messages.close();
	      return saved;
 
	  }
	  
	  /**
	   * Writes each message body to SavedSMS/(name+number)/(date digits)(From or To).txt and
	   * returns how many new files were written. An existing file is left untouched and not
	   * counted, so two messages with the same second and direction keep only the first. If either
	   * directory cannot be created, nothing is written and 0 is returned. An IOException on one
	   * message is printed and the loop goes on.
	   */
	  public int saveOnDisk(String name, String number, ArrayList<SMS> sms ){
		  File root = new File(Environment.getExternalStorageDirectory().getPath() + "/SavedSMS");
		  String type;
		  File file;
		  String fileName;
		  int saved = 0;
		  if(root.exists() || root.mkdir()){
			  File dir = new File(root, name + number);
			  if(dir.exists() || dir.mkdir()){
				  for(SMS s: sms){
					  if(s.type == 1) type = "From";
					  else type = "To";
					  // Stripping spaces, slashes and colons leaves only the date's digits.
					  // Because %k space-pads the hour, hours below 10 leave a single digit.
					  fileName = s.date.replace(" ", "").replace("/", "").replace(":", "") + type + ".txt";
					  FileOutputStream out;
					  try {
						file = new File(dir, fileName);
						if(!file.exists()){
							out = new FileOutputStream(file);
							try {
								// The body is encoded with the platform default charset.
								out.write(s.body.getBytes());
							} finally {
								out.close();
							}
							saved++;
						}
					  } catch (IOException e) {
						e.printStackTrace();
					  }
					  
				  }
			  }
		  }
		  return saved;
	  }
	  
	  /**
	   * Passes name and number under the keys that SMSList.onCreate reads back.
	   */
	  public void displaySMS(String name, String number){
		  Intent i = new Intent(this, SMSList.class);
		  i.putExtra(DISPLAY_NAME_EXTRA, name);
		  i.putExtra(NUMBER_EXTRA, number);
		  startActivity(i);
	  }
	  
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        ArrayList<Contact> contacts = this.getContacts();
		  	// Names are compared ignoring case before the list is copied into the adapter's array.
		  	Collections.sort(contacts, new Comparator<Contact>() {
		  	    public int compare(Contact c1, Contact c2) {
		  	        return c1.name.compareToIgnoreCase(c2.name);
		  	    }
		  	});
       	 	setListAdapter(new ContactsArrayAdapter(this, contacts.toArray(new Contact[contacts.size()])));
	    }
	    
	    @Override
	    protected void onListItemClick(ListView l, View v, int position, long id) {
		    Toast.makeText(this, "aa", Toast.LENGTH_LONG).show();
	    }


}
