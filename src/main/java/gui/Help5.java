/*
 * Opens a fixed 600 by 400 window of general resource help, filled from Text/Help5.rtf relative to
 * the working directory. It sets up the frame, nests a panel around a scrollable RTF editor pane,
 * and parses the file straight into that pane's document; main only builds and shows it. When the
 * file cannot be opened or parsed, the stack trace is printed and the window still appears without
 * text.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.rtf.RTFEditorKit;

public class Help5 extends JFrame {

	   private static final long serialVersionUID = 8058467050581622932L;

	   public Help5()
	   {    
		  setTitle("Resources Help");
	      setSize(600,400);
	      setBackground(Color.gray);
	      getContentPane().setLayout(new BorderLayout());
	      // Dispose on close so dismissing help does not end the application.
	      setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	      setResizable(false);
	      setLocation(400, 200);
	      
	      JPanel topPanel = new JPanel();
	      topPanel.setLayout(new BorderLayout());
	      getContentPane().add(topPanel, BorderLayout.CENTER);
	      
	      RTFEditorKit rtf = new RTFEditorKit();
	      JEditorPane editor = new JEditorPane();
	      editor.setEditorKit(rtf);
	      editor.setBackground(Color.white);
	      // Scrolling via the viewport is needed because the frame cannot be resized to fit longer
	      // text.
	      JScrollPane scroller = new JScrollPane();
	      scroller.getViewport().add(editor);
	      topPanel.add(scroller, BorderLayout.CENTER);
	      
	      // The file is located only when the working directory contains Text; the stream is
	      // closed automatically whether or not the read succeeds.
	      try (FileInputStream fi = new FileInputStream("Text/Help5.rtf"))
	      {
	         // Inserts at offset 0 of the editor's empty document.
	         rtf.read(fi, editor.getDocument(), 0);
	      } catch (FileNotFoundException e)
	      {
	         e.printStackTrace();
	      } catch (IOException e)
	      {
	         e.printStackTrace();
	      } catch (BadLocationException e) 
	      {
	         e.printStackTrace();
		  }
	  }
	public static void main(String[] args) 
	   {
	      Help5 mainFrame = new Help5();
	      mainFrame.setVisible(true);
	   }
}
