package com.pelvidor.api;

import java.io.Serializable;

/**
 * The {@code Set} class represents a set of reps and weight for a single
 * exercise for a particular workout.
 * 
 */
public class Set implements Serializable {

	/**
	 * No unit is stored with the weight. No setter exists, so weight and reps keep their
	 * constructor values.
	 */
	private float m_weight;

	private int m_reps;

	/**
	 * Constructs a set with specified weight and repetitions for this set.
	 * 
	 * @param weight
	 *            The weight.
	 * @param reps
	 *            The number of repetitions.
	 */
	public Set(float weight, int reps) {
		m_weight = weight;
		m_reps = reps;
	}

	/**
	 * Returns the specified weight.
	 * 
	 * @return Returns the amount of weight used in this set.
	 */
	public float getWeight() {
		return m_weight;
	}

	/**
	 * Returns the specified number of repetitions.
	 * 
	 * @return Returns the number of repetitions performed for this set.
	 */
	public int getReps() {
		return m_reps;
	}

}
