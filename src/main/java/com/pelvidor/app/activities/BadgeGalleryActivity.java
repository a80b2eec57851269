/*
 * Shows the account's earned badges as an image grid, narrowed by the filter selected in the
 * gallery view and ordered newest first. updateView runs on creation, on each filter selection,
 * and on badge or award update events received while the screen is resumed. It first enables the
 * filter items that have at least one badge, then rebuilds the badge list. Cached bitmaps are
 * reused and the rest are requested from AsyncBitmapFactory, which reports back through
 * onBitmapLoaded. The adapter counts only badges that already have a bitmap, so a badge appears
 * only once its image has arrived, and clicks map grid positions back over that same subset.
 */
package com.pelvidor.app.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.pelvidor.api.AccountEvent;
import com.pelvidor.api.AccountEventListener;
import com.pelvidor.api.AccountManager;
import com.pelvidor.api.BadgeMetric;
import com.pelvidor.api.ProgressBadge;
import com.pelvidor.api.ProgressBadgeAward;
import com.pelvidor.api.ProgressBadgeImageClass;
import com.pelvidor.app.R;
import com.pelvidor.app.utils.AsyncBitmapFactory;
import com.pelvidor.app.utils.DisplayUtils;
import com.pelvidor.app.views.BadgeGalleryView;
import com.pelvidor.app.views.BadgeGalleryView.Filter;
import com.pelvidor.app.views.BadgeGalleryView.ViewState;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

