package gui;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.JPanel;

/**
 * Shows the picture of the splash window, stretched over the whole component.
 */
public class ImageLoader extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Relative path, resolved against the working directory. The image loads in the background,
	 * and drawImage with this panel as observer repaints when it arrives.
	 */
	private Image image = Toolkit.getDefaultToolkit().getImage("images/Self-CAN.jpg");

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Scaled to the panel's current size.
		g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
	}
}
