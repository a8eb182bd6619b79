/*
 * Builds a fixed-layout Swing window that drives one peer of the network. From it the user creates
 * or joins a net, inserts and searches integer resources, refreshes the local resource list and
 * centroid, and stops or restarts agents. The constructor loads properties, builds every panel
 * through lazy getters, and then creates the Peer that all listeners call. Node buttons start
 * disabled and are switched on by createNet or joinNodo, while Leave switches Create and Join back
 * on. Panels are ordered by an integer code taken from the peer ID, which is set when create or
 * join gets that far.
 */
package gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import fensaRix.Peer;
import fensaRix.Risorsa;
import fensaRix.ServiceException;
import fensaRix.proxy.CommunicationException;
import fensaRix.proxy.URL;

import util.PropertiesLoaderSC;

/**
 * Controlpanel
 * 
 * Descrizione:
 * Invia i comandi per gestire un nodo del CAN
 * 
 */
public class ControlPanel  extends JFrame implements Comparable<ControlPanel> {
  private static final long serialVersionUID = 1L;
  private JPanel jContentPane = null;
  private JTextField jTextField = null;
  private JTextField jTextField1 = null;
  private JTextField jTextField2 = null;
  private JLabel jLabel = null;
  private JLabel resource_name_label = null;
  private JLabel jLabel1 = null;
  private JLabel jLabel2 = null;
  private JPanel jPanel = null;
  private JPanel jPanel2 = null;
  private JScrollPane jScrollPane = null;
  /**
   * Static, so one reference is shared by every ControlPanel. getJList creates it only while it is
   * still null, so later instances reuse the first list.
   */
  public static JList jList = null;
  private JButton jButton3 = null;  //  @jve:decl-index=0:visual-constraint="587,95"
  private JButton jHelp1 = null;
  private JButton jHelp2 = null;
  private JButton jHelp3 = null;
  private JButton jHelp4 = null;
  private JButton jHelp5 = null;
  private JPanel jPanel3 = null;
  private JLabel jLabel5 = null;
  private JTextField textFieldURL = null;
  private JLabel jLabel52 = null;
  private JTextField textFieldID = null;
  /**
   * The peer behind this window. It is assigned after initialize, and the listeners installed
   * there read it only when a user event fires, by which time the constructor has finished.
   */
  private Peer can = null;
  private JLabel jLabel21 = null;
  private JTextField jTextField3 = null;
  private JButton jButton4 = null;  //  @jve:decl-index=0:visual-constraint="281,304"
  /**
   * Static like jList, but getJContentPane assigns a new field on every construction, so it refers
   * to the field of the most recently built panel. Every centroid refresh writes its text here.
   */
  public static JTextField textFieldCENTROID = null;
  private JLabel jLabel61 = null;
  private JButton jLockAgents = null;
  private JButton jUnlockAgents = null;  //  @jve:decl-index=0:visual-constraint="504,251"
  private JButton jButton1 = null;  //  @jve:decl-index=0:visual-constraint="270,296"
  /**
   * Primary ordering key for compareTo, parsed from the peer ID by createNet or joinNodo. It stays
   * 0 until one of them reaches that step.
   */
  private int code;
  /**
   * Secondary ordering key. Only compareTo fills it in, and only when two primary codes tie.
   */
  private int code2;
  private JLabel resource_name_label_2 = null;
  private JLabel jLabelAgents = null;
  private JTextField jTextField4 = null;
  /**
   * Set on the first Enter press in jTextField4, so that only that first insert refreshes the
   * centroid field.
   */
  private boolean launched;
  private JButton buttonSearch = null;  //  @jve:decl-index=0:visual-constraint="64,353"
  private JButton jButtonLeave = null;  //  @jve:decl-index=0:visual-constraint="258,146"
  private JButton buttonJoinNet = null;  //  @jve:decl-index=0:visual-constraint="259,96"
  private JButton buttonCreateNet = null;  //  @jve:decl-index=0:visual-constraint="38,96"
  private JTextField textFieldRicerca = null;
  private JMenuBar jJMenuBar = null;
  private JPanel jPanel1 = null;
  private JPanel jPanel5 = null;
  private JPanel jPanel6 = null;
  private JPanel jPanelInfoRes = null;
  private JLabel jLabelOw = null;
  private JTextField textFieldResourceOwnerID = null;
  private JLabel jLabelURL = null;
  private JTextField textFieldResourceOwnerURL = null;
  private JLabel labelFoundResourceName = null;
  private JLabel labelFoundResourceID = null;
  private JTextField textFieldResourceType = null;
  private JTextField textFieldResourceID = null;
  
  
  /**
   * Screen size is read while the fields initialise, which happens before the constructor body
   * calls initialize. screenWidth and screenHeight are therefore ready for setLocation.
   */
  Toolkit kit = Toolkit.getDefaultToolkit();
  Dimension screenSize = kit.getScreenSize();
  int screenHeight = screenSize.height;
  int screenWidth = screenSize.width;
  
  /**
   * Costruttore!
   * 
   */
  public ControlPanel(){
    super();
    
    
    /* Caricamento proprietà */
	PropertiesLoaderSC.loadPropertyFile();
	
	launched = false;
	
    // The UI is built before the peer exists. This works because the listeners read can only when
    // fired, and by then it has been assigned below.
    this.initialize();
    
    can = new Peer();

  }
  
