/*
 * Builds one list row per contact for the main screen, showing the contact's photo and name with
 * two buttons. The save button reads that contact's messages through the hosting activity and
 * writes them to storage, then reports the count in a toast. The display button asks the activity
 * to open that contact's message list. Both buttons call methods of SMSKeeper, so the adapter must
 * be created with that activity as its context.
 */
package marco.apps.smskeeper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class ContactsArrayAdapter extends ArrayAdapter<Contact> {
	  private final SMSKeeper context;
	  private final Contact[] contacts;
	
	  public ContactsArrayAdapter(Context context, Contact[] contacts) {
	    super(context, R.layout.activity_sms_reader, contacts);
	    // The cast fails unless the context passed in is the SMSKeeper activity.
	    this.context = (SMSKeeper) context;
	    this.contacts = contacts;
	  }

	  @Override 
	  public View getView(int position, View convertView, ViewGroup parent) {
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // A fresh row is inflated for every position; convertView is not reused.
	    View rowView= inflater.inflate(R.layout.activity_sms_reader, parent, false);
	    ImageView img = rowView.findViewById(R.id.img);
	    TextView textView = rowView.findViewById(R.id.contact);
	    Button save = rowView.findViewById(R.id.save_button);
	    Button display = rowView.findViewById(R.id.display_button);
	    // Final so the two click listeners below capture this row's contact.
	    final Contact current = contacts[position];
	    img.setImageBitmap(current.photo);
	    img.setScaleType(ImageView.ScaleType.CENTER);
	    save.setOnClickListener(new View.OnClickListener() {
	    	  @Override
		    public void onClick(View v){
	    		// Messages are read by address with dashes removed here, while the list screen also
	    		// matches the number with or without a leading plus.
	    		int tot = context.saveOnDisk(current.name, current.number, context.getSMS(current.number));
	    		// The count covers only newly written files, so saving the same contact a second
	    		// time reports that none were saved.
	    		if(tot > 0) Toast.makeText(context, tot + " messages of contact " + current.name + " were saved", Toast.LENGTH_SHORT).show();
	    		else Toast.makeText(context, "No messages of contact " + current.name + " were saved", Toast.LENGTH_SHORT).show();
	    	  }
	    });
	    
	    display.setOnClickListener(new View.OnClickListener() {
	    	  @Override
		    public void onClick(View v){
	    		context.displaySMS(current.name, current.number);
	    	  }
	    });

	    textView.setText(contacts[position].name);
	    return rowView;
	  }
	}
