/*
 * Activity that only runs the default creation and sets no content view.
 */
package com.belnenex.note.plus;

import android.app.Activity;
import android.os.Bundle;

public class AuthPermissionActivity extends Activity{
       @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
}
