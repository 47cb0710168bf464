/*
 * Plays the experiment from a test by sending synthetic mouse events to the parts of the window
 * that Main opens. Each test locates that window, takes the eight parts by their position in the
 * panel, and drives them as a user would. The first click turns the typed name into a path inside
 * a temporary folder, so the closing test can read the log written there. The layout helper reads
 * each level back from the bounds of its parts and checks that they fit together.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

//Spielt das Experiment wie ein Benutzer: echte MouseEvents an die Teile des Fensters, das Main oeffnet
public class ViewTest {
	/**
	 * Allowed tunnel widths and lengths. Their order matters, because the list positions make up
	 * the level id checked against the log.
	 */
	private static final List<Integer> WIDTHS = Arrays.asList(16, 32, 64, 128);
	private static final List<Integer> LENGTHS = Arrays.asList(128, 256, 512);

	static {
		//MouseEvent vor dem ersten Fenster laden: sonst koennen Test- und X11-Thread sich beim Laden der Klasse blockieren
		MouseEvent.getMouseModifiersText(0);
	}

	/**
	 * Each test gets a fresh folder, so a log left by one test never reaches another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private View view;
	private JPanel panel;
	private JTextField eingabe;
	private JLabel start, tunnel, finish, out1, out2, nextButton;
	private JTextArea status;

	@Before
	public void open() throws Exception {
		Main.main(new String[0]);
		new Robot().waitForIdle();		//das Fenster ist gezeigt und der echte Mauszeiger hat es betreten
		// Disposed windows from earlier tests stay in getFrames, so only the displayable View is
		// taken.
		for (Frame frame : Frame.getFrames()) {
			if (frame instanceof View && frame.isDisplayable())
				view = (View) frame;
		}
		// These casts depend on the order in which the parts were added to the panel; any other
		// order throws ClassCastException.
		panel = (JPanel) view.getContentPane().getComponent(0);
		Component[] parts = panel.getComponents();
		eingabe = (JTextField) parts[0];
		start = (JLabel) parts[1];
		tunnel = (JLabel) parts[2];
		finish = (JLabel) parts[3];
		out1 = (JLabel) parts[4];
		out2 = (JLabel) parts[5];
		status = (JTextArea) parts[6];
		nextButton = (JLabel) parts[7];
	}

	@After
	public void close() {
		view.dispose();
	}

	private void mouse(int id, Component part) {
		// dispatchEvent handles the event on the calling thread, so the window's reaction is
		// visible right after this returns.
		part.dispatchEvent(new MouseEvent(part, id, System.currentTimeMillis(), 0, 1, 1, 1, false));
	}

	private void enter(Component... path) {
		// Only MOUSE_ENTERED events are sent, so the order of the parts is the route the pointer
		// takes.
		for (Component part : path)
			mouse(MouseEvent.MOUSE_ENTERED, part);
	}

	private void click() {
		mouse(MouseEvent.MOUSE_CLICKED, nextButton);
	}

	private void begin() {
		// The name field holds a file path, which is why the log ends up as probe.csv in the
		// temporary folder.
		eingabe.setText(new File(folder.getRoot(), "probe").getPath());
		click();
	}

	private void pass() throws InterruptedException {
		enter(start, tunnel);
		// The pause keeps the measured time above zero, which the log check at the end requires.
		Thread.sleep(5);
		enter(finish);
	}

	private void failedTry() {
		// Leaving the tunnel sideways through an out strip ends the try as a failure.
		enter(start, tunnel, out1);
	}

	//"breite,hoehe,richtung" des Levels, aus den Grenzen gelesen; prueft, dass die Teile aneinander anschliessen
	private String layout() {
		Rectangle s = start.getBounds(), t = tunnel.getBounds(), f = finish.getBounds();
		// The level runs vertically when start and finish share an x; first is whichever of them
		// lies nearer the top or left.
		boolean vertical = s.x == f.x;
		// w is the tunnel's width across the route and l its length along it.
		int w = vertical ? t.width : t.height, l = vertical ? t.height : t.width;
		Rectangle first = vertical ? (s.y < f.y ? s : f) : (s.x < f.x ? s : f);
		Rectangle last = first == s ? f : s;
		assertTrue(t.toString(), WIDTHS.contains(w) && LENGTHS.contains(l));
		// Start and finish are 50 thick and 20 wider than the tunnel, giving a 10-pixel edge on
		// each side, the same width as an out strip.
		assertEquals(vertical ? new Dimension(w + 20, 50) : new Dimension(50, w + 20), s.getSize());
		assertEquals(s.getSize(), f.getSize());
		if (vertical) {
			assertEquals(new Rectangle(first.x + 10, first.y + 50, w, l), t);
			assertEquals(new Rectangle(first.x, t.y + l, w + 20, 50), last);
			assertEquals(new Rectangle(t.x - 10, t.y, 10, l), out1.getBounds());
			assertEquals(new Rectangle(t.x + w, t.y, 10, l), out2.getBounds());
		}
		else {
			assertEquals(new Rectangle(first.x + 50, first.y + 10, l, w), t);
			assertEquals(new Rectangle(t.x + l, first.y, 50, w + 20), last);
			assertEquals(new Rectangle(t.x, t.y - 10, l, 10), out1.getBounds());
			assertEquals(new Rectangle(t.x, t.y + w, l, 10), out2.getBounds());
		}
		// Direction code: 0 is vertical with start on top, 2 vertical with start at the bottom, 3
		// horizontal with start on the left, 1 horizontal with start on the right. For example, a
		// horizontal 32-wide, 256-long tunnel with start on the left gives "32,256,3".
		int d = vertical ? (first == s ? 0 : 2) : (first == s ? 3 : 1);
		return w + "," + l + "," + d;
	}

	@Test
	public void startOpensTheWelcomeWindow() {
		assertEquals("Exercise3", view.getTitle());
		assertTrue(view.isVisible());
		assertTrue(status.getText().startsWith("Herzlich Willkommen!\n"));
		assertTrue(eingabe.isVisible());
		assertEquals("Bitte Namen eingeben!", eingabe.getText());
		assertEquals("Start", nextButton.getText());
	}

	@Test
	public void beginLaysOutTheFirstLevel() {
		begin();
		assertFalse(eingabe.isVisible());
		assertEquals("weiter", nextButton.getText());
		assertEquals(" Level 1/48", status.getText());
		assertEquals("Versuch 1/48", view.getTitle());
		layout();
	}

	@Test
	public void steeringFromStartThroughTheTunnelToTheFinish() throws Exception {
		begin();
		enter(start);
		assertEquals(Color.GREEN, start.getBackground());
		assertEquals(" Bereit!", status.getText());
		enter(tunnel);
		assertEquals(" Bin im tunnel", status.getText());
		Thread.sleep(20);
		enter(finish);
		assertEquals(Color.RED, finish.getBackground());
		assertEquals(Color.YELLOW, nextButton.getBackground());
		String text = status.getText();
		assertTrue(text, text.startsWith("  Geschafft!\n"));
		assertTrue(text, text.endsWith("  Fehler: 0\n  Fehler gesamt: 0"));
		Matcher time = Pattern.compile("Zeit: (\\d+)ms").matcher(text);
		assertTrue(text, time.find());
		long ms = Long.parseLong(time.group(1));
		assertTrue(text, ms >= 20 && ms < 10000);		//gemessen ab dem Betreten des Tunnels
	}

	@Test
	public void failedTriesCountAndTheFifthEndsTheLevel() throws Exception {
		begin();
		enter(start, finish);
		assertEquals(" Bereit!", status.getText());
		assertEquals(new Color(80, 0, 0), finish.getBackground());
		// Touching the bare panel between start and tunnel cancels the start: the status stays at
		// the ready message, and start goes back to dark green.
		enter(start, panel, tunnel);
		assertEquals(" Bereit!", status.getText());
		assertEquals(new Color(0, 80, 0), start.getBackground());

		// Leaving through out2 or turning back into start both count as failures, so with the
		// three failedTry calls these make five.
		enter(start, tunnel, out2);
		assertTrue(status.getText().startsWith(" Fehlversuch!\n"));
		assertEquals(new Color(0, 80, 0), start.getBackground());
		enter(start, tunnel, start);
		assertTrue(status.getText().startsWith(" Fehlversuch!\n"));
		failedTry();
		failedTry();
		assertEquals(Color.ORANGE, nextButton.getBackground());
		failedTry();
		// The fifth failure ends the level, and entering the finish afterwards no longer lights
		// it.
		assertEquals(" 5/5 Fehlversuche - auf ins naechste Level", status.getText());
		assertEquals(Color.YELLOW, nextButton.getBackground());
		enter(finish);
		assertEquals(new Color(80, 0, 0), finish.getBackground());

		click();
		failedTry();
		pass();
		// Level two has one failure, and the running total adds the five from level one: 1 + 5 =
		// 6.
		assertTrue(status.getText(), status.getText().endsWith("  Fehler: 1\n  Fehler gesamt: 6"));
	}

	@Test
	public void nextLevelComesOnlyWhenTheLevelIsDone() throws Exception {
		begin();
		String first = layout();
		enter(nextButton);
		assertEquals(" naechstes Level", status.getText());
		// Clicking before the level is done keeps both the level number and the layout.
		click();
		assertEquals(" Level noch nicht fertig!", status.getText());
		assertEquals("Versuch 1/48", view.getTitle());
		assertEquals(first, layout());

		pass();
		click();
		assertEquals(" Level 2/48", status.getText());
		assertEquals("Versuch 2/48", view.getTitle());
		assertNotEquals(first, layout());
		assertEquals(new Color(0, 80, 0), start.getBackground());
		assertEquals(new Color(80, 0, 0), finish.getBackground());
		assertEquals(Color.ORANGE, nextButton.getBackground());
	}

	@Test
	public void afterTheLastLevelTheLogIsWrittenAndTheProgramEnds() throws Exception {
		begin();
		List<String> layouts = new ArrayList<>();
		// Level 1 ends through five failures; every other level is passed. No click follows the
		// last level, because that click ends the program.
		for (int level = 1; level <= 48; level++) {
			layouts.add(layout());
			if (level == 1)
				for (int i = 0; i < 5; i++)
					failedTry();
			else
				pass();
			if (level < 48)
				click();
		}
		// 4 widths × 3 lengths × 4 directions give exactly 48 layouts, so each one comes up once.
		assertEquals(48, new HashSet<>(layouts).size());

		// The manager turns System.exit into an exception so the JVM survives. Allowing every
		// other permission lets the manager be removed again afterwards.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission permission) {}
			public void checkExit(int code) {
				throw new SecurityException("exit " + code);
			}
		});
		try {
			click();
			fail("the program did not end");
		}
		catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		}
		finally {
			System.setSecurityManager(null);
		}

		List<String> lines = Files.readAllLines(new File(folder.getRoot(), "probe.csv").toPath());
		// One header line plus one row per level.
		assertEquals(49, lines.size());
		assertEquals("level_id, breite, hoehe, richtung, anzahl_versuche, zeit", lines.get(0));
		for (int level = 1; level <= 48; level++) {
			// Fields are separated by a comma and a tab.
			String[] row = lines.get(level).split(",\t");
			assertEquals(layouts.get(level - 1), row[1] + "," + row[2] + "," + row[3]);
			// For example, width 32 (index 1), length 256 (index 1) and direction 2 give 12·1 +
			// 4·1 + 2 = 18.
			int id = 12 * WIDTHS.indexOf(Integer.valueOf(row[1])) + 4 * LENGTHS.indexOf(Integer.valueOf(row[2])) + Integer.parseInt(row[3]);
			assertEquals(String.valueOf(id), row[0]);
			// Only level 1 records five tries, and its time is -1 because the level ended without
			// reaching the finish.
			assertEquals(level == 1 ? "5" : "0", row[4]);
			if (level == 1)
				assertEquals("-1", row[5]);
			else
				assertTrue(row[5], Long.parseLong(row[5]) > 0);
		}
	}
}
