/*
 * Stand-in for the Android Bootstrap library's BootstrapButton. Here it is a plain Button. There is
 * no icon font, so setLeftIcon shows the icon's word as the hint ("fa-reply" shows "reply"), so a
 * button with empty text still shows a word.
 */
package com.beardedhen.androidbootstrap;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class BootstrapButton extends Button {
  public BootstrapButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setLeftIcon(String icon) {
    String word = icon;
    if (word != null && word.startsWith("fa-"))
      word = word.substring(3);
    setHint(word);
  }
}
