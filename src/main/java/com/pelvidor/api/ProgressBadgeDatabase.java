package com.pelvidor.api;

import java.util.HashMap;
import java.util.List;

/**
 * The {@code ProgressBadgeDatabase} class represents a persistent, local cache
 * for {@link ProgressBadge} objects. The purpose of this database is to
 * maintain a copy of the badges that Preva offers and which the user is
 * currently eligible for.
 * 
 */
public class ProgressBadgeDatabase extends PersistentStore {

	/**
	 * Folder name handed to PersistentStore; the badge map file is stored under it.
	 */
	private static final String BASE_DIRECTORY_NAME = "progressBadges";

	private static final String BadgeMapFileName = "badges.map";

	private ProgressBadgeImageStore m_imageStore;

	private HashMap<String, ProgressBadge> m_badges;

	/**
	 * Creates a new {@code ProgressBadgeDatabase} object using the provided
	 * {@code PersistentFileSystem}. See the base class {@code PersistentStore}
	 * for details.
	 * 
	 * @param fileSystem
	 *            The {@code PersistentFileSystem} object used to persist data
	 *            onto disk. See {@code PersistentStore} for more details.
	 * @param imageStore
	 *            The {@code ProgressBadgeImageStore} which is used to persist
	 *            badge images to the disk.
	 */
	public ProgressBadgeDatabase(PersistentFileSystem fileSystem,
			ProgressBadgeImageStore imageStore) {
		super(fileSystem, BASE_DIRECTORY_NAME);
		m_imageStore = imageStore;
		// When no saved map exists or it cannot be read, start empty so lookups and setBadges
		// never meet a null map.
		if (!importBadgeMap()) {
			m_badges = new HashMap<String, ProgressBadge>();
		}
	}

	/**
	 * This method indicates whether the database contains a badge with the
	 * specified URL in its hypertext reference field.
	 * 
	 * @param href
	 *            The URL of the of the progress badge in question. Often, the
	 *            href will match the "self" link provided by the server.
	 * @return Returns true if the database contains the provided badge URL, and
	 *         false otherwise.
	 */
	public boolean containsBadge(String href) {
		return m_badges.containsKey(href);
	}

	/**
	 * This method returns the {@code ProgressBadge} that matches the href
	 * provided. If the badge is not in the database, then null is returned
	 * instead.
	 * 
	 * @param href
	 *            The URL of the badge object to return. Often, the href will
	 *            match the "self" link provided by the server.
	 * @return The badge that corresponds to the provided hypertext reference.
	 */
	public ProgressBadge getBadge(String href) {
		return m_badges.get(href);
	}

	/**
	 * This method provides the next achievable badge given the current progress
	 * of the user and the metric of the badge. If no next badge is available,
	 * then null is returned. A next badge could be unavailable because all
	 * badges with the given metric are already attained, all badges are hidden,
	 * or no such progress badge exists in the database.
	 * 
	 * @param value
	 *            The current progress of the user.
	 * @param badgeMetric
	 *            The metric of the user's goal.
	 * @return The next achievable badge or null.
	 */
	public ProgressBadge getNextBadge(double value, BadgeMetric badgeMetric) {
		// Starting at the largest double lets the first eligible badge always win. The loop then
		// keeps the badge with the smallest positive gap.
		double minProximity = Double.MAX_VALUE;
		ProgressBadge nextBadge = null;
		for (ProgressBadge badge : m_badges.values()) {
			if (!badge.isHidden() && badge.getMetric() == badgeMetric) {
				double proximity = badge.getValue() - value;
				// The gap must be strictly positive, so a badge equal to the current progress
				// counts as attained. Example: value 4.0 with badges at 3, 4 and 5 returns the
				// badge at 5. With equal gaps, the first badge iterated wins, and HashMap order is
				// not defined.
				if (proximity > 0 && proximity < minProximity) {
					nextBadge = badge;
					minProximity = proximity;
				}
			}
		}
		return nextBadge;
	}

	/**
	 * This method provides the next achievable, non-hidden distance badge given
	 * the current progress of the user and the measurement system to compare
	 * the distance against. This method returns null if no such badge exists,
	 * which may be caused by an empty database or because all of the badges in
	 * the database are already attained.
	 * 
	 * @param value
	 *            The current progress of the user.
	 * @param measurementSystem
	 *            The measurement system to compare the progress value against.
	 * @return The next achievable distance badge or null.
	 */
	public ProgressBadge getNextDistanceBadge(double value,
			MeasurementSystem measurementSystem) {
		double minProximity = Double.MAX_VALUE;
		ProgressBadge nextBadge = null;
		UnitOfMeasure unitOfMeasure;
		// Any system other than METRIC falls back to miles. Badge values are compared in their own
		// unit and never converted, so only badges in the chosen unit compete.
		if (measurementSystem == MeasurementSystem.METRIC) {
			unitOfMeasure = UnitOfMeasure.KILOMETERS;
		} else {
			unitOfMeasure = UnitOfMeasure.MILES;
		}
		for (ProgressBadge badge : m_badges.values()) {
			if (!badge.isHidden() && badge.getMetric() == BadgeMetric.DISTANCE
					&& badge.getUnitOfMeasure() == unitOfMeasure) {
				double proximity = badge.getValue() - value;
				if (proximity > 0 && proximity < minProximity) {
					nextBadge = badge;
					minProximity = proximity;
				}
			}
		}
		return nextBadge;
	}

	/**
	 * This method clears the old contents of the database and sets the provided
	 * progress badges in the database.
	 * 
	 * @param badges
	 *            The list of horizon badges that the user is currently eligible
	 *            for. This could include 0 to N such badges.
	 */
	public void setBadges(List<ProgressBadge> badges) {
		// The list replaces the map rather than merging into it: badges missing from the list are
		// dropped. An empty list leaves an empty map, and that empty map is still saved.
		m_badges.clear();
		for (ProgressBadge badge : badges) {
			// The image store is attached before storing, so every badge in the map can resolve
			// its images.
			badge.setImageStore(m_imageStore);
			// Keyed by self link; when two badges share a self link, the later one in the list is
			// kept.
			m_badges.put(badge.getSelfLink(), badge);
		}
		exportBadgeMap();
	}

	/**
	 * This private method loads the badge map from a file on disk and sets
	 * within this object. It returns a boolean indicating whether a badge map
	 * was found on disk and successfully set.
	 * 
	 * @return A boolean value that indicates whether the badge map was
	 *         successfully loaded onto and set within this object.
	 */
	private boolean importBadgeMap() {
		boolean imported = false;
		Object object = importObject(BadgeMapFileName);
		if (object != null) {
			m_badges = (HashMap<String, ProgressBadge>) object;
			// Badges read from disk get the current image store attached, the same way setBadges
			// attaches it to new ones.
			for (ProgressBadge badge : m_badges.values()) {
				badge.setImageStore(m_imageStore);
			}
			imported = true;
		}
		return imported;
	}

	/**
	 * This private method saves the current object's badge map and saves it to a
	 * file on disk. If it already exists, it is overwritten.
	 */
	private void exportBadgeMap() {
		exportObject(BadgeMapFileName, m_badges);
	}

}