public class BadgeGalleryActivity extends PrevaFragmentActivity implements AccountEventListener,
	AsyncBitmapFactory.BitmapFactoryListener, BadgeGalleryView.ViewListener {

	private BadgeGalleryView m_badgeGalleryView;
	private ImageViewAdapter m_imageViewAdapter;
	/**
	 * Replaced as a whole by each updateBadgeList call; adapter and click positions index only the
	 * entries whose bitmap is non-null.
	 */
	private List<BadgeData> m_badges;

	private ProgressBadgeImageClass m_imageClass;
	/**
	 * Keyed by badge self link. updateBitmaps rebuilds it to hold only cache hits from the current
	 * list, so images of badges filtered out are dropped and requested again later.
	 */
	private Map<String, Bitmap> m_bitmapCache;

	/* Private class that holds data needed to display a single badge. */
	private class BadgeData {
		public ProgressBadgeAward award = null;
		public ProgressBadge badge = null;
		public Bitmap bitmap = null;
		/**
		 * Set only when a load is requested; onBitmapLoaded finds the entry to fill by comparing
		 * against it.
		 */
		public URL imageUrl = null;
	}

	@Override
	protected void onCreation(Bundle savedInstanceState) {
		super.onCreation(savedInstanceState);

		m_badges = new ArrayList<BadgeData>();
		m_bitmapCache = new HashMap<String, Bitmap>();
		m_imageViewAdapter = new ImageViewAdapter(this);

		initializeImageClass();

		m_badgeGalleryView = BadgeGalleryView.getInstance(this);
		m_badgeGalleryView.setAdapter(m_imageViewAdapter);
		m_badgeGalleryView.setViewListener(this);
		setContentView(m_badgeGalleryView);

		setTitle(getString(R.string.Badges));

		// Enables back button on the action bar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		updateView();
	}

	private void initializeImageClass() {
		m_imageClass = DisplayUtils.getImageClass(getResources().getDisplayMetrics(), false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown for this screen.
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		AccountManager accountManager = AccountManager.getInstance();
		// Registered only while resumed, so account events that arrive while paused are not seen
		// here.
		accountManager.addListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		AccountManager accountManager = AccountManager.getInstance();
		accountManager.removeListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Image loads run on while the gallery is paused, so their badges show when it resumes.
		AsyncBitmapFactory factory = AsyncBitmapFactory.getInstance();
		factory.invalidateListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled = false;

		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			finish();
			isHandled = true;
		}

		if (isHandled == false) {
			isHandled = super.onOptionsItemSelected(item);
		}

		return isHandled;
	}

	@Override
	public void processAccountEvent(AccountEvent event) {
		AccountEvent.Type eventType = event.getType();
		if (eventType == AccountEvent.Type.BADGES_UPDATED || eventType == AccountEvent.Type.BADGE_AWARDS_UPDATED) {
			updateView();
		}
	}

	@Override
	public void onFilterItemSelected(Filter filter) {
		updateView();
	}

	@Override
	public void onItemClicked(int position) {
		// Positions count only the badges that are shown, i.e. those with a bitmap
		BadgeData badgeData = null;
		// Starts at -1 and is pre-incremented only for entries with a bitmap, so the first shown
		// badge gets 0. For [A with bitmap, B without, C with], position 1 skips B and selects C.
		int i = -1;
		for (BadgeData candidate : m_badges) {
			if (candidate.bitmap != null && (++i) == position) {
				badgeData = candidate;
				break;
			}
		}

		if (badgeData != null) {
			Bundle extras = new Bundle();

			// LocalDate.toString gives the ISO form that BadgeDetailsActivity reads back with
			// LocalDate.parse; no title flag is put, so the details screen's getBoolean yields
			// false and it shows the generic title.
			LocalDate date = badgeData.award.getTimeStamp().toLocalDate();
			extras.putString(BadgeDetailsActivity.DATE_AWARDED_BUNDLE_KEY, date.toString());
			extras.putString(BadgeDetailsActivity.BADGE_SELF_LINK_BUNDLE_KEY, badgeData.award.getBadgeLink());

			Intent intent = new Intent(this, BadgeDetailsActivity.class);
			intent.putExtra(BadgeDetailsActivity.INTENT_EXTRA_NAME, extras);
			startActivity(intent);
		}
	}

	@Override
	public void onBitmapLoaded(URL url, Bitmap bitmap) {
		for (BadgeData badgeData : m_badges) {
			// Only the first entry with a matching URL is filled because of the break; notifying
			// the adapter lets getCount grow so the new badge appears.
			if ((badgeData.imageUrl != null) && badgeData.imageUrl.equals(url)) {
				badgeData.bitmap = bitmap;
				m_bitmapCache.put(badgeData.badge.getSelfLink(), bitmap);
				m_imageViewAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	private void updateView() {
		updateFilter();
		updateBadgeList();
	}

	private void updateBadgeList() {
		AccountManager accountManager = AccountManager.getInstance();
		List<ProgressBadgeAward> awards = accountManager.getProgressBadgeAwards(null, null);
		// With no awards the view switches to NO_BADGES and m_badges is left as it was.
		if (awards.size() > 0) {
			m_badgeGalleryView.setViewState(ViewState.GALLERY);

			List<BadgeData> badges = convertToBadgeData(awards, m_badgeGalleryView.getFilter());
			sortBadges(badges);
			// Runs before m_badges is swapped, so every new entry already carries its cached
			// bitmap when the adapter is notified.
			updateBitmaps(badges);

			m_badges = badges;
			m_imageViewAdapter.notifyDataSetChanged();
		} else {
			m_badgeGalleryView.setViewState(ViewState.NO_BADGES);
		}
	}

	/* Create list of BadgeData objects that meet the filter criteria. */
	private List<BadgeData> convertToBadgeData(List<ProgressBadgeAward> awards, Filter filter) {
		AccountManager accountManager = AccountManager.getInstance();
		List<BadgeData> badges = new ArrayList<BadgeData>();

		for (ProgressBadgeAward award : awards) {
			String badgeLink = award.getBadgeLink();
			ProgressBadge badge = accountManager.getProgressBadge(badgeLink);

			// Awards whose badge AccountManager does not return are skipped entirely.
			if (badge != null) {
				BadgeData badgeData;

				if (badgeMatchesFilter(badge, filter)) {
					badgeData = new BadgeData();
					badgeData.award = award;
					badgeData.badge = badge;
					badges.add(badgeData);
				}
			}
		}

		return badges;
	}

	/*
	 * Sort badges by date earned (newest first), and badges earned at the same
	 * time by value (highest first).
	 */
	private void sortBadges(List<BadgeData> badges) {
		// Two passes work because Collections.sort is stable: the value order survives among equal
		// timestamps. For A(t1,10), B(t1,50), C(t2,5) with t2 later, the value pass gives B,A,C
		// and the time pass gives C,B,A.
		Collections.sort(badges, new Comparator<BadgeData>() {

			@Override
			public int compare(BadgeData badgeData1, BadgeData badgeData2) {
				Double value1 = badgeData1.badge.getValue();
				Double value2 = badgeData2.badge.getValue();

				// Descending order
				return value2.compareTo(value1);
			}

		});

		Collections.sort(badges, new Comparator<BadgeData>() {

			@Override
			public int compare(BadgeData badgeData1, BadgeData badgeData2) {
				return badgeData2.award.getTimeStamp().compareTo(badgeData1.award.getTimeStamp());
			}

		});
	}

	/*
	 * Disable filter buttons for where there are no badges that fit, and enable
	 * buttons that have at least 1 match.
	 */
	private void updateFilter() {
		HashSet<Filter> filterItems = getFilterItemsToEnable();

		m_badgeGalleryView.disableAllFilterItems();
		for (Filter item : filterItems) {
			m_badgeGalleryView.enableFilterItem(item);
		}
	}

	private HashSet<Filter> getFilterItemsToEnable() {
		HashSet<Filter> filterItems = new HashSet<Filter>();

		AccountManager accountManager = AccountManager.getInstance();
		List<ProgressBadgeAward> awards = accountManager.getProgressBadgeAwards(null, null);

		if (awards.size() > 0) {
			// Uses EARNED, which matches every badge, so the enabled set does not depend on the
			// filter currently selected.
			List<BadgeData> badges = convertToBadgeData(awards, Filter.EARNED);
			for (BadgeData badgeData : badges) {
				BadgeMetric metric = badgeData.badge.getMetric();
				if (metric == BadgeMetric.DISTANCE) {
					filterItems.add(Filter.DISTANCE);
				} else if (metric == BadgeMetric.DURATION) {
					filterItems.add(Filter.DURATION);
				} else if (metric == BadgeMetric.ENERGY) {
					filterItems.add(Filter.CALORIES);
				} else if (metric == BadgeMetric.WORKOUTS) {
					filterItems.add(Filter.WORKOUTS);
				}
			}

			// EARNED is enabled only if some badge maps to one of the four metric filters; badges
			// with any other metric alone leave every item disabled.
			if (filterItems.size() > 0) {
				filterItems.add(Filter.EARNED);
			}
		}

		return filterItems;
	}

	private void updateBitmaps(List<BadgeData> badges) {
		AsyncBitmapFactory factory = AsyncBitmapFactory.getInstance();
		factory.invalidateListener(this);

		HashMap<String, Bitmap> newBitmapCache = new HashMap<String, Bitmap>();

		for (BadgeData badgeData : badges) {
			String selfLink = badgeData.badge.getSelfLink();
			Bitmap bitmap = m_bitmapCache.get(selfLink);

			if (bitmap == null) {
				// A badge with no image URL gets neither a bitmap nor a pending load, so it stays
				// out of the grid.
				URL url = badgeData.badge.getImage(m_imageClass);
				if (url != null) {
					badgeData.imageUrl = url;
					factory.loadBitmap(url, this);
				}
			} else {
				badgeData.bitmap = bitmap;
				newBitmapCache.put(selfLink, bitmap);
			}
		}

		// Misses are absent here and enter the cache only when onBitmapLoaded stores them.
		m_bitmapCache = newBitmapCache;
	}

	private boolean badgeMatchesFilter(ProgressBadge badge, Filter filter) {
		boolean matches = false;

		// EARNED accepts every badge; each other filter accepts only its single matching metric.
		if (filter == Filter.EARNED) {
			matches = true;
		} else if (filter == Filter.DURATION && badge.getMetric() == BadgeMetric.DURATION) {
			matches = true;
		} else if (filter == Filter.DISTANCE && badge.getMetric() == BadgeMetric.DISTANCE) {
			matches = true;
		} else if (filter == Filter.CALORIES && badge.getMetric() == BadgeMetric.ENERGY) {
			matches = true;
		} else if (filter == Filter.WORKOUTS && badge.getMetric() == BadgeMetric.WORKOUTS) {
			matches = true;
		}

		return matches;
	}

	/**
	 * Counts the number of items in the list that have bitmaps that are set (not null)
	 */
	private int getNumShowableItems() {
		int numShowableItems = 0;

		// Scans the whole list on each call, and getCount calls it each time the grid asks.
		for (BadgeData badgeData : m_badges) {
			if (badgeData.bitmap != null) {
				numShowableItems++;
			}
		}

		return numShowableItems;
	}

	/**
	 * Returns the bitmap corresponding to the showable item at the given position
	 */
	private Bitmap getBitmapAtPosition(int position) {
		// Same counting as onItemClicked, so a grid position refers to the same badge in both
		// places.
		int i = -1;
		Bitmap bitmap = null;

		for (BadgeData badgeData : m_badges) {
			if (badgeData.bitmap != null && (++i) == position) {
				bitmap = badgeData.bitmap;
				break;
			}
		}

		if (bitmap == null) {
			Log.e("BadgeGalleryActivity", "ERROR: asked for bitmap at invalid position");
		}

		return bitmap;
	}

	/* Custom Adapter to display badge images in the gallery */
	private class ImageViewAdapter extends BaseAdapter {

		private Context m_context;

		public ImageViewAdapter(Context context) {
			this.m_context = context;
		}

		@Override
		public int getCount() {
			return getNumShowableItems();
		}

		@Override
		public Object getItem(int position) {
			// Item and id are unused; clicks are resolved by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ImageView imageView;

			// A recycled view is reused as is; only a new one gets wrap-content size, centered
			// scaling and 8 pixels of padding.
			if (view == null) {
				imageView = new ImageView(m_context);
				imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imageView.setPadding(8, 8, 8, 8);
			} else {
				imageView = (ImageView) view;
			}

			Bitmap bitmap = getBitmapAtPosition(position);
			// When no bitmap is found the view is returned without setting an image.
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}

			return imageView;
		}

	}
}
