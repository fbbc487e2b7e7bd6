/*
 * Draws a camera viewfinder overlay: a dark mask around a crop frame built from the session's
 * backRectF fractions, a border around that frame, and, while detection is on, a tinted quad over
 * the detected document corners with an instruction message. On each draw it checks that the four
 * corner points lie outside an inner box and meet at near-right angles. If they do, it locks them
 * for 400 ms and, in auto mode, runs a 3-2-1 countdown that ends by calling the activity's
 * focusAtTouch with null. In tap mode, a short tap inside the crop calls focusAtTouch with the
 * event and turns off taps until enableTouch is called. setCameraMode chooses which of these paths
 * onDraw and onTouch follow.
 */
package com.dortevik.app.vertifi.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.dortevik.app.vertifi.activity.VertifiCameraActivity;
import com.dortevik.pioneer.R;

import util.memory.MemoryUtil;
import deposit.check.DepositSession;
import app.alias.ResourceProvider;

public class VertifiCameraOverlay extends View implements View.OnTouchListener {

    /**
     * Receives focusAtTouch calls: with the tap event in tap mode, and with null when the auto
     * countdown runs out.
     */
    public VertifiCameraActivity activity;
    public DepositSession frameConfig;
    public Paint paint;

    public String message;
    public boolean detecting;
    // camera mode: 0 = auto, 1 = tap, 2 = none
    public int cameraMode;

    public Bitmap cameraIcon;

    /**
     * Crop frame in view pixels, computed once on the first onDraw by multiplying
     * frameConfig.backRectF fractions by viewWidth and viewHeight.
     */
    public int cropLeft, cropTop, cropRight, cropBottom;
    /**
     * Taken from frontRect's size in the constructor; onMeasure reports exactly these values, so
     * the view keeps this size whatever its parent offers.
     */
    public int viewWidth, viewHeight;
    /**
     * Position of the last ACTION_DOWN; ACTION_UP compares against it to tell a tap from a drag.
     */
    public Point touchDownPoint;
    public boolean tapEnabled;

    public int textSize = 60;
    public int textY, margin;

    /**
     * Time in ms until which a lock is kept even if the corners stop qualifying; -1 when there is
     * no lock.
     */
    public long stableUntil;
    public String countdownText;
    public int countdownTextSize = 120;
    /**
     * Start time of the auto countdown, or -1 when it is not running; it is set to stableUntil at
     * the first lock, so the digits appear 400 ms later.
     */
    public long countdownStart;

    /**
     * Mask pieces around the crop; each stays null when the crop reaches that view edge, and
     * onDraw skips the null ones.
     */
    public Rect topRect, bottomRect, leftRect, rightRect;

    public float strokeWidth, thinStrokeWidth;

    public Path guidePath;
    public Path cropPath;
    /**
     * Crop rect inset by 20% on each horizontal side and 30% on each vertical side; each detected
     * corner must lie beyond it toward its own corner.
     */
    public Rect innerRect;

    public Typeface typeface;

    /**
     * Latest detected document corners; nothing in this class writes them after construction, and
     * (0,0) fails the positive-coordinate test in onDraw.
     */
    public Point topLeft;
    public Point topRight;
    public Point bottomLeft;
    public Point bottomRight;

    /**
     * Copy of the corners from the last frame that passed the shape test; a zero x or y in
     * lockedTopLeft means no lock and hides the guide.
     */
    public Point lockedTopLeft;
    public Point lockedTopRight;
    public Point lockedBottomLeft;
    public Point lockedBottomRight;

    public int textColor, countdownColor, overlayColor, borderColor, guideColor, guideStrokeColor, shadowColor;

    public VertifiCameraOverlay( Context context ) {
        super( context );
        this.activity = (VertifiCameraActivity)context;
        this.frameConfig = DepositSession.SessionHolder.instance;
        setLayerType( View.LAYER_TYPE_SOFTWARE, null );
        setOnTouchListener( this );

        message = "";
        detecting = false;

        // Starts in tap mode but with detecting false, so only the mask and border are drawn until
        // setCameraMode is called.
        cameraMode = 1;
        cameraIcon = BitmapFactory.decodeResource( context.getResources(), R.drawable.camera );
        touchDownPoint = new Point( 0, 0 );
        tapEnabled = true;
        stableUntil = -1;
        countdownStart = -1;

        strokeWidth = 2 * MemoryUtil.ratio;
        thinStrokeWidth = 1f * MemoryUtil.ratio;

        viewWidth = frameConfig.frontRect.width();
        viewHeight = frameConfig.frontRect.height();

        topLeft = new Point();
        topRight = new Point();
        bottomLeft = new Point();
        bottomRight = new Point();
        lockedTopLeft = new Point();
        lockedTopRight = new Point();
        lockedBottomLeft = new Point();
        lockedBottomRight = new Point();

        textColor = Color.WHITE;
        countdownColor = Color.YELLOW;
        overlayColor = Color.BLACK;
        borderColor = Color.BLACK;
        // Keeps the constant's RGB channels and scales its alpha to a quarter.
        guideColor = Color.argb( Math.round( Color.alpha( 0x3F1B7E0E ) * 25 / 100f ), Color.red( 0x3F1B7E0E ), Color.green( 0x3F1B7E0E ), Color.blue( 0x3F1B7E0E ) );
        guideStrokeColor = Color.argb( 255, Color.red( 0x237E0E ), Color.green( 0x237E0E ), Color.blue( 0x237E0E ) );
        shadowColor = Color.BLACK;
    }

