/*
 * Draws a circular goal compass by compositing ring, marker and icon bitmaps into an offscreen
 * back buffer, then scaling that buffer into a centered square of the view. Public setters store
 * angles, visibilities and the metric state, and they clear m_backBufferValid only when a value
 * actually changes. onDraw rebuilds the buffer through updateBackBuffer only while that flag is
 * false, then copies the buffer to the screen. The constructor creates the buffer at the gray ring
 * bitmap's size, and onSizeChanged computes the destination square, so onSizeChanged must run
 * before the first onDraw. Bitmaps are loaded from resources once and kept in a static cache
 * shared by every instance.
 */
package com.pelvidor.app.widgets.ThisWeekView;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.pelvidor.app.R;

import java.util.EnumMap;

public class GoalCompassBackground extends View {

	/**
	 * Filtering smooths the bitmaps when the buffer is scaled into a destination square of a
	 * different size, and when markers are drawn rotated.
	 */
	private Paint m_bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);


	/**
	 * By default only the white marker and the green ring are shown, until a setter changes them.
	 */
	private boolean m_blueMarkerVisible = false;
	private boolean m_whiteMarkerVisible = true;
	private boolean m_blackMarkerVisible = false;
	
	private boolean m_greenRingVisible = true;
	private boolean m_yellowRingVisible = false;
	
	/**
	 * Marker angles are canvas rotations in degrees, clockwise from 12 o'clock, because drawMarker
	 * draws each marker pointing straight up before the rotation applies.
	 */
	private float m_blueMarkerAngle = 0;
	private float m_whiteMarkerAngle = 0;
	private float m_blackMarkerAngle = 0;
	
	/**
	 * Ring sweep angles are in degrees starting at 12 o'clock; the green ring sweeps clockwise and
	 * the yellow ring counter-clockwise.
	 */
	private float m_greenRingSweepAngle = 0;
	private float m_yellowRingSweepAngle = 0;

	private MetricState m_metricState = MetricState.CALORIES;
	
	// Bitmap cache.
	private static EnumMap<BitmapId, Bitmap> BitmapCache = new EnumMap<BitmapId, Bitmap>(BitmapId.class);

	// Back buffer elements.
	boolean m_backBufferValid;
	/**
	 * Offscreen bitmap sized to the gray ring; m_backBufferCanvas draws into it, and
	 * m_backBufferBounds is the whole bitmap used as the source rect in onDraw.
	 */
	private Bitmap m_backBufferBitmap;
	private Rect m_backBufferBounds;
	private RectF m_backBufferBoundsF;
	private Canvas m_backBufferCanvas;
	/**
	 * Square of side min(w, h), centered in the view; it is set in onSizeChanged.
	 */
	private Rect m_drawDestinationRect;
	private Rect m_viewBounds;

	public GoalCompassBackground(Context context) 
	{
		this(context, null);
	}
	
	public GoalCompassBackground(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		// Loading the gray ring here fixes the buffer size before any layout happens.
		initializeBackBuffer();
	}

	public void setBlueMarkerAngle(float angle) 
	{ 
		// Setters only mark the buffer stale and do not call invalidate, so a change shows up at
		// the next onDraw the view receives.
		if (m_blueMarkerAngle != angle)
		{
			m_backBufferValid = false;			
			m_blueMarkerAngle = angle;
		}
	}
	
	public void setBlueMarkerVisibility(boolean visible) 
	{ 
		if (m_blueMarkerVisible != visible)
		{
			m_backBufferValid = false;			
			m_blueMarkerVisible = visible;
		}				
	}
	
	public void setWhiteMarkerAngle(float angle) 
	{ 
		if (m_whiteMarkerAngle != angle)
		{
			m_backBufferValid = false;
			m_whiteMarkerAngle = angle;			
		}			
	}
	
	public void setWhiteMarkerVisibility(boolean visible) 
	{ 
		if (m_whiteMarkerVisible != visible)
		{
			m_backBufferValid = false;
			m_whiteMarkerVisible = visible;		
		}
	}
	
	public void setBlackMarkerAngle(float angle) 
	{ 
		if (m_blackMarkerAngle != angle)				
		{
			m_backBufferValid = false;
			m_blackMarkerAngle = angle;		
		}
		
	}
	
	public void setBlackMarkerVisibility(boolean visible) 
	{ 		
		if (m_blackMarkerVisible != visible)
		{
			m_backBufferValid = false;			
			m_blackMarkerVisible = visible;				
		}
		
	}

	public void setGreenRingSweepAngle(float angle) 
	{ 		
		if (m_greenRingSweepAngle != angle)
		{			
			m_backBufferValid = false;
			m_greenRingSweepAngle = angle;
		}
	}
	
	public void setGreenRingVisibility(boolean visible) 
	{ 		
		if (m_greenRingVisible != visible)
		{
			m_backBufferValid = false;			
			m_greenRingVisible = visible;
		}
	}
	
	public void setYellowRingSweepAngle(float angle) 
	{ 
		// The comparison uses the value before it is raised, so passing 1.5 twice stores 3 each
		// time and marks the buffer stale each time.
		if (m_yellowRingSweepAngle != angle)
		{			
			// If angle is greater than 0 but less than 3, raise it to 3.
			if (angle > 0 && angle < 3)
			{
				// Example: a sweep of 1.5 degrees is stored and drawn as 3, while 0 and negative
				// values are kept as given.
				angle = 3;			
			}
			
			m_backBufferValid = false;
			m_yellowRingSweepAngle = angle;
		}				
	}	
	
	public void setYellowRingVisibility(boolean visible) 
	{ 		
		if (m_yellowRingVisible != visible)
		{
			m_backBufferValid = false;			
			m_yellowRingVisible = visible; 
		}
		
	}
	
	public void setMetricState(MetricState metricState)
	{
		if (m_metricState != metricState)
		{
			m_backBufferValid = false;			
			m_metricState = metricState; 		
		}
		
	}

	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
									
		// Compute the view bounds.
		m_viewBounds = new Rect(0, 0, w, h);		
		
		// Compute the destination rectangle for drawing the back buffer into the view.
		if (w > h)
		{							
			m_drawDestinationRect = new Rect(0, 0, h, h);							
		}
		else
		{				
			m_drawDestinationRect = new Rect(0, 0, w, w);
		}
		
		// Example: for w=400 and h=300 the square starts as (0,0,300,300); dx = 200 - 150 = 50 and
		// dy = 0, giving (50,0,350,300).
		int dx = m_viewBounds.centerX() - m_drawDestinationRect.centerX();
		int dy = m_viewBounds.centerY() - m_drawDestinationRect.centerY();
		m_drawDestinationRect.offset(dx, dy);
	}
	
    @Override 
    protected void onDraw(Canvas canvas) 
    {         
        super.onDraw(canvas);
        
        if (!m_backBufferValid)
        {
        	// Rebuilding only when stale means a redraw with no state change costs a single bitmap
        	// copy.
        	updateBackBuffer();
        }

        // Draw the back buffer.
        canvas.drawBitmap(m_backBufferBitmap, m_backBufferBounds, m_drawDestinationRect, m_bitmapPaint);
    }
    
    /**
     * Elements are drawn back to front in this order: gray ring, yellow ring, green ring, white,
     * black and blue markers, then the metric icon, so each later item covers the earlier ones.
     */
    private void updateBackBuffer()
    {
        // Clear the bitmap.
        m_backBufferBitmap.eraseColor(Color.TRANSPARENT);
    	
        // Draw the gray ring.
    	drawGrayRing();
    	
    	// Draw the yellow ring.
    	if (m_yellowRingVisible)
    	{
    		drawYellowRing(m_yellowRingSweepAngle);
    	}
    	
    	// Draw the green ring.    	
    	if (m_greenRingVisible)
    	{
    		drawGreenRing(m_greenRingSweepAngle);
    	}
    	
    	// Draw the white marker.
    	if (m_whiteMarkerVisible)
    	{
    		drawMarker(getBitmap(BitmapId.WHITE_MARKER), m_whiteMarkerAngle);
    	}    	    	

    	// Draw the black marker.
    	if (m_blackMarkerVisible)
    	{
    		drawMarker(getBitmap(BitmapId.BLACK_MARKER), m_blackMarkerAngle);
    	}    	    	
    	
    	// Draw the blue marker.
    	if (m_blueMarkerVisible)
    	{
    		drawMarker(getBitmap(BitmapId.BLUE_MARKER), m_blueMarkerAngle);
    	}    	
    	
    	// Draw the active metric icon.
    	drawMetricGraphic(m_metricState);
    	    	    	
    	// The flag is set last, so a rebuild that throws leaves the buffer still marked stale.
    	m_backBufferValid = true;
    }
    
    private void drawGrayRing()
    {
        Bitmap bitmap = getBitmap(BitmapId.GRAY_RING);
        // Ring bitmaps are drawn unscaled at the origin, so they line up with each other only when
        // their size matches the gray ring that set the buffer size.
        m_backBufferCanvas.drawBitmap(bitmap, 0, 0, m_bitmapPaint);    	
    }
    
    private void drawGreenRing(float angle)
    {
    	// The wedge clip limits the full green ring bitmap to its swept part; save and restore
    	// remove the clip before the next element is drawn.
    	Path clipPath = getRingClipPath(angle, true);
    	
        Bitmap bitmap = getBitmap(BitmapId.GREEN_RING);
        m_backBufferCanvas.save();
        m_backBufferCanvas.clipPath(clipPath);        
        m_backBufferCanvas.drawBitmap(bitmap, 0, 0, m_bitmapPaint);
        m_backBufferCanvas.restore();    	
        
    }
    
    private void drawYellowRing(float angle)
    {
    	// Passing false makes the yellow wedge grow counter-clockwise from 12 o'clock, the mirror
    	// of the green ring.
    	Path clipPath = getRingClipPath(angle, false);    	

        Bitmap bitmap = getBitmap(BitmapId.YELLOW_RING);
        m_backBufferCanvas.save();
        m_backBufferCanvas.clipPath(clipPath);        
        m_backBufferCanvas.drawBitmap(bitmap, 0, 0, m_bitmapPaint);
        m_backBufferCanvas.restore();    	
    }
    
    /**
     * Construct a path given an angle.
     * 
     * @param angle The sweep angle for the ring element.
     * @param clockwise If false, the arc is swept counter-clockwise.
     * @return The clipping path.
     */
    private Path getRingClipPath(float angle, boolean clockwise)
    {
    	if (!clockwise)
    	{
    		// A negative sweep makes addArc run counter-clockwise; for example, 90 becomes -90,
    		// which covers 12 o'clock back to 9 o'clock.
    		angle *= -1.0f;
    	}
    	
    	Path path = new Path();
    	path.moveTo(m_backBufferBoundsF.centerX(), m_backBufferBoundsF.centerY());
    	// In canvas coordinates 0 degrees is 3 o'clock, so -90 starts the arc at 12 o'clock. The
    	// arc and the line back to the center enclose a pie wedge; a sweep of 90 clips the quarter
    	// from 12 to 3 o'clock.
    	path.addArc(m_backBufferBoundsF, -90, angle);
    	path.lineTo(m_backBufferBoundsF.centerX(), m_backBufferBoundsF.centerY());    	
    	return path;
    }
    
    private void drawMetricGraphic(MetricState metricState)
    {
    	Bitmap bitmap = getBitmap(metricState);
    	
    	// Integer division centers the icon; for example, a 40-pixel-wide icon on a 200-pixel
    	// buffer gives left = 100 - 20 = 80.
    	float left = m_backBufferBoundsF.centerX() - bitmap.getWidth()/2;
    	float top = m_backBufferBoundsF.centerY() - bitmap.getHeight()/2;
    	
        m_backBufferCanvas.drawBitmap(bitmap, left, top, m_bitmapPaint);
    }
    
    /**
     * Draw a marker into the back buffer canvas.
     * 
     * @param markerBitmap The marker bitmap.
     * @param angle The rotation angle of the marker in degrees.
     * 
     */
    private void drawMarker(Bitmap markerBitmap, float angle)
    {
    	
    	// Rotate the coordinate system and draw the marker.
    	m_backBufferCanvas.save();
    	// Moving the origin to the buffer center makes the rotation below pivot about the compass
    	// center.
    	m_backBufferCanvas.translate(m_backBufferBoundsF.centerX(), m_backBufferBoundsF.centerY());
    	m_backBufferCanvas.rotate(angle);
    	// The offsets place the marker's bottom-center on the origin, so at angle 0 the marker
    	// extends straight up and the rotation swings it around the center.
    	m_backBufferCanvas.drawBitmap(markerBitmap, -markerBitmap.getWidth()/2, -markerBitmap.getHeight(), m_bitmapPaint);    	    	    	
    	m_backBufferCanvas.restore();
    }
    
	
    /**
     * Initialize bitmaps and back buffer bitmap.
     * 
     */
    private void initializeBackBuffer()
    {
    	// Size the back buffer to the gray ring bitmap.
    	int width = getBitmap(BitmapId.GRAY_RING).getWidth();
    	int height = getBitmap(BitmapId.GRAY_RING).getHeight();    	
    		    		
    	// Construct the back buffer bitmap.
    	m_backBufferBounds = new Rect(0, 0, width, height);
    	m_backBufferBoundsF = new RectF(0, 0, width, height);
    	// ARGB_8888 keeps an alpha channel, so areas cleared to transparent stay transparent when
    	// the buffer is drawn over the view.
    	m_backBufferBitmap = Bitmap.createBitmap(m_backBufferBounds.width(), m_backBufferBounds.height(), Bitmap.Config.ARGB_8888);
        m_backBufferCanvas = new Canvas(m_backBufferBitmap);	                
        m_backBufferValid = false;
    }
    
    /**
     * Return the metric graphic for the given metric state.
     * 
     * @param metricState The metric state.
     * 
     */
    private Bitmap getBitmap(MetricState metricState)
    {
    	// Each metric state maps to the BitmapId of the same name; a null state leaves bitmap
    	// null.
    	Bitmap bitmap = null;
    	
    	if (metricState == MetricState.CALORIES)
    	{
    		bitmap = getBitmap(BitmapId.CALORIES);
    	}
    	else if (metricState == MetricState.DURATION)
    	{
    		bitmap = getBitmap(BitmapId.DURATION);
    	}
    	else if (metricState == MetricState.DISTANCE)
    	{
    		bitmap = getBitmap(BitmapId.DISTANCE);
    	}
    	else if (metricState == MetricState.CALORIES_COMPLETE)
    	{
    		bitmap = getBitmap(BitmapId.CALORIES_COMPLETE);
    	}
    	else if (metricState == MetricState.DURATION_COMPLETE)
    	{
    		bitmap = getBitmap(BitmapId.DURATION_COMPLETE);
    	}
    	else if (metricState == MetricState.DISTANCE_COMPLETE)
    	{
    		bitmap = getBitmap(BitmapId.DISTANCE_COMPLETE);
    	}
    	    	
    	return bitmap;
    }
    
    /**
     * Return the bitmap with the given id. The bitmaps are internally cached.
     * 
     * @param bitmapId The bitmap resource id.
     * 
     * @return The bitmap.
     */
    private Bitmap getBitmap(BitmapId bitmapId)
    {
    	Bitmap bitmap = BitmapCache.get(bitmapId);
    	
    	// The cache is static, so each resource is decoded once per process and every instance
    	// shares the same Bitmap object.
    	if (bitmap == null)
    	{
    		bitmap = getBitmap(bitmapId.getResourceId());
    		BitmapCache.put(bitmapId, bitmap);
    	}
    	
    	return bitmap;
    }
    
    /**
     * Return the bitmap with given resource id.
     * 
     * @param resourceId The bitmap's resource id.
     * 
     * @return The bitmap.
     */
    private Bitmap getBitmap(int resourceId)
    {
    	Resources res = getResources();
    	// The cast requires each resource to be a bitmap drawable; any other drawable type throws
    	// ClassCastException.
    	BitmapDrawable b = (BitmapDrawable)res.getDrawable(resourceId);
    	return b.getBitmap();    	
    }
        
    private float convertDpToPixels(float dp)
    {
    	float scale = getContext().getResources().getDisplayMetrics().density;
    	// Example: 10 dp at a density of 2.0 gives 20 pixels.
    	return (dp * scale);
    }
	
    /**
     *  The metric state.
     */
    public enum MetricState
    {    	
    	CALORIES,
    	DURATION,
    	DISTANCE,
    	CALORIES_COMPLETE,
    	DURATION_COMPLETE,
    	DISTANCE_COMPLETE,
    }
    
    /**
     * Resource IDs for bitmaps used by this view.
     */
    private enum BitmapId
    {    	
    	/**
    	 * GRAY_RING also sets the back buffer size, so the other ring images are drawn against its
    	 * dimensions.
    	 */
    	GRAY_RING(R.drawable.compass_projected),
    	GREEN_RING(R.drawable.compass_actual),
    	YELLOW_RING(R.drawable.compass_deficit),
    	DISTANCE(R.drawable.compass_metric_distance),
    	CALORIES(R.drawable.compass_metric_calories),
    	DURATION(R.drawable.compass_metric_duration),
    	DISTANCE_COMPLETE(R.drawable.compass_metric_distance_complete),
    	CALORIES_COMPLETE(R.drawable.compass_metric_calories_complete),
    	DURATION_COMPLETE(R.drawable.compass_metric_duration_complete),
    	WHITE_MARKER(R.drawable.compass_marker_origin),
    	BLACK_MARKER(R.drawable.compass_marker_actual),
    	BLUE_MARKER(R.drawable.compass_marker_end);
    	   	
    	private int m_resourceId;
    	
    	private BitmapId(int resourceId)
    	{
    		m_resourceId = resourceId;
    	}
    	
    	public int getResourceId()
    	{
    		return m_resourceId;
    	}
    }
}
