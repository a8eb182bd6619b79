/*
 * Checks the splash window and the help and credits windows: each must show its picture or text,
 * and the splash must open a visible ControlPanel.
 */
package gui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;

import javax.swing.JEditorPane;
import javax.swing.JFrame;

import org.junit.Test;

public class WindowsTest {

	/**
	 * Searches depth first and returns the first JEditorPane in container or in any nested
	 * container, or null if there is none.
	 */
	static JEditorPane editor(Container container) {
		for (Component c : container.getComponents()) {
			if (c instanceof JEditorPane)
				return (JEditorPane) c;
			if (c instanceof Container && editor((Container) c) != null)
				return editor((Container) c);
		}
		return null;
	}

	@Test
	public void theSplashShowsItsPictureAndLaunchesTheControlPanel() {
		Self self = new Self();
		assertTrue(self.frame.isVisible());
		assertTrue(self.image.getParent() == self.frame.getContentPane());

		self.next.doClick();
		assertFalse(self.frame.isVisible());
		boolean panelShown = false;
		for (Frame frame : Frame.getFrames())
			panelShown |= frame instanceof ControlPanel && frame.isVisible();
		assertTrue(panelShown);
	}

	@Test
	public void eachHelpAndTheCreditsShowTheirText() throws Exception {
		JFrame[] windows = { new Help1(), new Help2(), new Help3(), new Help4(), new Help5(), new Credits() };
		// Each text is expected inside the window with the same index; a failure message carries
		// the title and the whole text.
		String[] texts = { "My Port", "Search:", "Stop Agents", "CENTROID", "Update Resources", "Self-CAN" };
		for (int i = 0; i < windows.length; i++) {
			windows[i].setVisible(true);
			JEditorPane editor = editor(windows[i].getContentPane());
			String text = editor.getDocument().getText(0, editor.getDocument().getLength());
			assertTrue(windows[i].getTitle() + ": " + text, text.contains(texts[i]));
			windows[i].dispose();
		}
	}
}