    /**
     * Values other than 0, 1 and 2 leave detecting, message and tapEnabled unchanged but are still
     * stored. Every call clears the countdown, while stableUntil and the locked corners stay, so a
     * current lock can outlast a mode change.
     */
    public void setCameraMode( int newCameraMode ) {
        if ( newCameraMode == 0 ) {
            detecting = true;
            message = ResourceProvider.instance.getString( R.string.alias_vertifi_camera_auto_message_txt );
            tapEnabled = false;
        }
        else if ( newCameraMode == 1 ) {
            detecting = true;
            message = ResourceProvider.instance.getString( R.string.alias_vertifi_camera_manual_message_txt );
            tapEnabled = true;
        }
        else if ( newCameraMode == 2 ) {
            detecting = false;
            message = "";
            tapEnabled = false;
        }
        cameraMode = newCameraMode;
        countdownText = null;

        countdownStart = -1;
        invalidate();
    }

    // angle in degrees at p1 between the lines to p2 and p3
    public static double angleAt(Point p1, Point p2, Point p3) {
        // Cosine rule: the dot product divided by the product of the two vector lengths. If either
        // vector has zero length, the result is NaN, every range check in onDraw is false, and no
        // lock happens. Example: p1 (0,0), p2 (10,0), p3 (0,10) gives a dot product of 0, and
        // acos(0) is 90 degrees.
        int dx1 = p2.x - p1.x, dy1 = p2.y - p1.y;
        int dx2 = p3.x - p1.x, dy2 = p3.y - p1.y;
        double dot = dy2 * dy1 + dx2 * dx1;

        return Math.acos( dot / (Math.hypot( dx2, dy2 ) * Math.hypot( dx1, dy1 )) ) * (180 / Math.PI);
    }

    public boolean isDetecting() {
        return detecting;
    }

    public void enableTouch() {
        tapEnabled = true;
    }

