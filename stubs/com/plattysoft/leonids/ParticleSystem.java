// Stand-in for the Leonids particle system (not served here): particles are ImageViews of the given drawable, put in the
// activity's content view at the emitter's centre, moved (speed in px/ms, acceleration in px/ms², rotation
// in degrees/s) about 30 times a second on the main looper for their time to live, then removed.
package com.plattysoft.leonids;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.plattysoft.leonids.modifiers.ParticleModifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ParticleSystem {
	private static final long FRAME_MILIS = 33;

	private final ViewGroup parentView;
	private final int maxParticles;
	private final Drawable drawable;
	private final long timeToLive;
	private final Random random = new Random();
	private final List<ParticleModifier> modifiers = new ArrayList<>();
	private final List<Particle> activeParticles = new ArrayList<>();

	private float speedMinX;
	private float speedMaxX;
	private float speedMinY;
	private float speedMaxY;
	private float accelerationX;
	private float accelerationY;
	private int minInitialRotation;
	private int maxInitialRotation;
	private float rotationSpeed;
	private long fadeOutMilis;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private long startTime;
	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			long age = SystemClock.uptimeMillis() - startTime;
			if (age >= timeToLive) {
				cleanupAnimation();
				return;
			}
			for (Particle p : activeParticles) {
				update(p, age);
			}
			handler.postDelayed(this, FRAME_MILIS);
		}
	};

	public ParticleSystem(Activity a, int maxParticles, int drawableRedId, long timeToLive) {
		this.parentView = (ViewGroup) a.findViewById(android.R.id.content);
		this.maxParticles = maxParticles;
		this.drawable = a.getResources().getDrawable(drawableRedId, a.getTheme());
		this.timeToLive = timeToLive;
	}

	public ParticleSystem setSpeedByComponentsRange(float speedMinX, float speedMaxX, float speedMinY, float speedMaxY) {
		this.speedMinX = speedMinX;
		this.speedMaxX = speedMaxX;
		this.speedMinY = speedMinY;
		this.speedMaxY = speedMaxY;
		return this;
	}

	/** angle in degrees, 0 pointing right and 90 down. */
	public ParticleSystem setAcceleration(float acceleration, int angle) {
		double radians = Math.toRadians(angle);
		accelerationX = (float) (acceleration * Math.cos(radians));
		accelerationY = (float) (acceleration * Math.sin(radians));
		return this;
	}

	public ParticleSystem setInitialRotationRange(int minAngle, int maxAngle) {
		minInitialRotation = minAngle;
		maxInitialRotation = maxAngle;
		return this;
	}

	public ParticleSystem setRotationSpeed(float rotationSpeed) {
		this.rotationSpeed = rotationSpeed;
		return this;
	}

	/** Particles fade from opaque to clear over the last milisecondsBeforeEnd of their life. */
	public ParticleSystem setFadeOut(long milisecondsBeforeEnd) {
		fadeOutMilis = milisecondsBeforeEnd;
		return this;
	}

	public ParticleSystem addModifier(ParticleModifier modifier) {
		modifiers.add(modifier);
		return this;
	}

	/** Emits numParticles (at most maxParticles) at once from the centre of the emitter view. */
	public void oneShot(View emiter, int numParticles) {
		int[] parentLocation = new int[2];
		int[] emiterLocation = new int[2];
		parentView.getLocationInWindow(parentLocation);
		emiter.getLocationInWindow(emiterLocation);
		float centreX = emiterLocation[0] - parentLocation[0] + emiter.getWidth() / 2f;
		float centreY = emiterLocation[1] - parentLocation[1] + emiter.getHeight() / 2f;
		int count = Math.min(numParticles, maxParticles);
		for (int i = 0; i < count; i++) {
			// Each particle is its own ImageView child of the content view, where Leonids draws
			// all particles inside one ParticleField view.
			ImageView view = new ImageView(parentView.getContext());
			view.setImageDrawable(drawable.getConstantState() != null
					? drawable.getConstantState().newDrawable().mutate() : drawable);
			Particle p = new Particle(view);
			p.startX = centreX - drawable.getIntrinsicWidth() / 2f;
			p.startY = centreY - drawable.getIntrinsicHeight() / 2f;
			p.speedX = between(speedMinX, speedMaxX);
			p.speedY = between(speedMinY, speedMaxY);
			p.accelerationX = accelerationX;
			p.accelerationY = accelerationY;
			p.initialRotation = minInitialRotation == maxInitialRotation ? minInitialRotation
					: minInitialRotation + random.nextInt(maxInitialRotation - minInitialRotation);
			p.rotationSpeed = rotationSpeed;
			parentView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			activeParticles.add(p);
			update(p, 0);
		}
		startTime = SystemClock.uptimeMillis();
		handler.postDelayed(step, FRAME_MILIS);
	}

	/** Stops the animation and removes the particles at once. */
	public void cancel() {
		handler.removeCallbacks(step);
		cleanupAnimation();
	}

	private void cleanupAnimation() {
		for (Particle p : activeParticles) {
			parentView.removeView(p.view);
		}
		activeParticles.clear();
	}

	private float between(float min, float max) {
		return min + random.nextFloat() * (max - min);
	}

	private void update(Particle p, long age) {
		p.mCurrentX = p.startX + p.speedX * age + p.accelerationX * age * age;
		p.mCurrentY = p.startY + p.speedY * age + p.accelerationY * age * age;
		p.mRotation = p.initialRotation + p.rotationSpeed * age / 1000f;
		p.mScale = 1f;
		p.mAlpha = 255;
		if (fadeOutMilis > 0 && age > timeToLive - fadeOutMilis) {
			p.mAlpha = (int) (255 * (timeToLive - age) / (float) fadeOutMilis);
		}
		for (ParticleModifier modifier : modifiers) {
			modifier.apply(p, age);
		}
		p.view.setTranslationX(p.mCurrentX);
		p.view.setTranslationY(p.mCurrentY);
		p.view.setRotation(p.mRotation);
		p.view.setScaleX(p.mScale);
		p.view.setScaleY(p.mScale);
		p.view.setImageAlpha(Math.max(0, Math.min(255, p.mAlpha)));
	}
}
