/*
 * Renders each message of the SMSList screen as one text row and colours it by message type. The
 * context must be the SMSList activity, since the constructor casts it.
 */
package marco.apps.smskeeper;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

class SMSArrayAdapter extends ArrayAdapter<SMS> {
	  private final SMSList context;
	  private final SMS[] sms;
	
	  public SMSArrayAdapter(Context context, SMS[] sms) {
	    super(context, R.layout.sms_list_layout, sms);
	    this.context = (SMSList) context;
	    this.sms = sms;
	  }

	  @Override 
	  public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View rowView= inflater.inflate(R.layout.sms_list_layout, parent, false);
	    TextView textView = rowView.findViewById(R.id.sms);
	    textView.setText(sms[position].toString());
	    // Type 1 rows get white text on selector1, and every other type gets black text on
	    // selector2. This is the same type-1 split that saveOnDisk uses to label files From or To.
	    if(sms[position].type == 1){
	    	textView.setTextColor(Color.WHITE);
	    	textView.setBackgroundResource(R.drawable.selector1);
	    }else{
	    	textView.setTextColor(Color.BLACK);
	    	textView.setBackgroundResource(R.drawable.selector2);
	    }
	    return rowView;
	  }
	}
