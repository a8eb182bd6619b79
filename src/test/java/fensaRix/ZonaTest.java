/*
 * Checks that Zona.direzione gives 1 toward a zone with the same second range, 0 to 0.5, that lies
 * at smaller first coordinates.
 */
package fensaRix;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import util.PropertiesLoaderSC;

public class ZonaTest {

	@BeforeClass
	public static void loadProperties() {
		PropertiesLoaderSC.loadPropertyFile();
	}

	@Test
	public void theWayToAZoneBelowIsDown() {
		Zona zona = new Zona(new double[] { 0.5, 0 }, new double[] { 0.6, 0.5 });
		assertEquals(1, zona.direzione(new Zona(new double[] { 0.1, 0 }, new double[] { 0.2, 0.5 })));
	}
}