    @SuppressLint ( "DrawAllocation" )
    @Override
    public void onDraw( Canvas canvas ) {
        // The first draw builds all geometry once; later changes to viewWidth, viewHeight or
        // backRectF never reach the crop, the masks or the text position.
        if ( paint == null ) {
            paint = new Paint();

            // backRectF is treated as fractions of the view; for example, viewWidth 1000 with left
            // 0.05 gives cropLeft 50.
            cropLeft = (int) (viewWidth * frameConfig.backRectF.left);
            cropRight = (int) (viewWidth * frameConfig.backRectF.right);
            cropTop = (int) (viewHeight * frameConfig.backRectF.top);
            cropBottom = (int) (viewHeight * frameConfig.backRectF.bottom);

            innerRect = new Rect();
            // Example: a crop from 100 to 900 is 800 px wide, giving a 160 px inset, so
            // innerRect.left is 260 and innerRect.right is 740.
            innerRect.left = cropLeft + (int) ((cropRight - cropLeft) * 0.20);
            innerRect.right = cropRight - (int) ((cropRight - cropLeft) * 0.20);
            innerRect.top = cropTop + (int) ((cropBottom - cropTop) * 0.30);
            innerRect.bottom = cropBottom - (int) ((cropBottom - cropTop) * 0.30);

            guidePath = new Path();
            cropPath = new Path();
            cropPath.addRect( new RectF( cropLeft, cropTop, cropRight, cropBottom ), Path.Direction.CW );

            typeface = Typeface.create( "Helvetica", Typeface.NORMAL );

            // Top and bottom masks span the full width, while left and right masks span only the
            // crop's height, so the pieces never overlap.
            if ( cropTop > 0 ) {
                topRect = new Rect( 0, 0, viewWidth, cropTop );
            }

            if ( cropBottom < viewHeight ) {
                bottomRect = new Rect( 0, cropBottom, viewWidth, viewHeight );
            }

            if ( cropLeft > 0 ) {
                leftRect = new Rect( 0, cropTop, cropLeft, cropBottom );
            }

            if ( cropRight < viewWidth ) {
                rightRect = new Rect( cropRight, cropTop, viewWidth, cropBottom );
            }

            margin = (int) (8 * MemoryUtil.ratio);
            // The message baseline sits textSize plus margin below the vertical center; the camera
            // icon and countdown go above the center.
            textY = viewHeight / 2 + textSize + margin;
        }

        paint.setStyle( Paint.Style.FILL );
        paint.setColor( overlayColor );

        if ( topRect != null ) {
            canvas.drawRect( topRect, paint );
        }

        if ( bottomRect != null ) {
            canvas.drawRect( bottomRect, paint );
        }

        if ( leftRect != null ) {
            canvas.drawRect( leftRect, paint );
        }

        if ( rightRect != null ) {
            canvas.drawRect( rightRect, paint );
        }

        long now = System.currentTimeMillis();

        if ( detecting ) {
            int counter = 0;
            // A corner counts only if both coordinates are positive and it lies on its own side of
            // innerRect on both axes; for example, top-left must be left of and above it.
            if ( (topLeft.x > 0) && (topLeft.y > 0) && (topLeft.x <= innerRect.left) && (topLeft.y <= innerRect.top) ) {
                counter++;
            }

            if ( (bottomLeft.x > 0) && (bottomLeft.y > 0) && (bottomLeft.x <= innerRect.left) && (bottomLeft.y >= innerRect.bottom) ) {
                counter++;
            }

            if ( (topRight.x > 0) && (topRight.y > 0) && (topRight.x >= innerRect.right) && (topRight.y <= innerRect.top) ) {
                counter++;
            }

            if ( (bottomRight.x > 0) && (bottomRight.y > 0) && (bottomRight.x >= innerRect.right) && (bottomRight.y >= innerRect.bottom) ) {
                counter++;
            }

            double angleA = angleAt( topLeft, topRight, bottomLeft ),
                   angleB = angleAt( topRight, topLeft, bottomRight ),
                   angleC = angleAt( bottomLeft, topLeft, bottomRight ),
                   angleD = angleAt( bottomRight, topRight, bottomLeft );

            // A lock needs all four corners placed and every angle within 85 to 95 degrees; each
            // passing frame extends the lock to 400 ms past now.
            if ( counter == 4 && (angleA >= 85 && angleA <= 95) && (angleB >= 85 && angleB <= 95) && (angleD >= 85 && angleD <= 95) && (angleC >= 85 && angleC <= 95) ) {
                stableUntil = now + 400;

                if ( cameraMode == 0 ) {
                    // Only a frame that finds no countdown running sets the start, so consecutive
                    // passing frames don't restart it.
                    if ( countdownStart == -1 ) {
                        countdownStart = stableUntil;
                    }
                }

                lockedTopLeft.x = topLeft.x;
                lockedTopLeft.y = topLeft.y;
                lockedTopRight.x = topRight.x;
                lockedTopRight.y = topRight.y;
                lockedBottomLeft.x = bottomLeft.x;
                lockedBottomLeft.y = bottomLeft.y;
                lockedBottomRight.x = bottomRight.x;
                lockedBottomRight.y = bottomRight.y;
            }

            // Drops the lock once the 400 ms grace period has ended and not all corners qualify;
            // during the grace period a brief miss keeps the old quad shown. Returns before the
            // guide and text are drawn.
            if ( (now >= stableUntil) && (counter < 4) ) {
                lockedTopLeft.x = 0;
                lockedTopLeft.y = 0;
                lockedTopRight.x = 0;
                lockedTopRight.y = 0;
                lockedBottomLeft.x = 0;
                lockedBottomLeft.y = 0;
                lockedBottomRight.x = 0;
                lockedBottomRight.y = 0;
                stableUntil = -1;

                countdownStart = -1;
                countdownText = null;
                return;
            }

            // auto mode countdown; captures once it runs out
            if ( (countdownStart > 0) && (now > countdownStart) && (counter == 4) && (cameraMode == 0) ) {
                if ( now - countdownStart < 500 ) {
                    countdownText = "3";
                }
                else if ( now - countdownStart < 1000 ) {
                    countdownText = "2";
                }
                else if ( now - countdownStart < 1500 ) {
                    countdownText = "1";
                }
                else {
                    // Setting this back to -1 lets the next passing frame start a new countdown.
                    countdownStart = -1;
                    countdownText = "0";
                    activity.focusAtTouch( null );
                }
            }

            if ( (lockedTopLeft.x != 0) && (lockedTopLeft.y != 0) ) {
                paint.setColor( guideColor );
                paint.setStyle( Paint.Style.FILL );

                guidePath.reset();
                guidePath.moveTo( lockedTopLeft.x, lockedTopLeft.y );
                guidePath.lineTo( lockedTopRight.x, lockedTopRight.y );
                guidePath.lineTo( lockedBottomRight.x, lockedBottomRight.y );
                guidePath.lineTo( lockedBottomLeft.x, lockedBottomLeft.y );
                guidePath.lineTo( lockedTopLeft.x, lockedTopLeft.y );

                // Clipping out the quad and then filling the crop rect tints the area between the
                // document and the crop frame, leaving the document itself clear.
                canvas.clipPath( guidePath, Region.Op.DIFFERENCE );
                canvas.drawPath( cropPath, paint );

                paint.setColor( guideStrokeColor );
                paint.setStyle( Paint.Style.STROKE );
                paint.setStrokeWidth( thinStrokeWidth );

                guidePath.reset();
                guidePath.moveTo( lockedTopLeft.x, lockedTopLeft.y );
                guidePath.lineTo( lockedTopRight.x, lockedTopRight.y );
                guidePath.lineTo( lockedBottomRight.x, lockedBottomRight.y );
                guidePath.lineTo( lockedBottomLeft.x, lockedBottomLeft.y );
                guidePath.lineTo( lockedTopLeft.x, lockedTopLeft.y );

                canvas.drawPath( guidePath, paint );

                // The message and its extras appear only while a quad is locked and a message is
                // set; mode 2 empties the message.
                if ( message.length() > 0 ) {
                    paint.setAlpha( 224 );
                    paint.setStyle( Paint.Style.FILL );
                    paint.setColor( textColor );
                    paint.setAntiAlias( true );
                    paint.setTypeface( typeface );
                    paint.setTextAlign( Paint.Align.CENTER );
                    paint.setTextSize( textSize );
                    paint.setShadowLayer( 4 * MemoryUtil.ratio, 1.0f, -1.0f, shadowColor );

                    canvas.drawText( message, viewWidth / 2, textY, paint );

                    if ( cameraMode == 1 ) {
                        // Centers the icon horizontally, with its bottom edge one margin above the
                        // vertical center.
                        canvas.drawBitmap( cameraIcon, (viewWidth / 2) - (cameraIcon.getWidth() / 2), ((viewHeight / 2) - cameraIcon.getHeight()) - margin, paint );
                    }
                    else if ( (cameraMode == 0) && (countdownText != null) ) {
                        paint.setColor( countdownColor );
                        paint.setTextSize( countdownTextSize );
                        canvas.drawText( countdownText, viewWidth / 2, viewHeight / 2 - margin, paint );
                    }
                }
            }
        }

        // Clearing the shadow first keeps the text's shadow off the crop border.
        paint.setStyle( Paint.Style.STROKE );
        paint.setColor( borderColor );
        paint.setStrokeWidth( strokeWidth );
        paint.clearShadowLayer();

        guidePath.reset();
        guidePath.moveTo( cropLeft, cropTop );
        guidePath.lineTo( cropRight, cropTop );
        guidePath.lineTo( cropRight, cropBottom );
        guidePath.lineTo( cropLeft, cropBottom );
        guidePath.lineTo( cropLeft, cropTop );
        canvas.drawPath( guidePath, paint );

        super.onDraw( canvas );
    }

