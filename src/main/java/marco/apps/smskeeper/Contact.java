/*
 * Value holder for one contact: display name, phone number and an optional photo.
 */
package marco.apps.smskeeper;

import android.graphics.Bitmap;

class Contact {
	
    Contact(String fullname, String number, Bitmap image) {
        this.name = fullname;
        this.number = number;
        // A null image stays null; any other is scaled to 40x40 pixels without filtering.
        if (image != null)
        	this.photo = Bitmap.createScaledBitmap(image, 40, 40, false);
        else
        	this.photo = image;
    }
    
    public String toString(){
    	  return name;
    }

    String name;
    String number;
    Bitmap photo;
    
    
    
}
