/*
 * Drives a ControlPanel as a user would, setting and clicking its private fields by reflection: it
 * creates a network on a free loopback port, inserts a resource of type 7, searches for type 7 and
 * checks what the panel shows.
 */
package gui;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.net.ServerSocket;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.Test;

public class ControlPanelTest {

	@SuppressWarnings("unchecked")
	<T> T field(ControlPanel panel, String name) throws Exception {
		Field field = ControlPanel.class.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(panel);
	}

	@Test(timeout = 30000)
	public void createThenInsertThenSearchShowsTheFoundResource() throws Exception {
		ControlPanel panel = new ControlPanel();
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		this.<JTextField> field(panel, "jTextField").setText("127.0.0.1");
		this.<JTextField> field(panel, "jTextField1").setText(port + "");
		panel.createNet();
		assertEquals("tcp://127.0.0.1:" + port + "/", this.<JTextField> field(panel, "textFieldURL").getText());
		assertEquals(panel.getCAN().getID().toString(), this.<JTextField> field(panel, "textFieldID").getText());

		this.<JTextField> field(panel, "jTextField4").setText("7");
		this.<JButton> field(panel, "jButton1").doClick();
		this.<JTextField> field(panel, "textFieldRicerca").setText("7");
		this.<JButton> field(panel, "buttonSearch").doClick();
		assertEquals("7", this.<JTextField> field(panel, "textFieldResourceType").getText());
		// The one resource inserted is the first one held by the local node, so the search must
		// show its code.
		assertEquals(panel.getCAN().localNode.elenco_risorse.get(0).codice + "",
				this.<JTextField> field(panel, "textFieldResourceID").getText());
	}
}
