package agents;

import java.io.Serializable;

/**
 * Evento è la classe base serializzabile degli eventi
 * 
 *
 */
public abstract class Evento implements Serializable{
	
	/**
	 * Fixed at 1; changing it makes previously serialized subclasses fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

}
