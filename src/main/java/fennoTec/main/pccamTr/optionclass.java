/*
 * Preference screen built entirely from the option XML resource when the activity is created.
 */
package fennoTec.main.pccamTr;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class optionclass extends  PreferenceActivity {

	  @Override
	    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      addPreferencesFromResource(R.xml.option);
    }
}
