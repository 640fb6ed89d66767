// Stand-in for android-gif-drawable (its native decoder cannot load here): GifImageView, an ImageView whose image from the layout (android:src) or setImageResource is a GifDrawable.
package pl.droidsonroids.gif;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
	public GifImageView(Context context) {
		super(context);
	}

	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		wrapImage();
	}

	public GifImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		wrapImage();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		wrapImage();
	}

	private void wrapImage() {
		Drawable image = getDrawable();
		// Wraps any image; the library wraps only a resource that decodes as a GIF.
		if (image != null && !(image instanceof GifDrawable)) {
			setImageDrawable(new GifDrawable(image));
		}
	}
}
