// Stand-in for android-gif-drawable (its native decoder cannot load here): GifDrawable shows the image the framework decodes (the first frame) and keeps the playback state (running, position) an animated GIF would have.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.IOException;

public class GifDrawable extends Drawable implements Animatable {
	private final Drawable frame;
	private boolean running = true;
	private long playedBefore;
	private long startedAt = SystemClock.uptimeMillis();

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
			startedAt = SystemClock.uptimeMillis();
			invalidateSelf();
		}
	}

	/** Stops the animation where it is. */
	@Override
	public void stop() {
		if (running) {
			playedBefore += SystemClock.uptimeMillis() - startedAt;
			running = false;
		}
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	public void pause() {
		stop();
	}

	public boolean isPlaying() {
		return running;
	}

	/** Causes the animation to start over from its first frame. */
	public void reset() {
		playedBefore = 0;
		running = true;
		startedAt = SystemClock.uptimeMillis();
		invalidateSelf();
	}

	/** Milliseconds played since the start (or the last reset). */
	public int getCurrentPosition() {
		return (int) (playedBefore + (running ? SystemClock.uptimeMillis() - startedAt : 0));
	}

	@Override
	public void draw(Canvas canvas) {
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