  private void initialize() {
      // Every panel uses a null layout with absolute bounds sized for this fixed 980x604 frame,
      // which is why resizing is turned off below.
      this.setSize(980, 604);
      this.setJMenuBar(getJJMenuBar());
      this.setContentPane(getJContentPane());
      this.setTitle("Self-CAN 1.0");
      Toolkit kit = Toolkit.getDefaultToolkit();
      Image img = kit.getImage("images/Self-Icona.jpg");
      this.setIconImage(img);
      // Offsets the window by a sixth of the screen width and a fifth of its height. On a
      // 1920x1080 screen it opens at (320, 216).
      this.setLocation(screenWidth/6, screenHeight/5);
      this.setResizable(false);
      // Closing this window ends the whole JVM, not just this frame.
      this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
  }

  private JPanel getJContentPane() {
    if (jContentPane == null) {
      // Labels shared with sub-panels are created here first, because getJPanel, getJPanel3,
      // getJPanel5 and getJPanel6 add them without creating them. Moving these lines after the add
      // calls below would hand null components to add.
      resource_name_label = new JLabel();
      resource_name_label.setText("Resource type");
      resource_name_label.setBounds(new Rectangle(8, 30, 130, 24));
      resource_name_label_2 = new JLabel();
      resource_name_label_2.setText("Resource type");
      resource_name_label_2.setBounds(new Rectangle(35, 29, 130, 24));
      jLabelAgents = new JLabel();
      jLabelAgents.setText("");
      jLabelAgents.setBounds(new Rectangle(15, 245, 153, 24));
      jLabelAgents.setForeground(Color.red);
      jLabel61 = new JLabel();
      jLabel61.setText("CENTROID ");
      jLabel61.setBounds(new Rectangle(3, 101, 160, 19));
      textFieldCENTROID = new JTextField();
      textFieldCENTROID.setEditable(false);
      textFieldCENTROID.setText("");
      textFieldCENTROID.setBounds(new Rectangle(83, 101, 150, 19));
      jLabel2 = new JLabel();
      jLabel2.setText("Contact Address");
      jLabel2.setBounds(new Rectangle(8, 80, 160, 16));
      jLabel1 = new JLabel();
      jLabel1.setText("My Port");
      jLabel1.setBounds(new Rectangle(8, 48, 160, 16));
      jLabel = new JLabel();
      jLabel.setText("My Address");
      jLabel.setBounds(new Rectangle(8, 16, 160, 16));
      jContentPane = new JPanel();
      // With no layout manager, each child panel is placed by its own setBounds call.
      jContentPane.setLayout(null);
      jContentPane.add(getJPanel(), null);
      jContentPane.add(getJPanel2(), null);
      jContentPane.add(getJPanel1(), null);
      jContentPane.add(getJPanel5(), null);
      jContentPane.add(getJPanel6(), null);
    }
    return jContentPane;
  }

  /**
   * This method initializes jTextField	
   * 	
   * @return javax.swing.JTextField	
   */
  private JTextField getJTextField() {
    if (jTextField == null) {
      jTextField = new JTextField();
      jTextField.setBounds(new Rectangle(146, 12, 177, 20));
      try{
        // Prefills the local address with this host's IP. If the host cannot be resolved, the
        // field is left empty, and createNet and joinNodo refuse to run until the user types an
        // address.
        InetAddress loc = InetAddress.getLocalHost();
        jTextField.setText(loc.getHostAddress());}catch(UnknownHostException e){}
    }
    return jTextField;
  }

  /**
   * This method initializes jTextField1	
   * 	
   * @return javax.swing.JTextField	
   */
  private JTextField getJTextField1() {
    if (jTextField1 == null) {
      jTextField1 = new JTextField();
      jTextField1.setBounds(new Rectangle(146, 44, 177, 22));
      jTextField1.setText("");
    }
    return jTextField1;
  }

  /**
   * This method initializes jTextField2	
   * 	
   * @return javax.swing.JTextField	
   */
  private JTextField getJTextField2() {
    if (jTextField2 == null) {
      jTextField2 = new JTextField();
      jTextField2.setBounds(new Rectangle(146, 78, 177, 20));
      jTextField2.setText("");
    }
    return jTextField2;
  }

