// Stand-in for the Leonids particle system (not served here): changes a particle as it ages.
package com.plattysoft.leonids.modifiers;

import com.plattysoft.leonids.Particle;

public interface ParticleModifier {
	void apply(Particle particle, long miliseconds);
}
