/*
 * The About screen: the app's name, what it does, and a "Send Feedback" button.
 */
package com.ellevik.whois;

import android.app.Activity;
import android.os.Bundle;

import unnamed.FeedbackClickListener;

public class About extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		findViewById(R.id.send_feedback).setOnClickListener(new FeedbackClickListener(this));
	}
}
