/*
 * Holds one sampled point of an ink stroke: position, timestamp, velocity and two curve control
 * points. set reuses the point and puts both control points back on the position.
 * computeControlPoints then moves them toward the neighbours, and speedFrom gives speed from the
 * distance and time gap to another point.
 */
package unnamed;

import com.ellevik.droid.framework.view.InkView;

public final class InkPoint {
  public float posX, posY;
  public float control1X = 0f, control1Y = 0f;
  public float control2X = 0f, control2Y = 0f;
  public float velocity = 0f;
  public long time;
  final InkView view;
  
  public InkPoint(InkView view, float posX, float posY, long time) {
    this.view = view;
    set(posX, posY, time);
  }
  
  public final InkPoint set(float posX, float posY, long time) {
    this.posX = posX;
    this.posY = posY;
    this.time = time;
    this.velocity = 0f;
    this.control1X = posX;
    this.control1Y = posY;
    this.control2X = posX;
    this.control2Y = posY;
    return this;
  }
  
  private float distanceTo(InkPoint point) {
    float dx = point.posX - posX;
    float dy = point.posY - posY;
    return (float)Math.sqrt(dx * dx  + dy * dy);
  }
  
  public final float speedFrom(InkPoint start) {
    // Gets speed as 1000 × distance ÷ (|time gap| × the view's speed scale), e.g. distance 5, gap
    // 10 and scale 1 give 500. Equal times divide a float by zero, which gives Infinity, or NaN if
    // the points coincide.
    return 1000f * distanceTo(start) / (Math.abs(start.time - time) * InkView.getSpeedScale(view));
  }

  // Places the curve control points around this point, based on its neighbours and the view's smoothing ratio.
  public final void computeControlPoints(InkPoint previousPoint, InkPoint nextPoint)
  {
    if ((previousPoint == null) && (nextPoint == null)) {
      return;
    }
    
    float smoothness = this.view.getSmoothingRatio();
    // At a stroke end only one control point moves, halfway toward the single neighbour scaled by
    // smoothness. The other keeps the position that set gave it.
    if (previousPoint == null) {
      this.control2X = (this.posX + smoothness * (nextPoint.posX - posX) / 2f);
      this.control2Y = (this.posY + smoothness * (nextPoint.posY - posY) / 2f);
      return;
    }
    if (nextPoint == null) {
      this.control1X = (this.posX + smoothness * (previousPoint.posX - posX) / 2f);
      this.control1Y = (this.posY + smoothness * (previousPoint.posY - posY) / 2f);
      return;
    }
    
    // Starts both control points at the midpoints of the segments to each neighbour.
    this.control1X = ((posX + previousPoint.posX) / 2f);
    control1Y = ((posY + previousPoint.posY) / 2f);
    control2X = ((posX + nextPoint.posX) / 2f);
    control2Y = ((posY + nextPoint.posY) / 2f);
    
    // Takes the share of the path length that lies before this point; distances 3 and 1 give 0.75,
    // placing the intermediate point three quarters of the way from control1 to control2. Two zero
    // distances give NaN.
    float distanceRatio = distanceTo(previousPoint)
                        / (distanceTo(previousPoint) + distanceTo(nextPoint));
    float intermediateX = control1X + distanceRatio * (control2X - control1X);
    float intermediateY = control1Y + distanceRatio * (control2Y - control1Y);
    
    // This shift moves the intermediate point onto this point, so both control points straddle it.
    float shiftX = posX - intermediateX;
    float shiftY = posY - intermediateY;
    
    // Smoothness 1 keeps the shifted midpoints, and smoothness 0 collapses both control points
    // onto this point.
    float inverseSmoothingRatio = 1.0F - smoothness;
    control1X += inverseSmoothingRatio * (intermediateX - control1X) + shiftX;
    control1Y += inverseSmoothingRatio * (intermediateY - control1Y) + shiftY;
    control2X += inverseSmoothingRatio * (intermediateX - control2X) + shiftX;
    control2Y += inverseSmoothingRatio * (intermediateY - control2Y) + shiftY;
  }
}
