/*
 * Stand-in for the Android Bootstrap library's BootstrapEditText. Here it is a plain EditText with
 * no extra styling.
 */
package com.beardedhen.androidbootstrap;

import android.content.Context;
import android.widget.EditText;

public class BootstrapEditText extends EditText {
  public BootstrapEditText(Context context) {
    super(context);
  }
}
