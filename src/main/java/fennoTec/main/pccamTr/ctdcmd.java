/*
 * Preference screen whose entries all come from the ctd_command XML resource, loaded when the
 * activity is created.
 */
package fennoTec.main.pccamTr;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class ctdcmd extends PreferenceActivity   {
	
	  @Override
	    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.ctd_command);
         
}}
