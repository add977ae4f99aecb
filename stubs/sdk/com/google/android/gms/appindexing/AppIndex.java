// Stand-in for Google Play services app indexing's AppIndex (not served by any registry); indexes nothing.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public class AppIndex {

	public static final Object API = new Object();
	public static final AppIndex AppIndexApi = new AppIndex();

	public void start(GoogleApiClient client, Action action) {
	}

	public void end(GoogleApiClient client, Action action) {
	}
}
