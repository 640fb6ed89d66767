// Stand-in for the Leonids particle system (not served here): scales a particle linearly from one value to another
// between two ages (in ms); before the start it has the first value, after the end the last.
package com.plattysoft.leonids.modifiers;

import com.plattysoft.leonids.Particle;

public class ScaleModifier implements ParticleModifier {
	private final float initialValue;
	private final float finalValue;
	private final long startTime;
	private final long endTime;

	public ScaleModifier(float initialValue, float finalValue, long startMilis, long endMilis) {
		this.initialValue = initialValue;
		this.finalValue = finalValue;
		this.startTime = startMilis;
		this.endTime = endMilis;
	}

	@Override
	public void apply(Particle particle, long miliseconds) {
		if (miliseconds < startTime) {
			particle.mScale = initialValue;
		} else if (miliseconds > endTime) {
			particle.mScale = finalValue;
		} else {
			float fraction = (miliseconds - startTime) / (float) (endTime - startTime);
			particle.mScale = initialValue + (finalValue - initialValue) * fraction;
		}
	}
}
