/*
 * Lets the user load every .rep replay under a chosen folder, filter and sort them by the
 * characters on each side, and copy the selected ones to another folder under names built from a
 * pattern. loadDialog and load fill orgReplay and replay. search rebuilds replay from orgReplay,
 * and sort reorders replay using the static ReplayProperty.sortType. paintTable turns replay into
 * a fresh JTable, so table row i is always replay element i. copyDialog relies on that to map the
 * selected rows back to files, then names each copy with changeName and writes it with fileCopy.
 */
package RenmeLin;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.apache.commons.io.CopyUtils;

public class RenmeLin_2 extends JFrame {
	
	/**
	 * The list shown in the table. Every action that changes it is followed by paintTable, so the
	 * selected row indexes in copyDialog stay valid.
	 */
	private Vector replay = new Vector();
	/**
	 * Every replay found by the last load. search only reads it, so filters don't narrow each
	 * other.
	 */
	private Vector orgReplay = new Vector();
	private JScrollPane listScroll = null;
	private JTable listTable = null;
	private JPanel mainPanel = new JPanel();
	private JPanel listPanel = new JPanel();
	private JTextField inputFolder = new JTextField(20);
	private JTextField outputFolder = new JTextField(20);
	private JComboBox p1CharBox = null;
	private JComboBox p1ColorBox = null;
	private JComboBox p2CharBox = null;
	private JComboBox p2ColorBox = null;
	private JCheckBox gunmaCheckBox = null;
	private JFileChooser fc = new JFileChooser();
	/**
	 * Pattern whose tokens changeName replaces. The default gives the copy number, then the
	 * original name without ".rep".
	 */
	private JTextField fileNameField = new JTextField("[N]_[O]", 30);
	
	
	