    @Override
    public void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
        setMeasuredDimension( viewWidth, viewHeight );
    }

    @Override
    public boolean onTouch( View view, MotionEvent event ) {
        // Still returns true while taps are off, so events are consumed either way.
        if ( !tapEnabled ) {
            return true;
        }

        switch ( event.getAction() ) {
            case MotionEvent.ACTION_DOWN:
                touchDownPoint.x = (int) event.getX();
                touchDownPoint.y = (int) event.getY();
                break;

            case MotionEvent.ACTION_UP:
                // A tap counts only if it started strictly inside the crop and the finger moved at
                // most 12 times ratio px on each axis. A hit turns taps off until enableTouch, so
                // a second tap can't trigger focus again.
                if ( (touchDownPoint.x > cropLeft) && (touchDownPoint.x < cropRight) && (touchDownPoint.y > cropTop) && (touchDownPoint.y < cropBottom) ) {
                    if ( (Math.abs( touchDownPoint.x - (int) event.getX() ) <= 12 * MemoryUtil.ratio) && (Math.abs( touchDownPoint.y - (int) event.getY() ) <= 12 * MemoryUtil.ratio) ) {
                        tapEnabled = false;
                        activity.focusAtTouch( event );
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                break;

            case MotionEvent.ACTION_CANCEL:
                // Zeroing the down point makes a later ACTION_UP fail the inside-crop test
                // whenever cropLeft and cropTop are not negative.
                touchDownPoint.x = 0;
                touchDownPoint.y = 0;
                break;
        }

        return true;
    }
}
