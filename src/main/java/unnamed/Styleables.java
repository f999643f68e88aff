/*
 * Attribute id arrays for FlowLayout and FlowLayout.LayoutParams, in the index order their
 * readers use; the attrs are declared in res/values/attrs.xml in that same (ascending id) order.
 */
package unnamed;

import com.ellevik.whois.R;

public final class Styleables {
	public static final int[] FlowLayout = { R.attr.horizontalSpacing, R.attr.verticalSpacing,
			R.attr.orientation, R.attr.debugDraw };

	public static final int[] FlowLayout_LayoutParams = { R.attr.layout_newLine,
			R.attr.layout_horizontalSpacing, R.attr.layout_verticalSpacing };
}
