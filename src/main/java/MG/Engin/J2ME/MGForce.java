/*
 * Accumulates a charge over repeated Run calls. After startF, each Run adds
 * addSpeed/MGCanvas.fps2, capped at maxForce. After cancel, each Run subtracts baseForce/fps2,
 * floored at zero. isFull and isEmpty compare the charge exactly with those two bounds, which the
 * clamping in Run makes reachable.
 */
package MG.Engin.J2ME;

public class MGForce
{
	private float angle,			//蓄力的角度
			  	  maxForce,		// 蓄力上限
			  	  addSpeed,		//蓄力上升的速度
			  	  currentForce,			//当前的蓄力值
			  	  baseForce;		//蓄力默认下降的速度
	private boolean autoMove,running;	
			
	public MGForce()
	{
	}
	public MGForce(float maxForce,float addSpeed,float angle,float baseForce,boolean autoMove)
	{
		this.maxForce = maxForce;
		this.addSpeed = addSpeed;
		this.angle = angle;
		this.autoMove = autoMove;
		this.baseForce = baseForce;
	}
	public void setF(float maxForce,float addSpeed,float angle,float baseForce,boolean autoMove)
	{
		this.maxForce = maxForce;		
		this.addSpeed = addSpeed;
		this.angle = angle;
		this.baseForce = baseForce;
		this.autoMove = autoMove;
	}
	public boolean getAutoMove()
	{
		return this.autoMove;
	}
	public void startF()
	{
		running = true;
	}
	public void cancel()
	{
		running = false;
	}
	public float getAngle()
	{
		return angle;
	}
	public float getForce()
	{
		// Adds baseForce on top of the charge, so an empty charge still reports baseForce.
		return currentForce+baseForce;
	}
	public void setCurrentForce(float force)
	{
		this.currentForce = force;
	}
	public float getCurrentForce(){
		return currentForce;
	}
	public boolean isFull()
	{
		if(this.currentForce == this.maxForce) return true;
		
		return false;
	}
	public void lostForce()
	{
		this.currentForce  = 0;
	}
	public boolean isEmpty()
	{
		if(this.currentForce == 0) return true;
		
		return false;
	}
	public void Run()
	{
		if(running)
		{
			// For example, addSpeed 30 with fps2 15 adds 2 per call, so maxForce 10 is reached on
			// the fifth call.
			this.currentForce+=this.addSpeed/MGCanvas.fps2;
			if(this.currentForce > this.maxForce)	currentForce = maxForce;
		}
		else
		{
			this.currentForce-=this.baseForce/MGCanvas.fps2;
			if(this.currentForce<0) currentForce = 0;
		}
	}
}
