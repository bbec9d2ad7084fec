/*
 * Describes one change to a particle list as a type code plus the particles involved. A null
 * particle or array becomes an empty array, and an array argument is copied on construction.
 * getParticles() returns the internal array, while getParticles(true) returns a fresh copy.
 * toString looks the type up in TYPE_EVENT, so the type must be one of the constants 0 to 5.
 */
package iu.ducret.MicrobeJ;

import java.util.Arrays;

public class ListParticleChangedEvent {

	public final int type;
	private final Particle[] particles;
	/**
	 * Names are indexed by the numeric constants below, so their order must match.
	 */
	public static final String[] TYPE_EVENT = new String[] { "UNDEFINED", "ADDED", "REMOVED", "ACCEPTED", "CHANGED", "CLEARED" };

	public static final int UNDEFINED = 0;
	public static final int ADDED = 1;
	public static final int REMOVED = 2;
	public static final int ACCEPTED = 3;
	public static final int CHANGED = 4;
	public static final int CLEARED = 5;

	public ListParticleChangedEvent() {
		this(UNDEFINED);
	}

	public ListParticleChangedEvent(int type) {
		this.type = type;
		this.particles = new Particle[] {};
	}

	public ListParticleChangedEvent(int type, Particle particle) {
		this.type = type;
		if (particle != null) {
			this.particles = new Particle[] { particle };
		} else {
			this.particles = new Particle[] {};
		}
	}

	public ListParticleChangedEvent(int type, Particle[] particles) {
		this.type = type;
		// The copy is shallow: the Particle objects themselves are shared.
		this.particles = particles != null ? Arrays.copyOf(particles, particles.length) : new Particle[] {};
	}

	public int getType() {
		return type;
	}

	public Particle[] getParticles() {
		// Returns the internal array, so caller edits are visible to every holder of this event.
		return particles;
	}

	public Particle[] getParticles(boolean doCopy) {
		return doCopy ? Arrays.copyOf(particles, particles.length) : particles;
	}

	public boolean isCleared() {
		return type == CLEARED;
	}

	@Override
	public String toString() {
		// A type outside 0 to 5 throws ArrayIndexOutOfBoundsException here.
		return "ListParticleChangedEvent [" + TYPE_EVENT[type] + "] (" + particles.length + ")";
	}

}
