/*
 * Builds and shows the launcher window: an image area above a row of three buttons. Launching
 * creates a ControlPanel, shows it and hides this frame; Credits opens a new Credits window on
 * each click; Exit ends the whole JVM. Screen size and icon are read once per instance as field
 * initialisers, before the constructor body runs and positions the frame.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class Self {
	 JFrame frame;
	 JPanel totalPanel;
	 JButton exit;
	 JButton credit;
	 JButton next;
	 ImageLoader image;
	 Toolkit kit = Toolkit.getDefaultToolkit();
	 /**
	  * Screen size is captured once, when the instance is created, and is not refreshed if the
	  * display changes later.
	  */
	 Dimension screenSize = kit.getScreenSize();
	 int screenHeight = screenSize.height;
	 int screenWidth = screenSize.width;
	 Image img = kit.getImage("images/Self-Icona.jpg");
	/**
	 * Costruttore.
	 */
	 public Self(){
		 frame = new JFrame();
		 // Closing this frame ends the process, unlike the help and credits windows, which only
		 // dispose themselves.
		 frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	     frame.setSize(400, 450);
		 frame.setResizable(false);
	     frame.setTitle("Self-CAN 1.0");
	     // Top-left corner at a third of the width and a quarter of the height; on a 1920 by 1080
	     // screen that is (640, 270).
	     frame.setLocation( screenWidth/3, screenHeight/4);
	     frame.setIconImage(img);
	     totalPanel = new JPanel();
	     image = new ImageLoader();
	     Container contentPane = frame.getContentPane();
	     // Added without a constraint, so the content pane's BorderLayout puts the image in the
	     // centre, above the button panel placed south.
	     contentPane.add(image);
	     credit = new JButton("Credits");
	     exit = new JButton("Exit");
	     next = new JButton("Launch Self-CAN");
	     totalPanel.add(next);
	     totalPanel.add(credit);
	     totalPanel.add(exit);
	     totalPanel.setBackground(Color.white);
	     frame.add(totalPanel,BorderLayout.SOUTH);
	     frame.setVisible(true);
	     next.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				ControlPanel controlPanel=new ControlPanel();
				// The launcher is hidden, not disposed, so it stays in memory while the control
				// panel is in use.
				frame.setVisible(false);
				controlPanel.setVisible(true);
			}
	     });
	     credit.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
		        // Each click opens another independent Credits window; earlier ones are not reused
		        // or closed.
		        Credits cred = new Credits();
				cred.setVisible(true);
			}
	     });
	     exit.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				// Terminates the JVM at once, closing every open window, including any Credits or
				// help windows.
				System.exit(0);
			}
	     });
	 }
	 /**
	  * Metodo main richiamato per l'esecuzione.
	  */
	 public static void main(String[] args){
		 new Self();
	 }
}
