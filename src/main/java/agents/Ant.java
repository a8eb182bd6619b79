package agents;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import fensaRix.Risorsa;

/**
 * Carries a list of resources and a direction code; dead_time is stored here but nothing in these
 * files sets or reads it.
 */
public class Ant extends Evento{
	
	private static final long serialVersionUID = 1L;
	
	
	/**
	 * Values of the agentMode setting: how an ant measures a resource's distance from a centroid.
	 */
	final static public int FIXED_DIRECTION = 0;
	final static public int MANHATTAN_DISTANCE = 1;
	final static public int HIGHEST_DISTANCE = 2;
	
	//Lista di risorse trasportate
	public List<Risorsa> risorse = new LinkedList<Risorsa>();
	
	//Direction a cui tende
	public int direction;
	
	public Calendar dead_time;

}
