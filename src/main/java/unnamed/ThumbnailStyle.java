/*
 * Pairs each thumbnail shape with a container drawable and a placeholder drawable. Both styles
 * share one placeholder and differ only in container. The static getters read these values from a
 * given style.
 */
package unnamed;

import com.ellevik.whois.R;

public enum ThumbnailStyle {

	ROUNDED(R.drawable.bthumbnail_container_rounded, R.drawable.bthumbnail_placeholder_default), SQUARE(
			R.drawable.bthumbnail_container_square,
			R.drawable.bthumbnail_placeholder_default);

	private int containerResource;
	private int placeholderResource;

	public static int getContainerResource(ThumbnailStyle style) {
		return style.containerResource;
	}

	public static int getPlaceholderResource(ThumbnailStyle style) {
		return style.placeholderResource;
	}

	ThumbnailStyle(int containerResource, int placeholder) {
		this.containerResource = containerResource;
		this.placeholderResource = placeholder;
	}
}
