package com.pelvidor.app.utils;

import android.graphics.Bitmap;

import com.pelvidor.api.AccountManager;
import com.pelvidor.api.BadgeMetric;
import com.pelvidor.api.ProgressBadge;
import com.pelvidor.api.ProgressBadgeAward;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BadgeUtils
{
	public static class BadgeData
	{
		public ProgressBadgeAward award = null;
		public ProgressBadge badge = null;
		public Bitmap bitmap = null;
		public URL imageUrl = null;
	}


	// Create a list, BadgeData, that contains both the ProgressBadge and ProgressBadgeAward structure
	// for each earned badge.
	public static List<BadgeData> convertToBadgeData(List<ProgressBadgeAward> awards)
	{
		// Awards whose badge cannot be resolved are skipped, so the result may be shorter than the
		// input.
		AccountManager accountManager = AccountManager.getInstance();

		List<BadgeData> badges = new ArrayList<>();
		for (ProgressBadgeAward award : awards)
		{
			String badgeLink = award.getBadgeLink();
			ProgressBadge badge = accountManager.getProgressBadge(badgeLink);
			if (badge != null)
			{
				BadgeData badgeData = new BadgeData();
				badgeData.award = award;
				badgeData.badge = badge;
				badges.add(badgeData);
			}
		}
		return badges;
	}

	// Sort by award timestamp, most recent first, and within the same timestamp by badge value,
	// highest first.
	public static void sortBadges(List<BadgeData> badges)
	{
		// Collections.sort is stable. Sorting by value first, then by timestamp, keeps equal
		// timestamps in value order.
		Collections.sort(badges, new Comparator<BadgeData>()
		{
			@Override
			public int compare(BadgeData b1, BadgeData b2)
			{
				// Highest badge value first.
				Double v1 = b1.badge.getValue();
				Double v2 = b2.badge.getValue();
				return v2.compareTo(v1);
			}
		});

		Collections.sort(badges, new Comparator<BadgeData>()
		{
			@Override
			public int compare(BadgeData b1, BadgeData b2)
			{
				// Most recent one first.
				return b2.award.getTimeStamp().compareTo(b1.award.getTimeStamp());
			}
		});
	}

	// Keep only the desired sub-set of badge metrics, such as goal week badges.
	public static List<BadgeData> filterBadges(List<BadgeData> badges,BadgeMetric metric)
	{
		List<BadgeData> filteredBadges = new ArrayList<>();

		for (BadgeData badgeData : badges)
		{
			// Every entry must have a non-null badge. Lists built by convertToBadgeData always
			// meet this.
			if (badgeData.badge.getMetric() == metric)
			{
				filteredBadges.add(badgeData);
			}
		}
		return filteredBadges;
	}

	// Keep only the badges that are not hidden
	public static List<BadgeData> removeHiddenBadges(List<BadgeData> badges)
	{
		List<BadgeData> filteredBadges = new ArrayList<>();

		for (BadgeData badgeData : badges)
		{
			if (!badgeData.badge.isHidden())
			{
				filteredBadges.add(badgeData);
			}
		}
		return filteredBadges;
	}
}
