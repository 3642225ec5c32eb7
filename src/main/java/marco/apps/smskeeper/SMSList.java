/*
 * Shows all messages exchanged with one number, newest first, and deletes a message after the user
 * confirms. onCreate reads the name and number extras set by SMSKeeper.displaySMS, loads the
 * messages and fills the list. The number is kept in a field so that a deletion can reload the
 * list. The sms field and the adapter's array share positions, and onListItemClick relies on this
 * to find the tapped message.
 */
package marco.apps.smskeeper;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

public class SMSList extends ListActivity {
	
	private ArrayList<SMS> sms;
	private String name;
	private String number;
	
	  public ArrayList<SMS> getSMS(String number) {
		  ArrayList<SMS> saved = new ArrayList<SMS>();
		  // Also match the number written with or without the leading "+", and with or without dashes
		  String alternateNumber;
		  // For example, +15551234 also matches 15551234, and 15551234 also matches +15551234.
		  if(number.startsWith("+")) alternateNumber = number.substring(1);
		  else alternateNumber = "+" + number;
	      Cursor messages = getContentResolver().query(Uri.parse("content://sms/"),
	              new String[]{"_id", "type" ,"date", "body"}, "replace(address, '-', '')=? OR replace(address, '-', '')=? ", new String[]{number, alternateNumber}, "date DESC");
	      int date_index = messages.getColumnIndex("date");
	      int body_index = messages.getColumnIndex("body");
	      // The provider _id is kept because deletion addresses the message by it.
	      int id_index = messages.getColumnIndex("_id");
		  int type_index = messages.getColumnIndex("type");
	      while (messages.moveToNext()){
	          saved.add(new SMS(messages.getInt(id_index), messages.getInt(type_index), messages.getString(date_index), messages.getString(body_index)));	    	  
	      }
	      messages.close();
	      return saved;
 
	  }
	  
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      Intent intent = getIntent();
	      name = intent.getStringExtra(SMSKeeper.DISPLAY_NAME_EXTRA);
	      // The title uses the name as passed, before its spaces are removed below.
	      this.setTitle("SMS from " + name);
	      number = intent.getStringExtra(SMSKeeper.NUMBER_EXTRA);
	      name = name.replace(" ", "");
	      sms = this.getSMS(number);
	      setListAdapter(new SMSArrayAdapter(this, sms.toArray(new SMS[sms.size()])));
	  }
	    
	  @Override
	  protected void onListItemClick(ListView l, View v, int position, long id) {
		
		final SMS s = sms.get(position);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Delete this message?")
		       .setCancelable(false)
		       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
						// Deletes the message by its stored provider id, then requeries and
						// rebuilds the adapter so list positions stay aligned with the sms field.
						getContentResolver().delete(Uri.parse("content://sms/" + s.id), null, null);
						sms = getSMS(number);
						setListAdapter(new SMSArrayAdapter(SMSList.this, sms.toArray(new SMS[sms.size()])));
		           }
		       });
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	  }

}
