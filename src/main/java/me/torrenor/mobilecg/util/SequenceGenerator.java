/*
 * Hands out increasing long numbers from one lazily built singleton, seeded with the current time
 * in milliseconds.
 */
package me.torrenor.mobilecg.util;

import me.torrenor.mobilecg.util.interfaces.ISequenceGenerator;

public class SequenceGenerator implements ISequenceGenerator {
	private static SequenceGenerator instance_;
	private long currentSequence;

	private SequenceGenerator() {
	}

	public static SequenceGenerator getInstance_() {
		return instance_ == null ? newInstance_() : instance_;
	}

	public synchronized static SequenceGenerator newInstance_() {
		if (instance_ == null) {
			instance_ = new SequenceGenerator();
			instance_.init();
		}
		return instance_;
	}

	void init() {
		currentSequence = System.currentTimeMillis();
	}

	@Override
	public synchronized long getSequence() {
		// Seeded at T, successive calls return T, T+1, T+2; synchronized so two threads never get
		// the same value.
		long sq = currentSequence;
		currentSequence++;
		return sq;
	}

}
