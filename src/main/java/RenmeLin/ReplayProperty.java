/*
 * Holds one replay's players and file location, filled by setProperty from the file's first 64
 * bytes. Byte 14 gives the 1P character and byte 63 the 2P character, through the lookup tables
 * below. compareTo orders instances by players, on the side chosen by the static sortType that
 * RenmeLin_2 sets before sorting. byteToChar turns a coded byte back into a character.
 */
package RenmeLin;

import java.io.File;
import java.io.FileInputStream;

class ReplayProperty implements Comparable {
	public String p1Name;
	public String p1NameEng;
	public int p1Color;
	public String p2Name;
	public String p2NameEng;
	public int p2Color;
	
	public String fileName;
	public String filePath;
	public String replayName;
	/**
	 * Static, so one setting applies to every comparison. 0 compares 1P first and 1 compares 2P
	 * first; any other value makes compareTo return 1.
	 */
	public static int sortType = 0;
	
	public void setProperty(File file) {
		try {
			FileInputStream fis = new FileInputStream(file.getPath());
			// Only 64 bytes are read. If the file is shorter, the unread bytes stay 0.
			byte content[] = new byte[64];
			fis.read(content);
			fis.close();
			p1Name = getCharName(content[14]);
			p2Name = getCharName(content[63]);
			p1NameEng = getCharNameEng(content[14]);
			p2NameEng = getCharNameEng(content[63]);
			// Both colors are always 1, so a color filter matches only "1P" or "全", and sorting
			// never separates replays by color.
			p1Color = 1;
			p2Color = 1;
		} catch (Exception e) {
			
		}
		this.fileName = file.getName();
		this.filePath = file.getParent();
	}
	
	/**
	 * Reverses charToByte's ranges: 0 gives 'A', 27 gives 'b', 55 gives '3'. A value neither in a
	 * range nor in the switch gives 32, a space.
	 */
	public byte byteToChar(byte b) {
		byte c = 32;
		if (0 <= b && b < 26) {
			c = (byte) ('A'+ b);
		} else if (26 <= b && b < 52) {
			c = (byte) ('a' + b - 26);
		} else if (52 <= b && b < 62) {
			c = (byte) ('0' + b - 52);
		}
		// Every case here is 62 or more, outside the letter and digit ranges, so the switch only
		// handles symbols.
		switch(b) {
			default:
				break;
			case 91: 
				c = ' ';
				break;
			
			case 69: 
				c = '!';
				break;
			case 63: 
				c = '-';
				break;
			case 70: 
				c = '?';
				break;
			case 79: 
				c = ')';
				break;
			case 78: 
				c = '(';
				break;
			case 65:
				c = '*';
				break;
			case 64:
				c = '/';
				break;
			case 62: 
				c = '+';
				break;
			case 76: 
			    c = '@';
			    break;
			case 90:
				c = '^';
				break;
			case 89:
				c = '~';
				break;
			case 71:
				c = '.';
				break;
			case 75:
				c = '_';
				break;
			case 82:
				c = '[';
				break;
			case 88:
				c = '|';
				break;
			case 87:
				c = '\\';
				break;
			case 83:
				c = ']';
				break;
			case 86:
				c = '&';
				break;
			case 67:
				c = '%';
				break;
			case 85:
				c = '>';
				break;
			case 74:
				c = ';';
				break;
			case 72:
				c = ',';
				break;
			case 73:
				c = ':';
				break;
			case 84:
				c = '<';
				break;
			case 66:
				c ='=';
				break;
			case 80:
				c ='{';
				break;
			case 81:
				c ='}';
				break;
			case 77:
				c ='$';
				break;
			case 68:
				c ='#';
				break;
			
		}
		return c;
	
	}
	
	/**
	 * Codes 0–19 map in the same order as the combo box entries after "全", and search depends on
	 * these strings being identical to those entries. Any other code gives "？".
	 */
	public String getCharName(byte p) {
		String name = "？";
		switch(p) {
			default:
				break;
			case 0:
				name = "霊夢";
				break;
			case 1:
				name = "魔理沙";
				break;
			case 2:
				name = "咲夜";
				break;
			case 3:
				name = "アリス";
				break;
			case 4:
				name = "パチュリー";
				break;
			case 5:
				name = "妖夢";
				break;
			case 6:
				name = "レミリア";
				break;
			case 7:
				name = "幽々子";
				break;
			case 8:
				name = "紫";
				break;
			case 9:
				name = "萃香";
				break;
			case 10:
				name = "うどんげ";
				break;
			case 11:
				name = "文";
				break;
			case 12:
				name = "小町";
				break;
			case 13:
				name = "衣玖";
				break;
			case 14:
				name = "天子";
				break;
			case 15:
				name = "早苗";
				break;
			case 16:
				name = "チルノ";
				break;
			case 17:
				name = "美鈴";
				break;
			case 18:
				name = "空";
				break;
			case 19:
				name = "諏訪子";
				break;
		}
		return name;
	}
	
	/**
	 * Same index order as getCharName. These names fill the [1PE] and [2PE] tokens in copy names.
	 */
	public String getCharNameEng(byte p) {
		String name = "？";
		switch(p) {
			default:
				break;
			case 0:
				name = "reimu";
				break;
			case 1:
				name = "marisa";
				break;
			case 2:
				name = "sakuya";
				break;
			case 3:
				name = "alice";
				break;
			case 4:
				name = "patchouli";
				break;
			case 5:
				name = "youmu";
				break;
			case 6:
				name = "remilia";
				break;
			case 7:
				name = "yuyuko";
				break;
			case 8:
				name = "yukari";
				break;
			case 9:
				name = "suika";
				break;
			case 10:
				name = "udonge";
				break;
			case 11:
				name = "aya";
				break;
			case 12:
				name = "komachi";
				break;
			case 13:
				name = "iku";
				break;
			case 14:
				name = "tenshi";
				break;
			case 15:
				name = "sanae";
				break;
			case 16:
				name = "chirno";
				break;
			case 17:
				name = "meirin";
				break;
			case 18:
				name = "utsuho";
				break;
			case 19:
				name = "suwako";
				break;
		}
		return name;
	}

	/**
	 * Compares the chosen side's name, then its color, then the other side's name and color, using
	 * String.compareTo on the Japanese names. A full tie returns 1, never 0, so two 霊夢 VS 魔理沙
	 * replays both stay in a TreeSet.
	 */
	public int compareTo(Object o) {
		ReplayProperty r = (ReplayProperty) o;
		int result = 1;
		if (sortType == 0) {
			result = this.p1Name.compareTo(r.p1Name);
			if (result == 0) {
				result = this.p1Color - r.p1Color;
				if (result == 0) {
					result = this.p2Name.compareTo(r.p2Name);
					if (result == 0) {
						result = this.p2Color - r.p2Color;
						if (result == 0) result = 1;
					}
				}
			}
		} else if (sortType == 1) {
			result = this.p2Name.compareTo(r.p2Name);
			if (result == 0) {
				result = this.p2Color - r.p2Color;
				if (result == 0) { 
					result = this.p1Name.compareTo(r.p1Name);
					if (result == 0) {
						result = this.p1Color - r.p1Color;
						if (result == 0) result = 1;
					}
				}
			}
		}
		return result;
	}
	
}