	public RenmeLin_2() {
		super("RenmeLin");
		setBounds(30,0,100, 200);
		Container c = getContentPane();
		mainPanel = new JPanel();
		// GridLayout ignores the "Center" and "North" keys, so the order of adding decides the
		// rows: the list on top, the buttons below.
		mainPanel.setLayout( new GridLayout(2, 1, 0, 0));
		c.add("Center", mainPanel);
		listPanel = new JPanel();
		listPanel.setPreferredSize(new Dimension(640, 240));
		mainPanel.add("Center", listPanel);
		JPanel buttonPanel = new JPanel();
		// Five rows, filled in the order the panels are added: load, name pattern, copy, search,
		// sort.
		buttonPanel.setLayout( new GridLayout(5, 1, 0, 0));
		mainPanel.add("North", buttonPanel);
		JPanel p;
		
		p = new JPanel();
		buttonPanel.add(p);
		JButton button = new JButton("フォルダからリプレイを読み込み");
		p.add(button);
		
		
		
		p = new JPanel();
		p.add(new JLabel("コピー後のファイル名："));
		p.add(fileNameField);
		// The first button clears the pattern. The others append a token at its end, so pressing
		// "連" and then "日" on an empty field gives "[N][1PJ]_[2PJ]".
		JButton delButton = new JButton("ク");
		p.add(delButton);
		delButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						fileNameField.setText("");
					}
				}
		);
		JButton numButton = new JButton("連");
		p.add(numButton);
		numButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						fileNameField.setText(fileNameField.getText() + "[N]");
					}
				}
		);
		
		JButton nameButton = new JButton("日");
		p.add(nameButton);
		nameButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						fileNameField.setText(fileNameField.getText() + "[1PJ]_[2PJ]");
					}
				}
		);
		
		nameButton = new JButton("英");
		p.add(nameButton);
		nameButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						fileNameField.setText(fileNameField.getText() + "[1PE]_[2PE]");
					}
				}
		);
		
		
		JButton originButton = new JButton("元");
		p.add(originButton);
		originButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						fileNameField.setText(fileNameField.getText() + "[O]");
					}
				}
		);
		buttonPanel.add(p);
		
		JButton copyButton = new JButton("選択したリプレイをコピー");
		p = new JPanel();
		p.add(copyButton);
		buttonPanel.add(p);
		
		
		button.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						loadDialog();
					}
				}
		);
		
		copyButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						copyDialog();
					}
				}
		);
		p = new JPanel();
		buttonPanel.add(p);
		
		
		p1CharBox = new JComboBox();
		p1CharBox.addItem("全");
		p1CharBox.addItem("霊夢");
		p1CharBox.addItem("魔理沙");
		p1CharBox.addItem("咲夜");
		p1CharBox.addItem("アリス");
		p1CharBox.addItem("パチュリー");
		p1CharBox.addItem("妖夢");
		p1CharBox.addItem("レミリア");
		p1CharBox.addItem("幽々子");
		p1CharBox.addItem("紫");
		p1CharBox.addItem("萃香");
		p1CharBox.addItem("うどんげ");
		p1CharBox.addItem("文");
		p1CharBox.addItem("小町");
		p1CharBox.addItem("衣玖");
		p1CharBox.addItem("天子");
		p1CharBox.addItem("早苗");
		p1CharBox.addItem("チルノ");
		p1CharBox.addItem("美鈴");
		p1CharBox.addItem("空");
		p1CharBox.addItem("諏訪子");
		p1ColorBox = new JComboBox();
		p1ColorBox.addItem("全");
		p1ColorBox.addItem("1P");
		p1ColorBox.addItem("2P");
		p1ColorBox.addItem("3P");
		p1ColorBox.addItem("4P");
		p1ColorBox.addItem("5P");
		p1ColorBox.addItem("6P");
		
		p2CharBox = new JComboBox();
		p2CharBox.addItem("全");
		p2CharBox.addItem("霊夢");
		p2CharBox.addItem("魔理沙");
		p2CharBox.addItem("咲夜");
		p2CharBox.addItem("アリス");
		p2CharBox.addItem("パチュリー");
		p2CharBox.addItem("妖夢");
		p2CharBox.addItem("レミリア");
		p2CharBox.addItem("幽々子");
		p2CharBox.addItem("紫");
		p2CharBox.addItem("萃香");
		p2CharBox.addItem("うどんげ");
		p2CharBox.addItem("文");
		p2CharBox.addItem("小町");
		p2CharBox.addItem("衣玖");
		p2CharBox.addItem("天子");
		p2CharBox.addItem("早苗");
		p2CharBox.addItem("チルノ");
		p2CharBox.addItem("美鈴");
		p2CharBox.addItem("空");
		p2CharBox.addItem("諏訪子");
		
		p2ColorBox = new JComboBox();
		p2ColorBox.addItem("全");
		p2ColorBox.addItem("1P");
		p2ColorBox.addItem("2P");
		p2ColorBox.addItem("3P");
		p2ColorBox.addItem("4P");
		p2ColorBox.addItem("5P");
		p2ColorBox.addItem("6P");

		p.add(p1CharBox);
		p.add(new JLabel("VS"));
		p.add(p2CharBox);
		button = new JButton("検索");
		p.add(button);
		button.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The static sortType is shared by every ReplayProperty comparison, so the
						// search button resets it. search keeps the load order.
						ReplayProperty.sortType = 0;
						search();
						paintTable();
					}
				}
		);
		p = new JPanel();
		buttonPanel.add(p);
		
		JButton button1P = new JButton("1Pでソート");
		JButton button2P = new JButton("2Pでソート");
		p.add(button1P);
		p.add(button2P);
		button1P.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						ReplayProperty.sortType = 0;
						// sort reads sortType, so it has to be set before the call. paintTable
						// must follow so the rows match the new order.
						sort();
						paintTable();
					}
				}
		);
		button2P.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						ReplayProperty.sortType = 1;
						sort();
						paintTable();
					}
				}
		);
		
		addWindowListener(
				new WindowAdapter() {
					public void windowClosing(WindowEvent e) {
						// Closing the window ends the whole JVM.
						System.exit(0);
					}
				}
		);
		// Builds an empty table right away, so listTable exists before the copy button can be
		// pressed.
		paintTable();
		pack();
		setVisible(true);
	}
	
	/**********************************************
	 * 処理概要	条件に合うファイルを
	 * 			ベクトルに追加してく
	 **********************************************/
	public void search() {
		String c1 = (String) p1CharBox.getSelectedItem();
		String d1 = (String) p1ColorBox.getSelectedItem();
		String c2 = (String) p2CharBox.getSelectedItem();
		String d2 = (String) p2ColorBox.getSelectedItem();
		
		boolean con1 = false;
		boolean con2 = false;
		
		// A new Vector rather than clearing the old one, so the filtered list never shares storage
		// with orgReplay.
		replay = new Vector();

		for (int i = 0; i < orgReplay.size(); i++) {
			ReplayProperty ori = (ReplayProperty) orgReplay.elementAt(i);
			con1 = false;
			
			// Sides as selected. "全" accepts anything, and a color item such as "1P" is compared
			// with p1Color plus "P" (1 gives "1P").
			if ((c1.equals("全") || c1.equals(ori.p1Name)) &&
					(d1.equals("全") || d1.equals(ori.p1Color + "P")) &&
					(c2.equals("全") || c2.equals(ori.p2Name)) &&
					(d2.equals("全") || d2.equals(ori.p2Color + "P"))) {
				con1 = true;
			}
			
			con2 = false;
			
			// Sides swapped: selecting 霊夢 VS 魔理沙 also finds a replay where 魔理沙 is 1P and 霊夢 is 2P.
			if ((c1.equals("全") || c1.equals(ori.p2Name)) &&
					(d1.equals("全") || d1.equals(ori.p2Color + "P")) &&
					(c2.equals("全") || c2.equals(ori.p1Name)) &&
					(d2.equals("全") || d2.equals(ori.p1Color + "P"))) {
				con2 = true;
			}
			
			if (con1 || con2) {
				replay.add(ori);
			}
		}

		
	
	}

	public void sort() {
		// compareTo returns 1 instead of 0 on a full tie, so the TreeSet keeps replays with the
		// same players rather than merging them.
		TreeSet tree = new TreeSet();
		for ( int i = 0; i < replay.size(); i++) {
			tree.add(replay.elementAt(i));
		}
		Vector v = new Vector();
		v.addAll(tree);
		replay = v;
		
	}

	public void loadDialog() {
	    fc.setFileSelectionMode(fc.DIRECTORIES_ONLY);
	    int returnVal = fc.showDialog( this, "読み込み");
	    if (returnVal == JFileChooser.APPROVE_OPTION) {
	    	File f  = fc.getSelectedFile();
	    	if (f.exists()) {
	    		// Both lists are emptied before the walk, so a new folder replaces the old one
	    		// rather than adding to it.
	    		orgReplay = new Vector();
	    		replay = new Vector();
	    		load(f);
	    		paintTable();
	    	}
	    }
	    
	}

	/**
	 * Walks f and all its subfolders depth first. Each file whose name ends in ".rep"
	 * (case-sensitive) is added to both lists as the same object. A folder that can't be
	 * listed is skipped.
	 */
	public void load(File f) {
		
		File ff[] = f.listFiles();
		if (ff == null) {
			return;
		}
		for (int i = 0; i < ff.length; i ++) {
			if (ff[i].isDirectory()) {
				// Each subfolder's path is printed to standard output as it is entered.
				System.out.println(ff[i].getPath() + " ");
				load(ff[i]);
			} else if (ff[i].getName().endsWith(".rep")) { 
				ReplayProperty p = new ReplayProperty();
				p.setProperty(ff[i]);
				orgReplay.add(p);
				replay.add(p);
			}
		}
		
	}
	
	public void copyDialog() {
		// Row indexes of the current table, which are also indexes into replay.
		int res[] = listTable.getSelectedRows();
		if (res.length == 0) {
		  JOptionPane.showMessageDialog(null,
				  "リプレイが選択されていません。",
				  "エラー", JOptionPane.INFORMATION_MESSAGE);
		  return;
		}
		
	    JFileChooser fc2 = new JFileChooser();
	    fc2.setFileSelectionMode(fc2.DIRECTORIES_ONLY);
	    int returnVal = fc2.showDialog( this, "コピー");
	    if (returnVal == JFileChooser.APPROVE_OPTION) {
	    	if (listTable != null) {
	    		
	    		File f = fc2.getSelectedFile();
	    		// Creates the target folder and any missing parents. If it already exists, it is
	    		// used as is.
	    		f.mkdirs();
	    		String zero = "";
	    		for (int i = 0; i < res.length; i++) {
	    			// Pads the copy number to three digits: i=0 gives "000", 12 gives "012", 150
	    			// gives "150", and from 1000 on no padding is added. The number counts the
	    			// position within the selection, not the table row.
	    			if (i < 10) {
	    				zero = "00";
	    			} else if (i < 100) {
	    				zero = "0";
	    			} else {
	    				zero = "";
	    			}
	    			
	    			ReplayProperty rep = (ReplayProperty) replay.elementAt(res[i]);
	    			String fName = changeName(fileNameField.getText(), zero + i, rep);
	    			// Paths are joined with "/". A target with the same name is overwritten, unless
	    			// it is the source itself.
	    			fileCopy(rep.filePath + "/" + rep.fileName, f.getPath() + "/" + fName);
	    		}
	    	}
	    }
		
	}
	
	/**
	 * Swaps the tokens in a fixed order: [O], [N], [1PJ], [2PJ], [1PE], [2PE]. With "[N]_[O]", num
	 * "003" and file "game.rep", the result is "003_game.rep". An empty pattern becomes "[O]",
	 * which keeps the original name.
	 */
	public String changeName(String nameType, String num, ReplayProperty r) {
		String type = nameType;
		if (type.equals("")) {
			type = "[O]";
		}
		// String.replace removes every ".rep" in the name, not only the suffix.
		String newName = type.replace("[O]", r.fileName.replace(".rep", ""));
		newName = newName.replace("[N]", num);
		newName = newName.replace("[1PJ]", r.p1Name);
		newName = newName.replace("[2PJ]", r.p2Name);
		newName = newName.replace("[1PE]", r.p1NameEng);
		newName = newName.replace("[2PE]", r.p2NameEng);
		// ".rep" is always appended, so the pattern itself should not include it.
		newName = newName + ".rep";
		return newName;
	}
	
	public void paintTable() {
		// The table is rebuilt from scratch on each call rather than updated.
		listPanel.setLayout(new BorderLayout());
		String content[][] = new String[replay.size()][3];
		String name[] = new String[3];
		name[0] = "1P";
		name[1] = "2P";
		name[2] = "リプレイ名";
		for (int i = 0; i < replay.size(); i++) {
			ReplayProperty temp = (ReplayProperty) replay.elementAt(i);
			content[i][0] = temp.p1Name;
			content[i][1] = temp.p2Name;
			content[i][2] = temp.fileName;
		}
		// The previous scroll pane is removed so only the newest table stays in the panel.
		if (listScroll != null) {
			listPanel.remove(listScroll);
		}
		listTable = new JTable(content, name);
		listScroll = new JScrollPane(listTable);
		
		// The viewport takes whatever size the panel has at this moment.
		listTable.setPreferredScrollableViewportSize(listPanel.getSize());
		listTable.getColumnModel().getColumn(0).setPreferredWidth(100);
		listTable.getColumnModel().getColumn(1).setPreferredWidth(100);
		listTable.getColumnModel().getColumn(2).setPreferredWidth(400);
		
		listTable.setVisible(true);
		listPanel.add(listScroll, "Center");
		listPanel.doLayout();
		
		
		
	}
	
	/**
	 * Reads the whole file and overwrites its first eight bytes with name's characters, coded by
	 * charToByte. A shorter name is padded with 91, the code charToByte gives a space, and
	 * characters past the eighth are dropped. Any exception is swallowed.
	 */
	public void convertName(String path, String name) {
		try{
			FileInputStream fis = new FileInputStream(path);
			byte content[] = new byte[fis.available()];
			fis.read(content);
			fis.close();
			for (int i = 0; i < 8; i++) {
				if (i < name.length()) {
					content[i] = charToByte(name.charAt(i));
				} else {
					content[i] = 91;
				}
			}
			FileOutputStream fos = new FileOutputStream(path);
			fos.write(content);
			fos.close();
		} catch(Exception e) {
			
		}
		
	}
	
	/**
	 * Letters and digits are computed from ranges: A–Z give 0–25, a–z give 26–51, 0–9 give 52–61,
	 * so 'c' gives 28 and '7' gives 59. Listed symbols take their switch value, and everything
	 * else, space included, gives 91. ReplayProperty.byteToChar maps these codes back.
	 */
	public byte charToByte(char c) {
		byte b = 91;
		
		if (0 <= c - 'A' && c - 'A' < 26) {
			b = (byte) (c - 'A');
		} else if (0 <= c - 'a' && c - 'a' < 26){
			b = (byte) (c - 'a' + 26);
		} else if (0 <= c - '0' && c - '0' < 10) {
			b = (byte) (c - '0' + 52);
		}
		
		// The switch runs after the range checks, but none of its cases is a letter or digit, so
		// it only sets values for symbols.
		switch(c) {
			case ' ':
				b = 91;
				break;
			case '!':
				b = 69;
				break;
			case '?':
				b = 70;
				break;
			case '&':
				b = 86;
				break;
			case '*':
				b = 65;
				break;
			case '(':
				b = 78;
				break;
			case ')':
				b = 79;
				break;
			case '[':
				b = 82;
				break;
			case ']':
				b = 83;
				break;
            case '{':
				b = 80;
				break;
            case '}':
				b = 81;
				break;
			case '#':
				b = 68;
				break;
			case '|':
				b = 88;
				break;
			case '$':
				b = 77;
				break;
			case '+':
				b = 62;
				break;
				
			case '.':
				b = 71;
				break;
				
			case '@':
				b = 76;
				break;
			case ':':
				b = 73;
				break;
			case '=':
				b = 66;
				break;
			case ';':
				b  = 74;
				break;
			case ',':
				b = 72;
				break;
			case '<':
				b = 84;
				break;
			case '>':
				b = 85;
				break;
			case '%':
				b = 67;
				break;
			case '/':
				b = 64;
				break;
			case '_':
				b = 75;
				break;
			case '\\':
				b = 87;
				break;
				
			case '^':
				b = 90;
				break;
				
			case '~':
				b = 89;
				break;
				
			case '-':
				b = 63;
				break;
				
		}
		return b;
	}
	
	/**
	 * Copies one file, unless fileTo is fileFrom itself. A failed copy shows a message.
	 */
	public void fileCopy(String fileFrom, String fileTo) {
		try {
			// Stops a copy onto the source itself: opening the output stream would empty the file
			// before it is read.
			if (new File(fileFrom).getCanonicalFile().equals(new File(fileTo).getCanonicalFile())) {
				return;
			}
			// try-with-resources closes both streams even when the copy throws.
			try (FileInputStream fisFrom = new FileInputStream(fileFrom);
					FileOutputStream fosTo = new FileOutputStream(fileTo)) {
				CopyUtils.copy(fisFrom, fosTo);
			}
		} catch (Exception e) {
			// After the message, copyDialog's loop goes on with the next selected replay.
			JOptionPane.showMessageDialog(null,
					"コピーできませんでした。\n" + fileTo,
					"エラー", JOptionPane.ERROR_MESSAGE);
		}
	}

	public void paint(Graphics g) {
		super.paint(g);
	}
	
	/**
	 * The constructor builds, packs and shows the frame itself.
	 */
	public static void main(String[] args) {
		new RenmeLin_2();
		
	
	}
	
}
