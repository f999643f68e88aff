/*
 * Launches WhoisActivity on Robolectric with native graphics, walks its view tree from the decor
 * view down and prints one line per view, then draws the root into a bitmap and writes it as PNG.
 * The single test does all of this in order: launch, print, draw, save.
 */
package com.ellevik.whois;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: launches WhoisActivity on Robolectric, prints what its screen holds
 * and saves a picture of it to target/screen.png. Not part of the test run (no Test in its name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowScreen {

    @Test
    public void show() throws Exception {
        Screen screen = Screen.launch();
        View root = screen.activity.getWindow().getDecorView();
        print(root, "");
        // setup() has already laid out the decor view, so its width and height are nonzero here.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must exist for the
        // file to open.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: target/screen.png");
    }

    private static void print(View view, String indent) {
        // Views without an id print no id; the others print their resource entry name after '#'.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = "";
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // The hint is printed only when set, so views without one stay on a short line.
            text = " text=\"" + textView.getText() + "\"" + (textView.getHint() == null ? "" : " hint=\"" + textView.getHint() + "\"");
        }
        String shown = view.getVisibility() == View.VISIBLE ? "" : " (hidden)";
        System.out.println(indent + view.getClass().getSimpleName() + id + text + shown);
        // Children are printed depth-first, each level indented two more spaces than its parent.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
