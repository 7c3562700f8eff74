/*
 * Tests drive the real RenmeLin_2 window on the Swing event thread, as a user would: they write
 * small fake replay files into a temporary folder, click buttons by their label text and read
 * results back from the table and text field. Each test holds its window in w. Buttons that open a
 * modal dialog go through answer, which starts a watcher thread before clicking so the dialog can
 * be answered while the click is still blocked. tearDown then disposes every window so the next
 * test starts from a fresh one.
 */
package RenmeLin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the real window as a user does. Needs a display (xvfb-run). The window's close is left
 * out: its handler calls System.exit.
 */
public class RenmeLin_2Test {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private RenmeLin_2 w;
	private Object seen;

	@After
	public void tearDown() throws Exception {
		// Runs on the event thread and disposes every window, including leftover dialogs.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				Window ws[] = Window.getWindows();
				for (int i = 0; i < ws.length; i++) {
					ws[i].dispose();
				}
			}
		});
	}

	/** Writes a replay with the 1P id at byte 14 and the 2P id at byte 63. */
	private File rep(String path, int p1, int p2) throws Exception {
		File f = new File(tmp.getRoot(), path);
		f.getParentFile().mkdirs();
		// Every byte except the two ids stays zero, and an id above 127 wraps when cast to byte.
		byte b[] = new byte[64];
		b[14] = (byte) p1;
		b[63] = (byte) p2;
		FileOutputStream fos = new FileOutputStream(f);
		fos.write(b);
		fos.close();
		return f;
	}

	private void open() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				w = new RenmeLin_2();
			}
		});
	}

	/**
	 * Walks the tree depth first, parents before children, so the index passed to find follows
	 * that order.
	 */
	private static Vector all(Container c, Class type, Vector found) {
		Component cs[] = c.getComponents();
		for (int i = 0; i < cs.length; i++) {
			if (type.isInstance(cs[i])) {
				found.add(cs[i]);
			}
			if (cs[i] instanceof Container) {
				all((Container) cs[i], type, found);
			}
		}
		return found;
	}

	private Object find(Class type, int index) {
		return all(w.getContentPane(), type, new Vector()).elementAt(index);
	}

	/**
	 * Returns the first button whose text matches exactly; throwing AssertionError makes a missing
	 * button fail the test instead of erroring out.
	 */
	private AbstractButton button(String text) {
		Vector v = all(w.getContentPane(), AbstractButton.class, new Vector());
		for (int i = 0; i < v.size(); i++) {
			if (text.equals(((AbstractButton) v.elementAt(i)).getText())) {
				return (AbstractButton) v.elementAt(i);
			}
		}
		throw new AssertionError("no button " + text);
	}

	private JTable table() {
		return (JTable) find(JTable.class, 0);
	}

	private JTextField field() {
		return (JTextField) find(JTextField.class, 0);
	}

	/** The table's rows as "1P|2P|name". */
	private Vector rows() {
		JTable t = table();
		Vector v = new Vector();
		for (int i = 0; i < t.getRowCount(); i++) {
			// Concatenation turns each cell with toString, and a null cell reads as "null".
			v.add(t.getValueAt(i, 0) + "|" + t.getValueAt(i, 1) + "|" + t.getValueAt(i, 2));
		}
		return v;
	}

	/** Clicks on the event thread and answers the dialog it opens with dir, or closes it. */
	private void answer(String text, final File dir) throws Exception {
		seen = null;
		// The watcher must run off the event thread, because click waits in invokeAndWait until
		// the handler's modal dialog closes.
		new Thread() {
			public void run() {
				// Polls up to 200 times at 50 ms, about ten seconds; if no dialog shows, seen
				// stays null.
				for (int n = 0; n < 200; n++) {
					Window ws[] = Window.getWindows();
					for (int i = 0; i < ws.length; i++) {
						if (ws[i] instanceof JDialog && ws[i].isShowing()) {
							final JDialog d = (JDialog) ws[i];
							// Holds the dialog for now; it is replaced by the message when the
							// dialog turns out to be an option pane.
							seen = d;
							// invokeLater works while the modal dialog is up, since the dialog's
							// own event loop keeps handling posted events.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									Vector fc = all(d, JFileChooser.class, new Vector());
									Vector op = all(d, JOptionPane.class, new Vector());
									if (!fc.isEmpty()) {
										((JFileChooser) fc.elementAt(0)).setSelectedFile(dir);
										((JFileChooser) fc.elementAt(0)).approveSelection();
									} else {
										// For a message dialog the test checks the text, and
										// dispose releases the blocked click.
										seen = ((JOptionPane) op.elementAt(0)).getMessage();
										d.dispose();
									}
								}
							});
							return;
						}
					}
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
					}
				}
			}
		}.start();
		click(text);
	}

	private void click(final String text) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				button(text).doClick();
			}
		});
	}

	private void load(String folder) throws Exception {
		answer("フォルダからリプレイを読み込み", new File(tmp.getRoot(), folder));
	}

	private void select(final int a, final int b) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// setRowSelectionInterval replaces any selection with row a, and add then adds row
				// b, so two rows end up selected, or one if a equals b.
				table().setRowSelectionInterval(a, a);
				table().addRowSelectionInterval(b, b);
			}
		});
	}

	/**
	 * Combo index 0 brings back every row (see search(0, 0)), and the other indexes are one above
	 * the id: search(1, 2) picks ids 0 and 1.
	 */
	private void search(final int p1, final int p2) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				((JComboBox) find(JComboBox.class, 0)).setSelectedIndex(p1);
				((JComboBox) find(JComboBox.class, 1)).setSelectedIndex(p2);
			}
		});
		click("検索");
	}

	@Test
	public void mainOpensTheWindow() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				RenmeLin_2.main(new String[0]);
			}
		});
		// Picks the frame that main made visible; if several are showing, the last one in the list
		// wins.
		Frame fs[] = Frame.getFrames();
		for (int i = 0; i < fs.length; i++) {
			if (fs[i].isShowing()) {
				w = (RenmeLin_2) fs[i];
			}
		}
		assertEquals("RenmeLin", w.getTitle());
		assertEquals("1P", table().getColumnName(0));
		assertEquals("2P", table().getColumnName(1));
		assertEquals("リプレイ名", table().getColumnName(2));
		assertEquals("[N]_[O]", field().getText());
		String labels[] = {"フォルダからリプレイを読み込み", "ク", "連", "日", "英", "元",
				"選択したリプレイをコピー", "検索", "1Pでソート", "2Pでソート"};
		for (int i = 0; i < labels.length; i++) {
			assertTrue(button(labels[i]).isShowing());
		}
	}

	@Test
	public void loadsEveryRepInTheTreeAndReplacesTheLastLoad() throws Exception {
		rep("one/a.rep", 0, 1);
		rep("one/sub/deep/b.rep", 5, 19);
		rep("one/e.rep", 30, 2);
		// The upper-case .REP file and the .txt file must not load, while the file three folders
		// down must.
		rep("one/c.REP", 0, 0);
		rep("one/d.txt", 0, 0);
		rep("two/f.rep", 16, 17);
		open();
		load("one");
		assertEquals(new HashSet(Arrays.asList(new String[] {"霊夢|魔理沙|a.rep", "妖夢|諏訪子|b.rep",
				"？|咲夜|e.rep"})), new HashSet(rows()));
		// A second load replaces the rows, and a later search draws only from that newest load.
		load("two");
		assertEquals(Arrays.asList(new String[] {"チルノ|美鈴|f.rep"}), rows());
		search(0, 0);
		assertEquals(Arrays.asList(new String[] {"チルノ|美鈴|f.rep"}), rows());
	}

	@Test
	public void templateButtonsEditTheCopyName() throws Exception {
		open();
		// This button empties the template, and an empty template leaves the file's own name:
		// a.rep.
		click("ク");
		ReplayProperty r = new ReplayProperty();
		r.setProperty(rep("a.rep", 0, 1));
		assertEquals("a.rep", w.changeName(field().getText(), "000", r));
		click("連");
		click("日");
		click("英");
		click("元");
		// Each later click appends its tokens, and in the expected name "007" fills [N].
		assertEquals("[N][1PJ]_[2PJ][1PE]_[2PE][O]", field().getText());
		assertEquals("007霊夢_魔理沙reimu_marisaa.rep", w.changeName(field().getText(), "007", r));
	}

	@Test
	public void copiesTheSelectedRowsUnderTemplateNames() throws Exception {
		File a = rep("in/a.rep", 0, 1);
		rep("in/b.rep", 5, 19);
		File c = rep("in/c.rep", 2, 3);
		open();
		load("in");
		click("1Pでソート");
		select(0, 2);
		field().setText("[N]_[1PE]_[O]");
		// The target folders don't exist yet, so the copy has to create them.
		File out = new File(tmp.getRoot(), "out/x/y");
		answer("選択したリプレイをコピー", out);
		String names[] = out.list();
		Arrays.sort(names);
		// The expected names put c at 000 and a at 001 after the 1P sort.
		assertEquals(Arrays.asList(new String[] {"000_sakuya_c.rep", "001_reimu_a.rep"}), Arrays.asList(names));
		assertArrayEquals(Files.readAllBytes(c.toPath()), Files.readAllBytes(new File(out, names[0]).toPath()));
		// The source file stays, so this is a copy and not a move.
		assertTrue(a.exists());
		field().setText("");
		// An empty template copies back into the source folder under the files' own names; the
		// check confirms c still matches its earlier copy.
		answer("選択したリプレイをコピー", new File(tmp.getRoot(), "in"));
		assertArrayEquals(Files.readAllBytes(new File(out, names[0]).toPath()), Files.readAllBytes(c.toPath()));
	}

	@Test
	public void copyWithNoSelectionOnlyShowsAMessage() throws Exception {
		rep("in/a.rep", 0, 1);
		open();
		load("in");
		answer("選択したリプレイをコピー", tmp.getRoot());
		assertEquals("リプレイが選択されていません。", seen);
		// The root still holds only the "in" folder, so nothing was written.
		assertEquals(1, tmp.getRoot().listFiles().length);
	}

	@Test
	public void searchMatchesEitherWayRoundFromEverythingLoaded() throws Exception {
		rep("in/x.rep", 0, 1);
		rep("in/y.rep", 1, 0);
		rep("in/z.rep", 0, 2);
		open();
		load("in");
		search(1, 2);
		// Both x (0,1) and y (1,0) match the pair (1, 2), but z (0,2) does not.
		assertEquals(new HashSet(Arrays.asList(new String[] {"霊夢|魔理沙|x.rep", "魔理沙|霊夢|y.rep"})),
				new HashSet(rows()));
		search(0, 3);
		assertEquals(Arrays.asList(new String[] {"霊夢|咲夜|z.rep"}), rows());
		search(0, 0);
		assertEquals(3, rows().size());
	}

	@Test
	public void sortsBySideThenTheOtherKeepingTies() throws Exception {
		rep("in/r1.rep", 1, 0);
		rep("in/r2.rep", 0, 2);
		rep("in/r3.rep", 0, 1);
		rep("in/r4.rep", 0, 1);
		open();
		load("in");
		click("1Pでソート");
		Vector v = rows();
		assertEquals("霊夢|咲夜|r2.rep", v.elementAt(0));
		// r3 and r4 tie on both ids, so the test doesn't fix their order.
		assertEquals(new HashSet(Arrays.asList(new String[] {"霊夢|魔理沙|r3.rep", "霊夢|魔理沙|r4.rep"})),
				new HashSet(v.subList(1, 3)));
		assertEquals("魔理沙|霊夢|r1.rep", v.elementAt(3));
		click("2Pでソート");
		v = rows();
		// After the 2P sort only the first two rows and the count are checked.
		assertEquals("霊夢|咲夜|r2.rep", v.elementAt(0));
		assertEquals("魔理沙|霊夢|r1.rep", v.elementAt(1));
		assertEquals(4, v.size());
	}

	@Test
	public void convertNameWritesTheHeaderNameThatByteToCharReads() throws Exception {
		open();
		File f = tmp.newFile("n.rep");
		byte b[] = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
		Files.write(f.toPath(), b);
		w.convertName(f.getPath(), "Ab9-");
		b = Files.readAllBytes(f.toPath());
		// The first eight bytes are rewritten to the encoded name, padded to eight, and bytes 8 to
		// 10 stay as they were.
		assertArrayEquals(new byte[] {0, 27, 61, 63, 91, 91, 91, 91, 9, 10, 11}, b);
		ReplayProperty r = new ReplayProperty();
		String back = "";
		for (int i = 0; i < 8; i++) {
			back += (char) r.byteToChar(b[i]);
		}
		// Reading the eight bytes back with byteToChar gives the name again, with the padding read
		// as spaces.
		assertEquals("Ab9-    ", back);
		File small = tmp.newFile("s.rep");
		Files.write(small.toPath(), new byte[] {1, 2, 3});
		w.convertName(small.getPath(), "Ab9-");
		// A file shorter than the eight-byte name field is left untouched.
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(small.toPath()));
	}
}
