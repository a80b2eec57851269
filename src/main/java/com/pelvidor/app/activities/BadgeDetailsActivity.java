package com.pelvidor.app.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.pelvidor.api.AccountManager;
import com.pelvidor.api.ProgressBadge;
import com.pelvidor.api.ProgressBadgeImageClass;
import com.pelvidor.app.R;
import com.pelvidor.app.utils.AsyncBitmapFactory;
import com.pelvidor.app.utils.DisplayUtils;
import com.pelvidor.app.views.BadgeDetailView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import org.joda.time.LocalDate;

/**
 * Shows one badge with its award date and lets the user share its image. State arrives in a Bundle
 * under INTENT_EXTRA_NAME, or under the *_BUNDLE_KEY keys when restored.
 */
public class BadgeDetailsActivity extends PrevaFragmentActivity implements AsyncBitmapFactory.BitmapFactoryListener {

	// Keys for saving/restoring activity state
	public static final String DATE_AWARDED_BUNDLE_KEY = "DateBadgeAwarded";
	public static final String BADGE_SELF_LINK_BUNDLE_KEY = "BadgeSelfLink";
	public static final String SHOW_DATE_IN_TITLE_BUNDLE_KEY = "ShowDateInTitle";

	public static final String INTENT_EXTRA_NAME = "BadgeDetailData";

	private BadgeDetailView m_badgeDetailView;
	private String m_awardedDate = "";
	private Bitmap m_badgeBitmap = null;
	private String m_badgeSelfLink = "";
	private boolean m_showDateInTitle = false;

	private ProgressBadgeImageClass m_imageClass;

	// The size of the image file we create for sharing to social network sites.
	// The resultant image is the Badge image with white padding on the left
	// and right.
	private static final int BADGE_SHARE_IMAGE_X_DIMENSION = 403;
	/**
	 * The share image is 403x230. The badge is drawn into a 230x230 square that is offset (403 -
	 * 230) / 2 = 86 px from the left, which leaves 86 px of white on the left and 87 px on the
	 * right.
	 */
	private static final int BADGE_SHARE_IMAGE_Y_DIMENSION = 230;
	private static final String BADGE_SHARE_IMAGE_FILE_NAME = "badge_image.png";

	@Override
	protected void onCreation(Bundle savedInstanceState) {
		super.onCreation(savedInstanceState);

		m_badgeDetailView = BadgeDetailView.getInstance(this);
		setContentView(m_badgeDetailView);

		// Enables back button on the action bar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		initializeImageClass();

		// Intent data takes precedence over saved state, so the extras passed at launch are used
		// whenever they are present.
		Bundle intentData = getIntent().getBundleExtra(INTENT_EXTRA_NAME);
		if (intentData != null) {
			setState(intentData);
		} else if (savedInstanceState != null) {
			setState(savedInstanceState);
		} else {
			// We shouldn't get here, but if we do, activity can't be displayed.
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.badge_details_menu, menu);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The image load runs on while the screen is paused, so the image shows when it resumes.
		AsyncBitmapFactory factory = AsyncBitmapFactory.getInstance();
		factory.invalidateListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		saveState(outState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled = false;

		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			finish();
			isHandled = true;
		} else if (itemId == R.id.share_badge_menu_item) {
			shareBadge();
			isHandled = true;
		}

		if (isHandled == false) {
			isHandled = super.onOptionsItemSelected(item);
		}

		return isHandled;
	}

	@Override
	public void onBitmapLoaded(URL url, Bitmap bitmap) {
		// Loading of the image has finished; hide the spinner.
		m_badgeDetailView.setProgressSpinnerVisiblity(false);

		if (bitmap != null) {
			m_badgeBitmap = bitmap;
			m_badgeDetailView.setBadgeImage(m_badgeBitmap);
		}
	}

	/**
	 * These keys must match what setState reads and what the launching activity puts in its
	 * extras.
	 */
	private void saveState(Bundle bundle) {
		bundle.putString(DATE_AWARDED_BUNDLE_KEY, m_awardedDate);
		bundle.putString(BADGE_SELF_LINK_BUNDLE_KEY, m_badgeSelfLink);
		bundle.putBoolean(SHOW_DATE_IN_TITLE_BUNDLE_KEY, m_showDateInTitle);
	}

	private void setState(Bundle bundle) {
		// A missing key gives null for the strings and false for the flag. A null self link skips
		// the badge lookup in updateView.
		m_awardedDate = bundle.getString(DATE_AWARDED_BUNDLE_KEY);
		m_badgeSelfLink = bundle.getString(BADGE_SELF_LINK_BUNDLE_KEY);
		m_showDateInTitle = bundle.getBoolean(SHOW_DATE_IN_TITLE_BUNDLE_KEY);

		updateView();
	}

