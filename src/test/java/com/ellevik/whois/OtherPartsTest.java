/*
 * Checks the app's smaller parts apart from the main screen, each with the resources it needs, on
 * a Robolectric application context: a progress button that saves and restores its state,
 * thumbnail styles and their drawables, a typeface cache and a natural-order comparator. The tests
 * share only the context field and can run in any order.
 */
package com.ellevik.whois;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.ellevik.droid.framework.view.ProgressButton;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.NaturalOrderComparator;
import unnamed.ThumbnailStyle;
import unnamed.TypefaceCache;

/** Job 27: the other parts, each with its resources. */
@RunWith(RobolectricTestRunner.class)
public class OtherPartsTest {
    /**
     * One application context serves every test; none of them keeps state in it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void progressButtonProgressSurvivesAParcel() {
        ProgressButton button = new ProgressButton(context, Robolectric.buildAttributeSet().build());
        button.setProgress(42);
        // The saved state is written to a Parcel and read back through CREATOR, as Android does
        // when an activity is recreated.
        Parcel parcel = Parcel.obtain();
        try {
            button.onSaveInstanceState().writeToParcel(parcel, 0);
            // Rewinds the parcel so the read starts at the first byte written.
            parcel.setDataPosition(0);
            Parcelable state = (Parcelable) ProgressButton.SavedState.CREATOR.createFromParcel(parcel);

            ProgressButton rebuilt = new ProgressButton(context, Robolectric.buildAttributeSet().build());
            rebuilt.onRestoreInstanceState(state);
            assertEquals(42, rebuilt.getProgress());
        } finally {
            // Recycled in finally so the parcel goes back to the pool even when an assertion
            // fails.
            parcel.recycle();
        }
    }

    @Test
    public void thumbnailStylesResolveToTheirDrawables() {
        // Each style in the enum must resolve to a container and a placeholder drawable of nonzero
        // width; a missing resource would fail getDrawable here.
        for (ThumbnailStyle style : ThumbnailStyle.values()) {
            Drawable container = context.getDrawable(ThumbnailStyle.getContainerResource(style));
            Drawable placeholder = context.getDrawable(ThumbnailStyle.getPlaceholderResource(style));
            assertTrue(container.getIntrinsicWidth() > 0);
            assertTrue(placeholder.getIntrinsicWidth() > 0);
        }
        assertEquals("bthumbnail_container_rounded", context.getResources().getResourceEntryName(
                ThumbnailStyle.getContainerResource(ThumbnailStyle.ROUNDED)));
        assertEquals("bthumbnail_container_square", context.getResources().getResourceEntryName(
                ThumbnailStyle.getContainerResource(ThumbnailStyle.SQUARE)));
    }

    @Test
    public void typefaceCacheLoadsTheFontOnceAndNullForAMissingFile() {
        Typeface font = TypefaceCache.getTypeface(context, "fontawesome-webfont.ttf");
        assertNotNull(font);
        assertNotEquals(Typeface.DEFAULT, font);
        // assertSame shows the second call returns the cached instance rather than loading the
        // file again.
        assertSame(font, TypefaceCache.getTypeface(context, "fontawesome-webfont.ttf"));
        assertNull(TypefaceCache.getTypeface(context, "missing.ttf"));
    }

    @Test
    public void naturalOrderSortsNumbersByValueAsTheLanScanListDoes() {
        NaturalOrderComparator comparator = new NaturalOrderComparator();
        // Digits compare by value, so "host2" comes before "host10", unlike plain string order,
        // where '1' < '2' would put "host10" first.
        assertTrue(comparator.compare("host2", "host10") < 0);
        assertTrue(comparator.compare("host10", "host2") > 0);

        // LanScanTask keeps its hits in a TreeSet with this comparator
        TreeSet<Object> hosts = new TreeSet<>(comparator);
        List<String> sorted = Arrays.asList("&#9650; 10.0.0.2<br />", "&#9650; 10.0.0.10<br />",
                "&#9650; 10.0.0.20<br />", "&#9650; 10.0.0.100<br />");
        // Hosts are added in reverse so only the comparator, not the insertion order, can make the
        // set come out sorted.
        for (int i = sorted.size() - 1; i >= 0; i--) {
            hosts.add(sorted.get(i));
        }
        // A duplicate compares equal and the TreeSet drops it, so the list still has four entries.
        hosts.add("&#9650; 10.0.0.2<br />");
        assertEquals(sorted, Arrays.asList(hosts.toArray()));
    }
}