  /**
   * This method initializes jPanel	
   * 	
   * @return javax.swing.JPanel	
   */
  private JPanel getJPanel() {
    if (jPanel == null) {
      // The Contact Port label is built here, unlike the other labels of this panel, which
      // getJContentPane creates beforehand.
      jLabel21 = new JLabel();
      jLabel21.setBounds(new Rectangle(8, 112, 122, 16));
      jLabel21.setText("Contact Port");
      jPanel = new JPanel();
      jPanel.setLayout(null);
      jPanel.setBounds(new Rectangle(7, 13, 344, 213));
      jPanel.setBorder(BorderFactory.createTitledBorder(null, "Connection Information", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
      jPanel.add(getJTextField2(), null);
      jPanel.add(getJTextField1(), null);
      jPanel.add(getJTextField(), null);
      jPanel.add(jLabel, null);
      jPanel.add(jLabel1, null);
      jPanel.add(jLabel2, null);
      jPanel.add(jLabel21, null);
      jPanel.add(getJTextField3(), null);
      jPanel.add(getJButtonLeave(), null);
      jPanel.add(getButtonJoinNet(), null);
      jPanel.add(getJButtonCreateNet(), null);
      jPanel.add(getJHelp1(), null);
    }
    return jPanel;
  }

  /**
   * This method initializes jPanel2	
   * 	
   * @return javax.swing.JPanel	
   */
  private JPanel getJPanel2() {
    if (jPanel2 == null) {
      jPanel2 = new JPanel();
      jPanel2.setLayout(null);
      jPanel2.setBounds(new Rectangle(653, 13, 313, 544));
      jPanel2.add(getJScrollPane(), null);
      jPanel2.add(getJButton3(), null);
      jPanel2.add(getJHelp5(), null);
      jPanel2.setBorder(BorderFactory.createTitledBorder(null, "Resources", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
    }
    return jPanel2;
  }

  /**
   * This method initializes jScrollPane	
   * 	
   * @return javax.swing.JScrollPane	
   */
  private JScrollPane getJScrollPane() {
    if (jScrollPane == null) {
      jScrollPane = new JScrollPane();
      jScrollPane.setBounds(new Rectangle(7, 65, 300, 440));      
      jScrollPane.setViewportView(getJList());
    }
    return jScrollPane;
  }

  /**
   * This method initializes jList	
   * 	
   * @return javax.swing.JList	
   */
  private JList getJList() {
    if (jList == null) {
      // Created once for the whole class. Both the Update Resources button and the Insert Resource
      // button write the peer's resource list into it.
      jList = new JList();
    }
    return jList;
  }

  private JButton getJLockAgents() {
    if (jLockAgents == null) {
      jLockAgents = new JButton();
      jLockAgents.setBounds(new Rectangle(12, 180, 150, 25));
      jLockAgents.setText("Stop Agents");
      // Starts disabled. createNet and joinNodo enable both agent buttons together.
      jLockAgents.setEnabled(false);
      jLockAgents.addActionListener(new java.awt.event.ActionListener() {
        public synchronized void actionPerformed(java.awt.event.ActionEvent e) {
          // Raises the static Peer.block flag, which is one value for every Peer in the JVM. This
          // listener sends nothing itself; it only updates the warning label and the button
          // colour.
          Peer.block = true;
          jLabelAgents.setText("Agents have been stopped!");
          jLockAgents.setForeground(Color.red);
        }
      });
    }
    return jLockAgents;
  }

  private JButton getJUnlockAgents() {
    if (jUnlockAgents == null) {
      jUnlockAgents = new JButton();
      jUnlockAgents.setBounds(new Rectangle(12, 210, 150, 25));
      jUnlockAgents.setText("Restart Agents");
      jUnlockAgents.setEnabled(false);
      jUnlockAgents.addActionListener(new java.awt.event.ActionListener() {
        
        public synchronized void actionPerformed(java.awt.event.ActionEvent e) {
          // Clears the flag before asking the peer to create an ant. The label and button colour
          // are reset afterwards even when createAnt fails and the dialog has been shown.
          Peer.block = false;
          try {
			can.createAnt();
		} catch (CommunicationException e1) {
			JOptionPane.showMessageDialog(ControlPanel.this, e1.getMessage(), "Error", JOptionPane.WARNING_MESSAGE);
		}
          jLabelAgents.setText("");
          jLockAgents.setForeground(Color.black);
        }
      });
      
    }
    return jUnlockAgents;
  }

  /**
   * This method initializes jButton3	
   * 	
   * @return javax.swing.JButton	
   */
  private JButton getJButton3() {
    if (jButton3 == null) {
      jButton3 = new JButton();
      jButton3.setBounds(new Rectangle(60, 30, 200, 24));
      jButton3.setText("Update Resources");
      // Disabled until createNet or joinNodo enables it along with the other node controls.
      jButton3.setEnabled(false);
      jButton3.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          // Copies the local node's resource list into the static jList. toArray produces a
          // separate array, so later changes to the node's list appear only after another update.
          java.util.List<Risorsa> lista = can.localNode.getElenco_risorse();
          jList.setListData(lista.toArray());
          jList.updateUI();
          // Builds the centroid text as comma-separated coordinates in brackets. For example,
          // {1.0, 2.5} gives "[ 1.0, 2.5 ]" and an empty array gives "[  ]". Four other listeners
          // repeat the same loop.
          String s = "[ ";
          try {
			double[] d = can.getCentroid();
			for (int i = 0; i < d.length; i++) {
			  s += d[i];
			  if (i < d.length-1)
			    s += ", ";
			}
			s += " ]";
			textFieldCENTROID.setText(s);
		} catch (CommunicationException e1) {
			JOptionPane.showMessageDialog(ControlPanel.this, e1.getMessage(), "Error", JOptionPane.WARNING_MESSAGE);
		}
        }
      });
    }
    return jButton3;
  }

  /**
   * This method initializes jPanel3	
   * 	
   * @return javax.swing.JPanel	
   */
  private JPanel getJPanel3() {
    if (jPanel3 == null) {
      // The URL and ID fields are read-only. createNet and joinNodo fill them once the peer has
      // been created or has joined.
      textFieldID = new JTextField();
      textFieldID.setEditable(false);
      textFieldID.setBounds(new Rectangle(83, 29, 150, 19));
      textFieldID.setText("");
      jLabel52 = new JLabel();
      jLabel52.setBounds(new Rectangle(3, 29, 80, 19));
      jLabel52.setText("My ID");
      textFieldURL = new JTextField();
      textFieldURL.setEditable(false);
      textFieldURL.setBounds(new Rectangle(83, 5, 150, 19));
      textFieldURL.setText("");
      jLabel5 = new JLabel();
      jLabel5.setBounds(new Rectangle(3, 5, 80, 19));
      jLabel5.setText("My URL");
      jPanel3 = new JPanel();
      jPanel3.setLayout(null);
      jPanel3.setBounds(new Rectangle(14, 27, 240, 129));
      jPanel3.add(jLabel5, null);
      jPanel3.add(textFieldURL, null);
      jPanel3.add(jLabel52, null);
      jPanel3.add(textFieldID, null);
      // jLabel61 and textFieldCENTROID come from getJContentPane, so this getter must run after
      // that method has created them.
      jPanel3.add(jLabel61, null);
      jPanel3.add(textFieldCENTROID, null);
   
      
    }
    return jPanel3;
  }

  /**
   * This method initializes jTextField3	
   * 	
   * @return javax.swing.JTextField	
   */
  private JTextField getJTextField3() {
    if (jTextField3 == null) {
      jTextField3 = new JTextField();
      jTextField3.setBounds(new Rectangle(146, 110, 177, 20));
      jTextField3.setText("");
    }
    return jTextField3;
  }

  /**
   * This method initializes jButton4	
   * 	
   * @return javax.swing.JButton	
   */
  private JButton getJButton4() {
    if (jButton4 == null) {
      jButton4 = new JButton();
      jButton4.setText("Data Update");
      jButton4.setEnabled(false);
      jButton4.setBounds(new Rectangle(17, 173, 128, 25));
      jButton4.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          // Refreshes only the centroid, without touching the resource list as Update Resources
          // does.
          String s = "[ ";
          try {
			double[] d = can.getCentroid();

            for (int i = 0; i < d.length; i++) {
              s += d[i];
              if (i < d.length-1)
                s += ", ";
            }
            s += " ]";
            textFieldCENTROID.setText(s);
		} catch (CommunicationException e1) {
			JOptionPane.showMessageDialog(ControlPanel.this, e1.getMessage(), "Error", JOptionPane.WARNING_MESSAGE);
		}
        }
      });
    }
    return jButton4;
  }
  
  public void createNet() {
    // Both the local address and the local port must be non-empty. The port is not checked as a
    // number here: that is left to URL and create, and any exception they throw ends in the dialog
    // below.
    if (!jTextField.getText().equals("") && !jTextField1.getText().equals("")){
      try {
        String protocol = URL.KNOWN_PROTOCOLS.get(0);
        URL localURL = new URL(protocol + "://" + this.jTextField.getText() + ":" + this.jTextField1.getText() + "/ ");
        can.create(localURL);
        // Node controls are enabled only once create has succeeded.
        this.jButtonLeave.setEnabled(true);
        this.jButton3.setEnabled(true);
        this.jButton1.setEnabled(true);
        this.jButton4.setEnabled(true);
        this.buttonSearch.setEnabled(true);
        this.jLockAgents.setEnabled(true);
        this.jUnlockAgents.setEnabled(true);
        // Concatenating with an empty string turns the value into its text; a null would show as
        // "null".
        textFieldURL.setText(can.getURL() + "");
        textFieldID.setText(can.getID() + "");
        
        String s = can.getID().toDecimalString(1);
        
        // Create and Join are disabled so this panel cannot start a second node until Leave
        // enables them again.
        this.buttonCreateNet.setEnabled(false);
        this.buttonJoinNet.setEnabled(false);
        // Drops the last character of the decimal ID before parsing, so a string such as "42]"
        // yields code 42. If the parse fails, the catch shows the message, and the controls
        // switched above stay as they are.
        code = Integer.parseInt(s.substring(0, s.length()-1));
      } catch (Exception se) {
    	  // Catches any exception from URL, create or the parse and leaves the window open, unlike
    	  // joinNodo, which exits.
    	  JOptionPane.showMessageDialog(this, se.getMessage(), "Error", JOptionPane.WARNING_MESSAGE);
      }
    }
    else JOptionPane.showMessageDialog(this, "Impossible to create the net. Control the address and port parameters!", "Error", JOptionPane.WARNING_MESSAGE);

  }
  
  public void joinNodo() {
    // Join needs all four fields: the local address and port, plus the contact node's address and
    // port.
    if (!this.jTextField.getText().equals("") && !jTextField1.getText().equals("") && !jTextField2.getText().equals("") 
        && !jTextField3.getText().equals("")) {
      // The node controls are switched on before the URLs are built or join is tried. Any failure
      // after this point is handled by the catch below, which exits the JVM.
      this.jButtonLeave.setEnabled(true);
      this.jButton3.setEnabled(true);
      this.jButton1.setEnabled(true);
      this.jButton4.setEnabled(true);
      this.buttonSearch.setEnabled(true);
      this.jLockAgents.setEnabled(true);
      this.jUnlockAgents.setEnabled(true);
      
      String protocol = URL.KNOWN_PROTOCOLS.get(0);
	  try {
		URL localURL = new URL(protocol + "://" + this.jTextField.getText() + ":" + this.jTextField1.getText() + "/ ");
		URL bootstrapURL = new URL(protocol + "://" + this.jTextField2.getText() + ":" + this.jTextField3.getText() + "/ ");
	  
      // Joins through the contact node at bootstrapURL. On success, Create and Join are disabled,
      // and the URL, ID and code are filled in exactly as createNet does it.
      can.join(localURL, bootstrapURL);
      this.buttonJoinNet.setEnabled(false);
      this.buttonCreateNet.setEnabled(false);
      textFieldURL.setText(can.getURL() + "");
      textFieldID.setText(can.getID() + "");
      String s = can.getID().toDecimalString(1);
      
      code = Integer.parseInt(s.substring(0, s.length()-1));
	  } catch (Exception e) {
		// Any exception, including an ID string that does not parse, is shown and printed, and the
		// JVM then terminates with status 0.
		JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.WARNING_MESSAGE);
		e.printStackTrace();
		System.exit(0);
		
		
	}
    
      
    }    
    else {
      // With any field empty, Leave is forced off and nothing is sent to the peer.
      this.jButtonLeave.setEnabled(false);
      JOptionPane.showMessageDialog(this, "Impossible to join the net. All the connection informations are needed!", "Error", JOptionPane.WARNING_MESSAGE);
    }
  }
  
  /**
   * This method initializes jButton1	
   * 	
   * @return javax.swing.JButton	
   */
  private JButton getJButton1() {
    if (jButton1 == null) {
      jButton1 = new JButton();
      jButton1.setText("Insert Resource");
      jButton1.setEnabled(false);
      jButton1.setBounds(new Rectangle(32, 90, 169, 25));
      jButton1.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          // The input is cleared before it is checked, so text that fails to parse is not kept for
          // correction.
          String string = jTextField4.getText();
          jTextField4.setText("");
          if(string.length() == 0) {
            JOptionPane.showMessageDialog(ControlPanel.this, "You must insert a resource value!", "Error", JOptionPane.WARNING_MESSAGE);
          }
          else {
            try {
              // Resource values are integers. Non-numeric input raises NumberFormatException,
              // which is shown in the same kind of dialog as the peer's own errors.
              can.insert(Integer.parseInt(string));
		    } catch (NumberFormatException e1) {
			  JOptionPane.showMessageDialog(ControlPanel.this, e1.getMessage(), "Error", JOptionPane.WARNING_MESSAGE);
			  e1.printStackTrace();
		    } catch (ServiceException e1) {
			  JOptionPane.showMessageDialog(ControlPanel.this, e1.getMessage(), "Error", JOptionPane.WARNING_MESSAGE);
			  e1.printStackTrace();
		    } catch (CommunicationException e1) {
			  JOptionPane.showMessageDialog(ControlPanel.this, e1.getMessage(), "Error", JOptionPane.WARNING_MESSAGE);
			  e1.printStackTrace();
		    }
          
            // Runs even when insert failed, so after a click the list and centroid show the peer's
            // current state.
            java.util.List<Risorsa> lista = can.localNode.getElenco_risorse();
            jList.setListData(lista.toArray());
            String s = "[ ";
            try {
			  double[] d = can.getCentroid();
			  for (int i = 0; i < d.length; i++) {
			    s += d[i];
			    if (i < d.length-1)
			      s += ", ";
			  }
			  s += " ]";
			  textFieldCENTROID.setText(s);
		    } catch (CommunicationException e1) {
			  JOptionPane.showMessageDialog(ControlPanel.this, e1.getMessage(), "Error", JOptionPane.WARNING_MESSAGE);
		    }
          }
        }
      });
    }
    return jButton1;
  }

  /**
   * This method initializes jHelp1	
   * 	
   * @return javax.swing.JButton	
   */
  private JButton getJHelp1() {
    if (jHelp1 == null) {
      jHelp1 = new JButton();
      jHelp1.setText("?");
      jHelp1.setEnabled(true);
      jHelp1.setBounds(new Rectangle(299, 184, 41, 25));
      jHelp1.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          // Each click opens a new Help1 window; earlier ones are not reused. The other four help
          // buttons behave the same way with their own window class.
          Help1 h1 = new Help1();
          h1.setVisible(true);

        }
      });
    }
    return jHelp1;
  }

  /**
   * This method initializes jHelp2	
   * 	
   * @return javax.swing.JButton	
   */
  private JButton getJHelp2() {
    if (jHelp2 == null) {
      jHelp2 = new JButton();
      jHelp2.setText("?");
      jHelp2.setEnabled(true);
      jHelp2.setBounds(new Rectangle(298, 295, 41, 25));
      jHelp2.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          Help2 h2 = new Help2();
          h2.setVisible(true);
        }
      });
    }
    return jHelp2;
  }

  /**
   * This method initializes jHelp3	
   * 	
   * @return javax.swing.JButton	
   */
  private JButton getJHelp3() {
    if (jHelp3 == null) {
      jHelp3 = new JButton();
      jHelp3.setText("?");
      jHelp3.setEnabled(true);
      jHelp3.setBounds(new Rectangle(219, 261, 41, 25));
      jHelp3.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          Help3 h3 = new Help3();
          h3.setVisible(true);
        }
      });
    }
    return jHelp3;
  }

  /**
   * This method initializes jHelp4	
   * 	
   * @return javax.swing.JButton	
   */
  private JButton getJHelp4() {
    if (jHelp4 == null) {
      jHelp4 = new JButton();
      jHelp4.setText("?");
      jHelp4.setEnabled(true);
      jHelp4.setBounds(new Rectangle(243, 185, 41, 25));
      jHelp4.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          Help4 h4 = new Help4();
          h4.setVisible(true);
        }
      });
    }
    return jHelp4;
  }

  /**
   * This method initializes jHelp5	
   * 	
   * @return javax.swing.JButton	
   */
  private JButton getJHelp5() {
    if (jHelp5 == null) {
      jHelp5 = new JButton();
      jHelp5.setText("?");
      jHelp5.setEnabled(true);
      jHelp5.setBounds(new Rectangle(268, 515, 41, 25));
      jHelp5.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          Help5 h5 = new Help5();
          h5.setVisible(true);
        }
      });
    }
    return jHelp5;
  }  
  
  /**
   * Confronta due nodi sulla base del codice ricavato dal loro ID
   * @param o il nodo da confrontare
   * @return Restituisce 0 se l'ID è uguale;
   * 1 se questo nodo ha un ID superiore a quello passato come parametro;
   * -1 se questo nodo ha un ID inferiore a quello passato come parametro
   */
  public int compareTo(ControlPanel o) {
    // Orders panels by code, ascending. Panels that never got as far as parsing their ID keep code
    // 0 and compare through the secondary key.
    if (code < o.code) { 
      return -1; 
    } else if (code > o.code) { 
      return 1; 
    } else {
      // This is reached only when the primary codes tie. The secondary key is the text between the
      // first space and the last character of toDecimalString(2). For example, "3 17]" gives 17.
      // It is computed for both panels.
      String s2 = can.getID().toDecimalString(2);
      // Writes the parsed key into this panel's code2, and the next lines do the same for the
      // other panel, so compareTo modifies both objects it compares.
      code2 = Integer.parseInt(s2.substring(s2.indexOf(" ")+1, s2.length()-1));
      String o2 = o.can.getID().toDecimalString(2);
      o.code2 = Integer.parseInt(o2.substring(o2.indexOf(" ")+1, o2.length()-1));
      if (code2 < o.code2) 
        return -1;
      else if (code2 > o.code2)
        return 1;
      else return 0;
    }
  }
  
  /**
   * Returns the same Peer that this panel's listeners use, so calls made through it act on this
   * window's node.
   */
  public Peer getCAN() {
    return can;
  }

  private JTextField getJTextField4() {
    if (jTextField4 == null) {
      jTextField4 = new JTextField();
      jTextField4.setBounds(new Rectangle(32, 57, 205, 24));
      // Fires when Enter is pressed in the field. Unlike Insert Resource, it has no empty check,
      // so an empty field reaches parseInt and its NumberFormatException message is shown.
      jTextField4.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          String string = jTextField4.getText();
          jTextField4.setText("");
  			
  		  try {
  			can.insert(Integer.parseInt(string));
  		  } catch (NumberFormatException e1) {
  			JOptionPane.showMessageDialog(ControlPanel.this, e1.getMessage(), "Error", JOptionPane.WARNING_MESSAGE);
  			e1.printStackTrace();
  		  } catch (ServiceException e1) {
  			JOptionPane.showMessageDialog(ControlPanel.this, e1.getMessage(), "Error", JOptionPane.WARNING_MESSAGE);
  			e1.printStackTrace();
  		  } catch (CommunicationException e1) {
  			JOptionPane.showMessageDialog(ControlPanel.this, e1.getMessage(), "Error", JOptionPane.WARNING_MESSAGE);
  			e1.printStackTrace();
  		  }
  		  
  		  // Only the first Enter press refreshes the centroid. launched is set before getCentroid,
  		  // so even a failed first refresh blocks later ones. The resource list is not refreshed
  		  // here.
  		  if(!launched){
  			launched = true;
  			String s = "[ ";
  			try {
  				double[] d = can.getCentroid();

  			    for (int i = 0; i < d.length; i++) {
  			      s += d[i];
  			      if (i < d.length-1)
  			        s += ", ";
  			    }
  			    s += " ]";
  			    textFieldCENTROID.setText(s);
  			} catch (CommunicationException e1) {
  				JOptionPane.showMessageDialog(ControlPanel.this, e1.getMessage(), "Error", JOptionPane.WARNING_MESSAGE);
  			}
  		  }
        }
      });
    }
    return jTextField4;
  }
  
  
  private JButton getJButtonSearch() {
	if (buttonSearch == null) {
	  buttonSearch = new JButton();
	  buttonSearch.setText("Search");
	  // Starts disabled until createNet or joinNodo enables it.
	  buttonSearch.setEnabled(false);
	  buttonSearch.setBounds(new Rectangle(5, 90, 100, 23));
	  buttonSearch.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent e) {
					
	      String text = textFieldRicerca.getText();
		  // An empty search field is rejected before any lookup is made.
		  if (text.length() == 0) {
			JOptionPane.showMessageDialog(ControlPanel.this, "You must insert a resource type!", "Error", JOptionPane.WARNING_MESSAGE);
		  }
		  else {
			try {
				// The text must parse as an int. Otherwise the NumberFormatException is shown in
				// the dialog below.
				java.util.List<Risorsa> r = can.lookup(Integer.parseInt(text));
				if(r.isEmpty()) {
			    	JOptionPane.showMessageDialog(ControlPanel.this, "Resource not found!", "Error", JOptionPane.WARNING_MESSAGE);
			    }
				else {
					// Only the first resource returned is shown; further matches are ignored. The
					// URL and owner fields come from that resource's lastOwner.
					Risorsa ris = r.get(0);	          
		            textFieldResourceID.setText(ris.codice+"");
		            textFieldResourceType.setText(ris.tipo+"");
		            textFieldResourceOwnerURL.setText(ris.lastOwner.getURL().toString());
		            textFieldResourceOwnerID.setText(ris.lastOwner.getID().toString());
			    }
			} catch (ServiceException e1) {
				e1.printStackTrace();
				JOptionPane.showMessageDialog(ControlPanel.this, e1.getMessage(), "Error", JOptionPane.WARNING_MESSAGE);
			} catch (CommunicationException e2) {
				e2.printStackTrace();
				JOptionPane.showMessageDialog(ControlPanel.this, e2.getMessage(), "Error", JOptionPane.WARNING_MESSAGE);
			} catch (NumberFormatException e3) {
				JOptionPane.showMessageDialog(ControlPanel.this, e3.getMessage(), "Error", JOptionPane.WARNING_MESSAGE);
			}
		  }
	    }
      });
    }
    return buttonSearch;
  }
  
  private JButton getJButtonLeave() {
	if (jButtonLeave == null) {
	  jButtonLeave = new JButton();
	  jButtonLeave.setText("Leave");
	  // Starts disabled. createNet and joinNodo turn it on, and joinNodo forces it off when fields
	  // are missing.
	  jButtonLeave.setEnabled(false);
	  jButtonLeave.setBounds(new Rectangle(107, 175, 122, 25));
	  jButtonLeave.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent e) {
	      // Abilita la creazione di una nuova rete
		  buttonJoinNet.setEnabled(true);
	      buttonCreateNet.setEnabled(true);
	      try {
			can.leave();
		  } catch (CommunicationException e1) {
			JOptionPane.showMessageDialog(ControlPanel.this, e1.getMessage(), "Error", JOptionPane.WARNING_MESSAGE);
			e1.printStackTrace();
		  }
	    }
	  });
    }
    return jButtonLeave;
  }
  
  private JButton getButtonJoinNet() {
	if (buttonJoinNet == null) {
	  buttonJoinNet = new JButton();
	  buttonJoinNet.setBounds(new Rectangle(186, 141, 122, 25));
	  buttonJoinNet.setText("Join");
	  buttonJoinNet.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent e) {
	      // The centroid is read after joinNodo returns. When fields were missing, joinNodo only
	      // showed a dialog, and this refresh still runs.
	      joinNodo();
	      String s = "[ ";
		  try {
			double[] d = can.getCentroid();
			for (int i = 0; i < d.length; i++) {
			  s += d[i];
			  if (i < d.length-1)
			    s += ", ";
			}
			s += " ]";
			textFieldCENTROID.setText(s);
		  } catch (CommunicationException e1) {
			JOptionPane.showMessageDialog(ControlPanel.this, e1.getMessage(), "Error", JOptionPane.WARNING_MESSAGE);
		  }
	    }
      });
    }
    return buttonJoinNet;
  }
  
  private JButton getJButtonCreateNet() {
	if (buttonCreateNet == null) {
	  buttonCreateNet = new JButton();
	  buttonCreateNet.setBounds(new Rectangle(30, 140, 122, 25));
	  buttonCreateNet.setText("Create");
	  buttonCreateNet.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent e) {
	      // All checks, the peer call and the button switching happen in createNet. This listener
	      // adds no centroid refresh, unlike the Join listener.
	      createNet();	
	    }
      });
	}
	return buttonCreateNet;
  }
  
  private JTextField getTextFieldRicerca() {
	if (textFieldRicerca == null) {
	  textFieldRicerca = new JTextField();
	  textFieldRicerca.setBounds(new Rectangle(5, 60, 150, 24));
	}
	return textFieldRicerca;
  }
  
  private JMenuBar getJJMenuBar() {
	if (jJMenuBar == null) {
	  // Created empty and installed by initialize above the content pane.
	  jJMenuBar = new JMenuBar();
	}
	return jJMenuBar;
  }
  
  /**
   * This method initializes jPanel1	
   * 	
   * @return javax.swing.JPanel	
   */
  private JPanel getJPanel1() {
	if (jPanel1 == null) {
	  jPanel1 = new JPanel();
	  jPanel1.setLayout(null);
	  jPanel1.setBounds(new Rectangle(358, 13, 288, 214));
	  jPanel1.setBorder(BorderFactory.createTitledBorder(null, "Peer Information", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
	  jPanel1.add(getJPanel3(), null);
	  jPanel1.add(getJButton4(), null);
	  jPanel1.add(getJHelp4(), null);
	}
	return jPanel1;
  }
  
  /**
   * This method initializes jPanel5	
   * 	
   * @return javax.swing.JPanel	
   */
  private JPanel getJPanel5() {
	if (jPanel5 == null) {
      jPanel5 = new JPanel();
      jPanel5.setLayout(null);
      jPanel5.setBorder(BorderFactory.createTitledBorder(null, "Insert Resources", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
      jPanel5.setBounds(new Rectangle(369, 249, 264, 290));
      jPanel5.add(getJTextField4(), null);
      jPanel5.add(resource_name_label_2, null);
      jPanel5.add(jLabelAgents, null);
      jPanel5.add(getJButton1(), null);
      jPanel5.add(getJLockAgents(), null);
      jPanel5.add(getJUnlockAgents(), null);
      jPanel5.add(getJHelp3(), null);
    }
    return jPanel5;
  }
  
  /**
   * This method initializes jPanel6	
   * 	
   * @return javax.swing.JPanel	
   */
  private JPanel getJPanel6() {
	if (jPanel6 == null) {
      jPanel6 = new JPanel();
      jPanel6.setLayout(null);
      jPanel6.setBorder(BorderFactory.createTitledBorder(null, "Search Resources", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
      jPanel6.setBounds(new Rectangle(7, 233, 343, 324));
      jPanel6.add(getJButtonSearch(), null);
      jPanel6.add(resource_name_label, null);
      jPanel6.add(getTextFieldRicerca(), null);
      jPanel6.add(getJHelp2(), null);
      jPanel6.add(getJPanelInfoRes(), null);
    }
    return jPanel6;
  }
  
  /**
   * This method initializes jPanelInfoRes	
   * 	
   * @return javax.swing.JPanel	
   */
  private JPanel getJPanelInfoRes() {
	if (jPanelInfoRes == null) {
	  // The result fields are read-only and are written only by the Search listener.
	  textFieldResourceOwnerID = new JTextField();
	  textFieldResourceOwnerID.setEditable(false);
	  textFieldResourceOwnerID.setBounds(new Rectangle(130, 92, 150, 19));
	  textFieldResourceOwnerID.setText("");
	  jLabelOw = new JLabel();
	  jLabelOw.setBounds(new Rectangle(3, 92, 80, 19));
	  jLabelOw.setText("Owner");
	  textFieldResourceOwnerURL = new JTextField();
	  textFieldResourceOwnerURL.setEditable(false);
	  textFieldResourceOwnerURL.setBounds(new Rectangle(130, 63, 150, 19));
	  textFieldResourceOwnerURL.setText("");
	  jLabelURL = new JLabel();
	  jLabelURL.setBounds(new Rectangle(3, 63, 80, 19));
	  jLabelURL.setText("URL");
	  textFieldResourceType = new JTextField();
	  textFieldResourceType.setEditable(false);
	  textFieldResourceType.setBounds(new Rectangle(130, 34, 150, 19));
	  textFieldResourceType.setText("");
	  labelFoundResourceID = new JLabel();
	  labelFoundResourceID.setBounds(new Rectangle(3, 5, 120, 19));
	  labelFoundResourceID.setText("Resource ID");
	  labelFoundResourceName = new JLabel();
	  labelFoundResourceName.setBounds(new Rectangle(3, 34, 120, 19));
	  labelFoundResourceName.setText("Resource type");
	  textFieldResourceID = new JTextField();
	  textFieldResourceID.setEditable(false);
	  textFieldResourceID.setBounds(new Rectangle(130, 5, 150, 19));
	  textFieldResourceID.setText("");
	  jPanelInfoRes = new JPanel();
	  jPanelInfoRes.setLayout(null);
	  jPanelInfoRes.setBounds(new Rectangle(8, 120, 280, 150));
	  jPanelInfoRes.add(textFieldResourceOwnerID, null);
	  jPanelInfoRes.add(jLabelOw, null);
	  jPanelInfoRes.add(jLabelURL, null);
	  jPanelInfoRes.add(textFieldResourceOwnerURL, null);
	  jPanelInfoRes.add(labelFoundResourceID, null);
	  jPanelInfoRes.add(labelFoundResourceName, null);
	  jPanelInfoRes.add(textFieldResourceType, null);
	  jPanelInfoRes.add(textFieldResourceID, null);
	}
	return jPanelInfoRes;
  } 
  
  //GESTIONE INTERFACCIA
  public static void main(String[] args){
	// Creates the window on the calling thread. The constructor loads properties and builds the
	// peer before the window is shown.
	ControlPanel g = new ControlPanel();
	g.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

	g.setVisible(true);
  }

}// @jve:decl-index=0:visual-constraint="10,10"
