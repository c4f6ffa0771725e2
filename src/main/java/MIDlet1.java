/*
 * Entry MIDlet that builds the engine canvas from a dsWorld and a dsEvent and stores it in
 * rpgWorld.
 */
import MG.Engin.J2ME.MGCanvas;
import MG.Engin.J2ME.MGEvent;
import MG.Engin.J2ME.MGMidlet;
import MG.Engin.J2ME.MGWorld;

public class MIDlet1 extends MGMidlet {
	private MGWorld world = new dsWorld();
	private MGEvent event = new dsEvent();

	public MIDlet1() {
		this.rpgWorld = new MGCanvas(this.world, this.event);
	}
}
