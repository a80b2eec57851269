/*
 * Displays one badge's date, name, description and image, with a progress overlay whose visibility
 * the caller toggles. The child views are bound in onFinishInflate, so the setters only work on an
 * inflated instance such as one from getInstance.
 */
package com.pelvidor.app.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvidor.app.R;

public class BadgeDetailView extends RelativeLayout
{
    public static BadgeDetailView getInstance(Context context)
    {
        BadgeDetailView view = (BadgeDetailView)View.inflate(context, R.layout.badge_detail_layout, null);
        return view;
    }

    public BadgeDetailView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setDate(String date)
    {
        m_date.setText(date);
    }

    public void setBadgeName(String badgeName)
    {
        m_badgeName.setText(badgeName);
    }

    public void setDescription(String description)
    {
        m_description.setText(description);
    }

    public void setBadgeImage(Bitmap bitmap)
    {
        m_badgeImage.setImageBitmap(bitmap);
    }

    /**
     * Overloaded so the image can come from a Bitmap or from a drawable resource, and each call
     * replaces the previous image.
     */
    public void setBadgeImage(int resourceId)
    {
        m_badgeImage.setImageResource(resourceId);
    }

    public void setProgressSpinnerVisiblity(boolean visible)
    {
        // Hiding uses INVISIBLE, so the container keeps its layout space.
        int visibility = ( visible ) ? View.VISIBLE : View.INVISIBLE;
        m_progressSpinnerContainer.setVisibility(visibility);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        m_date = (TextView)findViewById(R.id.date);
        m_badgeName = (TextView)findViewById(R.id.badgeName);
        m_description = (TextView)findViewById(R.id.description);
        m_badgeImage = (ImageView)findViewById(R.id.badgeImage);
        // Held as a plain View because only its visibility is changed.
        m_progressSpinnerContainer = findViewById(R.id.progressSpinnerContainer);
    }

    private TextView m_date, m_badgeName, m_description;
    private ImageView m_badgeImage;
    private View m_progressSpinnerContainer;
}
