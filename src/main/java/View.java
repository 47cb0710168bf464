/*
 * Runs a pointer-steering test in which each level lays out a start field, a tunnel of one width,
 * length and direction, a finish field and two side strips. The player must move the mouse from
 * start through the tunnel into finish without entering a strip. Mouse-entered events drive the
 * flags warAufStart, warImTunnel and binFertig: start arms a run, the tunnel starts the Timer,
 * finish stops it and logs a row, and a strip or a return to start counts a failed try. Clicks on
 * the next label call createElements, which picks an unplayed combination and, after all of them,
 * writes the log to a CSV file and exits.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class View extends JFrame implements MouseListener{
	private static final long serialVersionUID = 1L;

	private JLabel start;
	private JLabel tunnel;
	private JLabel finish;
	private JLabel out1, out2;

	private JTextArea status;
	private JLabel nextButton;

	private JPanel panel;
	private JTextField eingabe;

	/**
	 * Candidate tunnel widths, lengths and directions in pixels and quarter turns; their sizes 4,
	 * 3 and 4 give 48 levels.
	 */
	private int[] width = {16,32,64,128};
	private int[] length = {128,256,512};
	private int[] direction = {0,1,2,3};  //0=0° , 1=90° , 2=180° , 3=270°

	/**
	 * Marks each width/length/direction index triple already played, so createElements never
	 * repeats a level.
	 */
	private boolean[][][] combo = new boolean[width.length][length.length][direction.length];
	private int levelCount;
	private boolean warAufStart;
	private boolean warImTunnel;
	/**
	 * True until the first click on nextButton, which reads the user name and builds the first
	 * level.
	 */
	private boolean dasErsteMal = true;
	/**
	 * Set once a level ends by success or five failures; blocks further scoring until nextButton
	 * starts the next level.
	 */
	private boolean binFertig;

	private int w;			//aktuelle Breite des Tunnels
	private int l;			//aktuelle Länge des Tunnels
	private int d;			//aktuelle Richtung des Tunnels

	private int fehlerTotal = 0;
	private int fehlerLevel = 0;

	private String benutzername;

	private ImageIcon icon;

	private int levelId;

	/**
	 * CSV header; aufFinish and isOut each append one row per finished level, and createElements
	 * writes the whole string to disk.
	 */
	private String logString = "level_id, breite, hoehe, richtung, anzahl_versuche, zeit\n";

	private Timer timer;

	public View(){
		//Frame erstellen
		setTitle("Exercise3");
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setSize(1024,1024);

		//Panel erstellen
		panel = new JPanel();

		//Objecte erstellen
		eingabe = new JTextField("Bitte Namen eingeben!");
		start = new JLabel("Start", SwingConstants.CENTER);
		tunnel = new JLabel("");
		try {
			icon = new ImageIcon(new URL("http://freegifs.123gif.de/flaggen/flagge-0067.gif"), "Ziel");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		finish = new JLabel(icon, SwingConstants.CENTER);
		out1 = new JLabel("out1");
		out2 = new JLabel("out2");
		status = new JTextArea();
		status.setEditable(false);
		status.setBorder(BorderFactory.createLoweredBevelBorder());
		status.setFont(new Font("", Font.BOLD, 16));
		status.append("Herzlich Willkommen!");
		status.append("\n");
		status.append("In diesem kleinen Spiel versuchen wir herauszufinden,");
		status.append("\n");
		status.append("wie gut Sie mit ihrem Eingabegeraet umgehen koennen.");
		status.append("\n");
		status.append("Ihre Aufgabe ist es, den Mauszeiger vom gruenen Startfeld ");
		status.append("\n");
		status.append("durch den blauen Tunnel auf das rote Zielfeld zu bewegen,");
		status.append("\n");
		status.append("ohne vom Weg abzukommen.");
		status.append("\n");
		status.append("Viel Erfogl!");
		nextButton = new JLabel("Start", SwingConstants.CENTER);
		nextButton.setToolTipText("Klicken um fortzufahren");

		//Grössen und Position
		nextButton.setBounds(400,400, 50,50);
		status.setBounds(200,200, 460,150);
		eingabe.setBounds(400,350, 150,50);

		//Farben
		start.setBackground(new Color(0,80,0));
		tunnel.setBackground(Color.BLUE);
		finish.setBackground(new Color(80,0,0));
		out1.setBackground(Color.BLACK);
		out2.setBackground(Color.BLACK);
		nextButton.setBackground(Color.ORANGE);

		//Deckend zeichnen, damit die Hintergrundfarben sichtbar sind
		eingabe.setOpaque(true);
		start.setOpaque(true);
		tunnel.setOpaque(true);
		finish.setOpaque(true);
		out1.setOpaque(true);
		out2.setOpaque(true);
		nextButton.setOpaque(true);

		//MouseListener setzen
		panel.addMouseListener(this);
		start.addMouseListener(this);
		tunnel.addMouseListener(this);
		finish.addMouseListener(this);
		out1.addMouseListener(this);
		out2.addMouseListener(this);
		nextButton.addMouseListener(this);

		//Objecte zum Panel hinzufügen
		panel.setLayout(null);
		panel.add(eingabe);
		panel.add(start);
		panel.add(tunnel);
		panel.add(finish);
		panel.add(out1);
		panel.add(out2);
		panel.add(status);
		panel.add(nextButton);

		getContentPane().add(panel);
		setVisible(true);

		//Zeitmessung
		timer = new Timer();
	}

	//******************************************************************************************************************************************

	public void mouseClicked(MouseEvent e) {

		if(nextButton.equals(e.getSource())){
			if(!dasErsteMal){
				// A new level is built only after the current one ended, so clicking mid-level
				// just shows a reminder.
				if(binFertig){
					createElements();

					start.setBackground(new Color(0,80,0));
					finish.setBackground(new Color(80,0,0));
					status.setText(" Level " + levelCount + "/" + width.length * length.length * direction.length);
					binFertig = false;
					nextButton.setBackground(Color.ORANGE);
				}
				else{
					status.setText(" Level noch nicht fertig!");
				}
			}
			else{
				nextButton.setText("weiter");
				// The name is read once here and later becomes the CSV file name.
				benutzername = eingabe.getText();
				eingabe.setVisible(false);
				createElements();
				dasErsteMal = false;
				status.setText(" Level " + levelCount + "/" + width.length * length.length * direction.length);
			}
		}
	}

	public void mouseEntered(MouseEvent e) {

		if(start.equals(e.getSource())){
			aufStart();
		}
		else if(tunnel.equals(e.getSource())){
			inTunnel();
		}
		else if(finish.equals(e.getSource())){
			aufFinish();
		}
		else if(nextButton.equals(e.getSource())){
			if(!dasErsteMal){
				status.setForeground(Color.black);
				status.setText(" naechstes Level");
			}
		}
		else if(out1.equals(e.getSource()) || out2.equals(e.getSource())){
			isOut();
		}
		else{
			// Leaving the armed start field onto the bare panel, not into the tunnel, disarms the
			// run and resets the start colour.
			if(panel.equals(e.getSource())){
				if(warAufStart){			//wenn man von wo anders wieder ins Panel geht ohne in den Tunnel zu kommen
					warAufStart = false;
					start.setBackground(new Color(0,80,0));
				}
			}
		}

	}

	public void mouseExited(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}

	//******************************************************************************************************************************************

	//Maus betritt das Startfeld
	public void aufStart(){
		// Entering start arms a run unless the pointer just came from the tunnel or the level is
		// over.
		if(!warImTunnel && !binFertig){
			System.out.println("start");
			warAufStart = true;
			start.setBackground(Color.GREEN);
			status.setForeground(Color.black);
			status.setText(" Bereit!");
		}

		else{
			//wenn man direkt vom Tunnel auf Start wechselt
			if(warImTunnel && !binFertig){
				isOut();
			}
			warImTunnel = false;
		}
	}

	//Maus betritt den Tunnel
	public void inTunnel(){		//wenn man auf Start war und jetzt in den Tunnel hineingeht
		// Only an armed run starts timing; entering the tunnel without passing start is ignored.
		if(warAufStart && !binFertig){
			status.setText(" Bin im tunnel");
			warImTunnel = true;

			//Start der Zeitmessung
			timer.start();
		}
	}

	//Maus betritt das Zielfeld
	public void aufFinish(){	//wenn man im Tunnel war und in Ziel geht
		// Reaching finish counts only after start and tunnel in that order within an unfinished
		// level.
		if(warImTunnel && warAufStart && !binFertig){
			System.out.println("finish");
			finish.setBackground(Color.red);
			binFertig = true;
			nextButton.setBackground(Color.YELLOW);

			//Stop der Zeitmessung
			timer.stop();
			// Level errors are added to the total before fehlerLevel is reset for the next level.
			fehlerTotal += fehlerLevel;

			status.setText("  Geschafft!");
			status.append("\n");
			status.append("\n");
			status.append("  Zeit: " + timer.time() + "ms, ");
			status.append("\n");
			status.append("  Fehler: " + fehlerLevel);
			status.append("\n");
			status.append("  Fehler gesamt: " + fehlerTotal);

			// Fields are joined by comma plus tab, e.g. 5, 16, 128, 0, 2 and 830 for one row.
			logString += levelId + ","+'\t'+ w + ","+'\t'+ l + ","+'\t'+ d + ","+'\t'+ fehlerLevel + ","+'\t'+ timer.time() + '\n';

			fehlerLevel = 0;
		}

		// Both flags are cleared on every finish entry, so any later run must begin at start
		// again.
		warImTunnel = false;
		warAufStart = false;
	}

	//Wenn man im Tunnel die Maus ausserhalb von jenem setzt
	public void isOut(){
		// Only a pointer that was inside the tunnel of an unfinished level can fail; strips
		// touched otherwise are ignored.
		if(warImTunnel && !binFertig){

			warImTunnel = false;
			warAufStart = false;

			status.setForeground(Color.red);
			status.setText(" Fehlversuch!");
			status.append("\n");
			status.append(" Bitte wieder auf Start gehen und erneut versuchen.");
			fehlerLevel++;

			// The fifth failure ends the level: it is marked done, logged with 5 errors, and the
			// counter resets.
			if(fehlerLevel >= 5){
				status.setForeground(Color.red);
				status.setText(" 5/5 Fehlversuche - auf ins naechste Level");
				binFertig = true;
				nextButton.setBackground(Color.YELLOW);

				fehlerTotal += fehlerLevel;

				logString += levelId + ","+'\t'+ w + ","+'\t'+ l + ","+'\t'+ d + ","+'\t'+ fehlerLevel + ","+'\t'+ timer.time() + '\n';

				fehlerLevel = 0;
			}

			start.setBackground(new Color(0,80,0));
		}
	}

	//******************************************************************************************************************************************

	//Erstellt die Einzelteile des Tunnels

	public void createElements(){
        // Chooses the next unplayed combination, marks it, and lays out the five components for
        // it.
        Random rand = new Random();

        int randWidth = rand.nextInt(width.length);
        int randLength = rand.nextInt(length.length);
        int randDirection = rand.nextInt(direction.length);

        // Redraws until an unplayed triple appears; the levelCount guard ends the loop once all 48
        // are marked.
        while(levelCount < (width.length * length.length * direction.length) && combo[randWidth][randLength][randDirection]){
        	randWidth = rand.nextInt(width.length);
        	randLength = rand.nextInt(length.length);
        	randDirection = rand.nextInt(direction.length);

        	System.out.println("neu wuerfeln");
        }

        // Once all 48 levels are played, the next call saves the log as the user name plus .csv
        // and exits, so nothing below runs.
        if(levelCount == (width.length * length.length * direction.length)){
        			try {
        				FileWriter writer = new FileWriter(benutzername+".csv");
        				writer.append(logString);
        				writer.flush();
        				writer.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

        	System.exit(0);
        }

        combo[randWidth][randLength][randDirection] = true;

        // Row-major index over the three arrays, e.g. randWidth 2, randLength 1, randDirection 3
        // gives 4*3*2 + 4*1 + 3 = 31.
        levelId = (direction.length*length.length*randWidth)+(direction.length*randLength)+randDirection;

        levelCount++;

        setTitle("Versuch " + levelCount + "/" + width.length * length.length * direction.length);

		w = width[randWidth];
		l = length[randLength];
		d = direction[randDirection];

		System.out.println("Tunnelbreite: " + w + " Tunnelhoehe: " + l + " Richtung: " + d);

		//0°
		if(d == 0){
			start.setBounds(10,10, w+20,50);
			tunnel.setBounds(start.getX()+10,start.getY()+start.getHeight(), w,l);
			finish.setBounds(start.getX(),tunnel.getY()+l, start.getWidth(),start.getHeight());
			out1.setBounds(tunnel.getX()-10,tunnel.getY(), 10,l);
			out2.setBounds(tunnel.getX()+w ,tunnel.getY(), 10,l);
		}

		//90°
		else if(d == 1){
			finish.setBounds(10, 10, 50, w+20);
			tunnel.setBounds(finish.getX()+finish.getWidth(), finish.getY() + 10, l, w);
			start.setBounds(tunnel.getX()+l, finish.getY(), finish.getWidth(), finish.getHeight());
			out1.setBounds(tunnel.getX(), tunnel.getY() - 10, l, 10);
			out2.setBounds(tunnel.getX(), tunnel.getY() + w, l, 10);
		}

		//180°
		else if(d == 2){
			finish.setBounds(10,10, w+20,50);
			tunnel.setBounds(finish.getX()+10,finish.getY()+finish.getHeight(), w,l);
			start.setBounds(finish.getX(),tunnel.getY()+l, finish.getWidth(),finish.getHeight());
			out1.setBounds(tunnel.getX()-10,tunnel.getY(), 10,l);
			out2.setBounds(tunnel.getX()+w ,tunnel.getY(), 10,l);
		}

		//270°
		else if(d == 3){
			start.setBounds(10, 10, 50, w+20);
			tunnel.setBounds(start.getX()+start.getWidth(), start.getY() + 10, l, w);
			finish.setBounds(tunnel.getX()+l, start.getY(), start.getWidth(), start.getHeight());
			out1.setBounds(tunnel.getX(), tunnel.getY() - 10, l, 10);
			out2.setBounds(tunnel.getX(), tunnel.getY() + w, l, 10);
		}
	}
}
