// Stand-in for android-gif-drawable (its native decoder cannot load here): GifDrawable shows the image the framework decodes (the first frame) and keeps the playback state (running) an animated GIF would have.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.io.IOException;

public class GifDrawable extends Drawable implements Animatable {
	private final Drawable frame;
	private boolean running = true;

	public GifDrawable(Resources res, int id) throws Resources.NotFoundException, IOException {
		this(res.getDrawable(id, null));
	}

	GifDrawable(Drawable frame) {
		this.frame = frame;
		setBounds(frame.getBounds());
	}

	/** Starts (or resumes) the animation. */
	@Override
	public void start() {
		if (!running) {
			running = true;
			invalidateSelf();
		}
	}

	/** Stops the animation where it is. */
	@Override
	public void stop() {
		running = false;
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	/** Causes the animation to start over from its first frame. */
	public void reset() {
		// Only sets the flag; the library also rewinds to the first frame.
		running = true;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		// Always draws the one still frame; the library draws and advances the current frame while
		// running.
		frame.draw(canvas);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		frame.setBounds(bounds);
	}

	@Override
	public int getIntrinsicWidth() {
		return frame.getIntrinsicWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return frame.getIntrinsicHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		frame.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		frame.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return frame.getOpacity();
	}
}
