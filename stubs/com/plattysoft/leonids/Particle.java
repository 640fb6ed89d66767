// Stand-in for the Leonids particle system (not served here): one particle: its image and its state at a given age.
package com.plattysoft.leonids;

import android.widget.ImageView;

public class Particle {
	public float mScale = 1f;
	public int mAlpha = 255;
	public float mRotation;
	public float mCurrentX;
	public float mCurrentY;

	float startX;
	float startY;
	float speedX;
	float speedY;
	float accelerationX;
	float accelerationY;
	float initialRotation;
	float rotationSpeed;
	final ImageView view;

	Particle(ImageView view) {
		this.view = view;
	}
}