	private void shareBadge() {
		// Sharing does nothing until the badge image has loaded.
		if (m_badgeBitmap != null) {
			try {
				// Each share overwrites the same file in the app's files directory, so only the
				// latest badge image is kept.
				FileOutputStream fileOutputStream = openFileOutput(BADGE_SHARE_IMAGE_FILE_NAME, MODE_PRIVATE);

				if (writeBitmapToFile(m_badgeBitmap, fileOutputStream)) {
					// The URI must point to the same directory that openFileOutput wrote to; the
					// manifest's FileProvider shares that directory with the receiving app.
					File dir = getFilesDir();
					File file = new File(dir, BADGE_SHARE_IMAGE_FILE_NAME);
					Uri imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);

					Intent share = new Intent();
					share.setAction(Intent.ACTION_SEND);
					share.setType("image/png");
					share.putExtra(Intent.EXTRA_STREAM, imageUri);
					share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					share.putExtra(Intent.EXTRA_TEXT, getString(R.string.I_earned_a_Preva_badge_with_exclamation));

					startActivity(Intent.createChooser(share, getResources().getText(R.string.badge_details_share_menu_title)));
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	// Writes the provided bitmap to a file in the given file output stream
	// taking care to draw the image onto a larger, white background so that the
	// image has white on the left and right when shared to social networks.
	private boolean writeBitmapToFile(Bitmap bitmap, FileOutputStream fileOutputStream) {
		// Returns true only when compression and close both succeed. On an IOException the error
		// is logged and no share starts.
		boolean result = false;

		try {
			// Prepare an image
			Bitmap imageBitmap = Bitmap.createBitmap(BADGE_SHARE_IMAGE_X_DIMENSION, BADGE_SHARE_IMAGE_Y_DIMENSION, Bitmap.Config.ARGB_8888);
			// A new ARGB_8888 bitmap starts fully transparent, so it is filled with opaque white
			// for the padding.
			imageBitmap.eraseColor(Color.WHITE);
			// The source is scaled to 230x230, so bitmap filtering smooths the result. A source
			// that is not square is stretched.
			Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
			Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			Rect dstRect = new Rect(0, 0, BADGE_SHARE_IMAGE_Y_DIMENSION, BADGE_SHARE_IMAGE_Y_DIMENSION);
			dstRect.offset((BADGE_SHARE_IMAGE_X_DIMENSION - BADGE_SHARE_IMAGE_Y_DIMENSION) / 2, 0);
			Canvas canvas = new Canvas(imageBitmap);
			canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
			// PNG is lossless, so the quality value of 100 has no effect.
			if (imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)) {
				fileOutputStream.close();
				result = true;
			}
		} catch (IOException e) {
			Log.e("BadgeDetailsActivity", e.toString());
		}

		return result;
	}

	private void updateView() {
		// Show the award date in the title bar if requested; otherwise show
		// the generic badge detail title.
		if (m_showDateInTitle) {
			// The awarded date is parsed as an ISO date such as "yyyy-MM-dd", which matches
			// LocalDate.toString() in the gallery.
			String title = getFormattedTitleDate();
			setTitle(title);
		} else {
			setTitle(getString(R.string.Badge_Detail));
		}

		if (m_badgeSelfLink != null) {
			AccountManager accountManager = AccountManager.getInstance();
			ProgressBadge badge = accountManager.getProgressBadge(m_badgeSelfLink);
			if (badge != null) {
				m_badgeDetailView.setBadgeName(badge.getName());
				m_badgeDetailView.setDescription(badge.getDescription());

				URL imageURL = badge.getImage(m_imageClass);
				setBadgeImage(imageURL);

				// Show progress spinner
				m_badgeDetailView.setProgressSpinnerVisiblity(true);

				String date = getFormattedDate();
				m_badgeDetailView.setDate(date);
			}
		}
	}

	private void setBadgeImage(URL imageURLPath) {
		// Invalidating first means this activity waits on at most one load request.
		AsyncBitmapFactory factory = AsyncBitmapFactory.getInstance();
		factory.invalidateListener(this);
		factory.loadBitmap(imageURLPath, this);
	}

	private String getFormattedDate() {
		LocalDate date = LocalDate.parse(m_awardedDate);
		String dateFormat = getString(R.string.badge_details_badge_date_format);
		return date.toString(dateFormat);
	}

	private String getFormattedTitleDate() {
		LocalDate date = LocalDate.parse(m_awardedDate);
		String dateFormat = getString(R.string.badge_details_title_date_format);
		return date.toString(dateFormat);
	}

	private void initializeImageClass() {
		m_imageClass = DisplayUtils.getImageClass(getResources().getDisplayMetrics(), true);
	}
}
