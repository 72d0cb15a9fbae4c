/*
 * Settings form with a popup of three font sizes and a multiple-choice group of two flags read and
 * set by index. getFont builds its result from the face and style of the font last passed to
 * setFont, so setFont must run first.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;

public final class SettingsForm extends Form {
	private Font font;
	private ChoiceGroup optionsGroup;
	private ChoiceGroup fontSizeGroup=new ChoiceGroup("حجم الخط", Choice.POPUP, 
			new String[]{"صغير","متوسط","كبير"}, null);
	
	public SettingsForm() {
		super("الضبط");
		this.append(fontSizeGroup);
		optionsGroup=new ChoiceGroup("", Choice.MULTIPLE, 
				new String[]{"بحث تلقائي","اظهار شاشة الترحيب"}, null);
		this.append(optionsGroup);
	}
	
	public final Font getFont() {
		int size=this.fontSizeGroup.getSelectedIndex();
		// Popup index 0, 1 and 2 map to SIZE_SMALL, SIZE_MEDIUM and SIZE_LARGE.
		if (size==0) {size=Font.SIZE_SMALL;}
		else if (size==1) {size=Font.SIZE_MEDIUM;}
		else if (size==2) {size=Font.SIZE_LARGE;}
		return Font.getFont(this.font.getFace(), this.font.getStyle(), size);
	}
	
	public final void setFont(Font font) {
		this.font=font;
		// A size outside the three constants leaves the popup selection unchanged.
		switch(font.getSize()) {
		case Font.SIZE_SMALL:fontSizeGroup.setSelectedIndex(0, true); break;
		case Font.SIZE_MEDIUM:fontSizeGroup.setSelectedIndex(1, true); break;
		case Font.SIZE_LARGE:fontSizeGroup.setSelectedIndex(2, true); break;
		}
	}

	public final void setAutoSearch(boolean b) {this.optionsGroup.setSelectedIndex(0, b);}
	public final boolean isAutoSearch() {
		// The flags array is sized to the group and filled in option order: index 0 backs the
		// auto-search getter and index 1 the welcome-screen getter.
		boolean[] selected=new boolean[this.optionsGroup.size()];
		this.optionsGroup.getSelectedFlags(selected);
		return selected[0];
	}
	
	public final void setShowWelcome(boolean b) {this.optionsGroup.setSelectedIndex(1, b);}
	public final boolean isShowWelcome() {
		boolean[] selected=new boolean[this.optionsGroup.size()];
		this.optionsGroup.getSelectedFlags(selected);
		return selected[1];
	}
}
