/*
 * Approximate trigonometry and small 2D vector helpers. initTab fills a 91-entry sine table for
 * whole degrees 0 to 90, and m_sin and m_cos fold every quadrant onto it, so initTab must run
 * before them. The arc-tangent functions use rational approximations, and computAng turns their
 * result into a heading in degrees.
 */
package MG.Engin.J2ME;

public class MGMathEngin
{
    private static float[] sinTable= null;

    public static void initTab()
    {
        sinTable = new float[91];
        for(int i = 0; i <= 90; i++)
        {
            sinTable[i] = (float) Math.sin(Math.toRadians(i));
        }
    }
    public static float arcTan(double r)
	  {
	    double   sum=0;   
	    if (Math.abs(r) <= 1)
	    {
	       // For |r| ≤ 1, atan(r) is approximated as r/(1+0.3r²) in radians; for example, r = 1
	       // gives about 0.769 against the exact 0.785.
	       sum =r/(1+0.3*(r*r)); 
	    }
	    else
	    {
	       double  tanTh;
	       tanTh=-r;
	       // Beyond that range it uses ±π/2 − r/(r²+0.295); for example, r = 2 gives 1.571 −
	       // 2/4.295 ≈ 1.105.
	       tanTh=tanTh/(r*r+0.295);
	       
	       if (r < -1)  
	       {
	          sum =tanTh;
	          sum =sum-(Math.PI/2.0);
	       }
	       else         
	       {
	          sum =tanTh;
	          sum =sum+(Math.PI/2.0);
	       }
	
	    }
	    return (float)sum;
	  }
	  
	  public static double arcTan2(double x,double y)
	  {
	    double sum=0;
	    if ((y ==0)&&(x == 0))
	    {
	    	return 0;
	    }
	    if (y > 0)
	    {
	       sum = arcTan(x/y);
	    }
	    else if (y < 0) 
	    {
	      if (x < 0)  
	      {  
	        sum =Math.PI - arcTan(x/y);
	        sum =-sum ;
	      }
	      else      
	      {  
	         sum =Math.PI - arcTan(-x/y);
	      }
	    }
	    else 
	    {
	       sum =Math.PI/2.0;
	       if (x < 0) sum =-sum;
	    }
	    return sum;
	  }
  public static float m_tan(int angle)
    {
    	return m_sin(angle)/m_cos(angle);
    }
    public static float m_atan(float tan)
    {
    	return arcTan(tan);
    }
    /**
     * Expects whole degrees from 0 to 359; a negative angle or one of 360 or more indexes outside
     * the table.
     */
    public static float m_cos(int angle)
    {
        if(angle < 90)	        return sinTable[90 - angle];
        else if(angle < 180)	        return -sinTable[angle - 90];
        else if(angle < 270)	        return -sinTable[270 - angle];
        else	return sinTable[angle - 270];
    }

    public static float m_sin(int angle)
    {
        if(angle < 90)	    return sinTable[angle];
        else if(angle < 180)	    return sinTable[180 - angle];
        else if(angle < 270)	    return -sinTable[angle - 180];
        else	    return -sinTable[360 - angle];
    }
    public static float computAng(float x, float y,float ex,float ey)
    {
    	// When x equals ex the division gives infinity or NaN and arcTan yields NaN, so the
    	// fallback returns 180 if y > ey, else 0. Otherwise it adds 270 when x < ex and 90 when
    	// not; for example, (0,0) toward (10,0) gives 270.
    	float stemp = arcTan((y - ey) / (x - ex));
        stemp =(float) Math.toDegrees(stemp);
        if(x < ex)	 stemp+=270.0f;
        else		stemp+=90.0f;
        if(Float.isNaN(stemp))
        {
        	if(y>ey)
        		return 180;
        	else
        		return 0;
        }
        return stemp;
    }
    public static PointF pointMul(PointF p,float f)
    {
    	return new PointF(p.x*f,p.y*f);
    }
    public static PointF pointAdd(PointF p1,PointF p2)
    {
    	return new PointF(p1.x+p2.x,p1.y+p2.y);
    }
    /**
     * Returns the 2D cross product p1 × p2; its sign tells on which side of p1 the vector p2 lies.
     */
    public static float pointMul(PointF p1,PointF p2)
    {
    	return p1.x*p2.y-p1.y*p2.x;
    }
    public static boolean pointEqual(PointF p1,PointF p2)
    {
    	if(p1.x==p2.x&&p1.y==p2.y) return true;
    	return false;
    }
    /**
     * Orders points by x first, then by y when x ties.
     */
    public static boolean pointBigMatch(PointF p1,PointF p2)
    {
    	if(p1.x>p2.x||(p1.x==p2.x&&p1.y>p2.y))
    		return true;
    	return false;
    }
}
