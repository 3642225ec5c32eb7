/*
 * One message: id, type, body, and its millisecond timestamp formatted as local date and time.
 */
package marco.apps.smskeeper;

import android.text.format.Time;

class SMS {
	
    SMS(String date, String body) {
        this(-1, 1, date, body);
    }
    
    SMS(int id, int type, String date, String body) {
    	Time t = new Time(Time.getCurrentTimezone());
    	// The date string must parse as a long, or construction throws.
    	t.set(Long.parseLong(date));
        this.id = id;
    	this.type = type;
        // %k gives a space-padded hour, which saveOnDisk strips when building file names.
        this.date = t.format("%Y/%m/%d %k:%M:%S");
    	this.body = body;
    }
    
    public String toString(){
    	  return "[" + date + "] " +body;
    }

    int id;
    int type;
    String date;
    String body;
    
}
