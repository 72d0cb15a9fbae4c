/*
 * On-screen Arabic keypad: a 5×7 letter grid with a movable cursor whose selections build the
 * public text string, shown in a box at the top. The first paint fills the key table, picks a font
 * that fits the width and pre-renders the grid into backBuffer. Every paint after that copies the
 * image, outlines the cursor cell and redraws the text. keyPressed moves the cursor with
 * wraparound, edits text on FIRE or number keys, and repaints only the changed cells and the text
 * strip.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class KeypadCanvas extends Canvas {
	private int rows=5, cols=7;
	public String text="";
	private char[][] keys;
	private Font font;
	
	/**
	 * Starts on the rightmost column, which holds the first letter because rows are filled right
	 * to left.
	 */
	private int cursorRow=0, cursorCol=cols-1;
	
	private int cellWidth, cellHeight;
	private Image backBuffer;
	private int gridX, gridY;
	private int textTop, textRight;
	
	public final void paint(Graphics g) {
		if (this.font==null) {
			//first initialization
			int width=g.getClipWidth();
			this.keys=new char[this.rows][this.cols];
			// The first four rows take letters 0..27 right to left as keys[i][j] =
			// letters[i*7+6-j], so row 0 column 6 is letter 0 and row 3 column 0 is letter 27.
			for (int i=0; i<this.rows-1; i++) {
				for (int j=0; j<this.cols; j++) {
					this.keys[i][j]=ArabicMatcher.letters[i*this.cols+(this.cols-j-1)];
				}
			}
			// Bottom row columns 2..6 get five extra letter forms, while columns 0 and 1 stay 0
			// and act as backspace and space.
			this.keys[this.rows-1][this.cols-1]='ء';
			this.keys[this.rows-1][this.cols-2]='ؤ';
			this.keys[this.rows-1][this.cols-3]='ئ';
			this.keys[this.rows-1][this.cols-4]='ى';
			this.keys[this.rows-1][this.cols-5]='ة';
			this.font=Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);
			// When the glyphs are too wide, bold turns plain, proportional plain goes to monospace
			// bold, monospace plain goes to system bold, and system plain drops one size as
			// proportional bold. It gives up at system plain small.
			while (true) {
				this.cellWidth=0;
				for (int i=0; i<ArabicMatcher.letters.length; i++) {
					int w=this.font.charWidth(ArabicMatcher.letters[i]);
					if (w>this.cellWidth) {
						this.cellWidth=w;
					}
				}
				this.cellHeight=this.font.getHeight();
				
				boolean sizeOK;
				
				if ((this.cellWidth*this.cols)>width) {
					sizeOK=false;
					
					//try to change the font
					int fontFace=this.font.getFace();
					int fontStyle=this.font.getStyle();
					int fontSize=this.font.getSize();
					
					if (fontStyle==Font.STYLE_BOLD) { fontStyle=Font.STYLE_PLAIN; }
					else if (fontFace==Font.FACE_PROPORTIONAL) {
						fontStyle=Font.STYLE_BOLD;
						fontFace=Font.FACE_MONOSPACE;
					}
					else if (fontFace==Font.FACE_MONOSPACE) {
						fontStyle=Font.STYLE_BOLD;
						fontFace=Font.FACE_SYSTEM;
					}
					else if (fontSize==Font.SIZE_LARGE) {
						fontFace=Font.FACE_PROPORTIONAL;
						fontStyle=Font.STYLE_BOLD;
						fontSize=Font.SIZE_MEDIUM;
					}
					else if (fontSize==Font.SIZE_MEDIUM) {
						fontFace=Font.FACE_PROPORTIONAL;
						fontStyle=Font.STYLE_BOLD;
						fontSize=Font.SIZE_SMALL;
					}
					else {
						//give up!
						sizeOK=true;
						this.cellWidth=width/this.cols;
					}
					this.font=Font.getFont(fontFace, fontStyle, fontSize);
				}
				else {
					sizeOK=true;
					// Cells share the whole width: 176 px gives 25 px per cell.
					this.cellWidth=width/this.cols;
				}
				if (sizeOK==false) {continue;}
				this.backBuffer=Image.createImage(this.cols*this.cellWidth, this.rows*this.cellHeight);
				Graphics bufferG=this.backBuffer.getGraphics();
				bufferG.setFont(this.font);
				for (int i=0; i<this.rows;i++) {
					for (int j=0; j<this.cols; j++) {
						char c=this.keys[i][j];
						if (c==(char)0) {
							//empty cell
						}
						else if (c=='ه' || c=='ئ') {
							//drawn joined to a following tatweel
							String str=c+""+'ـ';
							// Shifting right by one halves the spare width: a 25 px cell and an 11
							// px glyph give dx 7.
							int dx=(this.cellWidth-this.font.stringWidth(str))>>1;
							bufferG.drawString(str, j*this.cellWidth+dx, i*this.cellHeight, 0);
						}
						else if (c=='ة') {
							String str="ـ"+c;
							int dx=(this.cellWidth-this.font.stringWidth(str))>>1;
							bufferG.drawString(str, j*this.cellWidth+dx, i*this.cellHeight, 0);
						}
						else {
							//plain letters
							int dx=(this.cellWidth-this.font.charWidth(c))>>1;
							bufferG.drawChar(c, j*this.cellWidth+dx, i*this.cellHeight, 0);
						}
					}
				}
				//draw icons
				Font f=Font.getFont(Font.FACE_MONOSPACE, this.font.getStyle(), this.font.getSize());
				bufferG.setFont(f);
				
				//draw backspace
				int x=0*this.cellWidth+(this.cellWidth-f.stringWidth("-->"))/2;
				// The backspace icon in the bottom-left cell is overlapping dashes plus '>',
				// centred as if it were the string "-->".
				int y=(this.rows-1)*this.cellHeight+(this.cellHeight-f.getHeight())/2;
				bufferG.drawChar('-', x,y, 0);
				x+=f.charWidth('-')/2;
				bufferG.drawChar('-', x,y, 0);
				x+=f.charWidth('-')/2;
				
				bufferG.drawChar('-', x,y, 0);
				bufferG.drawChar('>', x,y, 0);

				//draw whitespace
				String str="__";
				// The space icon in column 1 is an open bracket as wide as "__". Its base sits two
				// thirds down the cell and its sides are a third of a cell tall.
				x=1*this.cellWidth+(this.cellWidth-f.stringWidth(str))/2;
				y=(this.rows-1)*this.cellHeight+this.cellHeight*2/3;
				bufferG.drawLine(x, y, x+f.stringWidth(str), y);
				bufferG.drawLine(x, y, x, y-this.cellHeight/3);
				bufferG.drawLine(x+f.stringWidth(str), y, x+f.stringWidth(str), y-this.cellHeight/3);
				break;
			}
			// The grid is centred horizontally and sits at the bottom of the canvas, and the text
			// box starts half a cell from the top.
			this.gridX=(this.getWidth()-(this.cols*this.cellWidth))>>1;
			this.gridY=this.getHeight()-this.rows*this.cellHeight;
			this.textRight=this.getWidth()-this.cellHeight/2;
			this.textTop=this.cellHeight/2;
			g.setColor(255,255,255); g.fillRect(g.getClipX(), g.getClipY(), 
					g.getClipWidth(), g.getClipHeight());
		}
		g.setFont(this.font);
		g.setColor(0);
		g.drawImage(this.backBuffer, this.gridX, this.gridY, 0);
		// setColor(255) is pure blue in RGB and is used for the cursor outline.
		g.setColor(255);
		g.drawRoundRect(this.gridX+this.cursorCol*this.cellWidth,this.gridY+this.cursorRow*this.cellHeight,
				this.cellWidth-1, this.cellHeight-1, this.cellHeight/2, this.cellHeight/2);
		
		//shows text
		g.setColor(255,255,255);
		g.fillRect(0,this.textTop, this.getWidth(), this.cellHeight);
		g.setColor(0);
		g.drawRoundRect(this.cellHeight/2,this.textTop, 
				this.getWidth()-this.cellHeight, this.cellHeight, this.cellHeight/2, this.cellHeight/2);
		g.drawString(this.text, this.textRight-this.font.stringWidth(this.text)-this.cellHeight/2, this.textTop, 0);
	}
	
	public final void keyPressed(int keyCode) {
		//move cursor in the keypad
		int gameAction=this.getGameAction(keyCode);
		boolean moved=false;
		int oldRow=this.cursorRow;
		int oldCol=this.cursorCol;
		switch(gameAction) {
		// Adding cols-1 and later taking the remainder moves left with wraparound and keeps the
		// index non-negative: column 0 becomes 6.
		case Canvas.LEFT: this.cursorCol+=(this.cols-1); moved=true; break;
		case Canvas.RIGHT: this.cursorCol+=1; moved=true; break;
		case Canvas.UP: this.cursorRow+=(this.rows-1); moved=true; break;
		case Canvas.DOWN: this.cursorRow+=1; moved=true; break;
		case Canvas.FIRE:
			// A letter cell appends its letter, the empty bottom-left cell deletes the last
			// character, and the empty cell beside it adds a space.
			char c=this.keys[this.cursorRow][this.cursorCol];
			if (c!=(char)0) {this.text+=c;}
			else if (this.cursorCol==0 && this.text.length()>0) {this.text=this.text.substring(0, this.text.length()-1);}
			else if (this.cursorCol==1) {this.text+=' ';}
			this.repaint(0, this.textTop, this.getWidth(), this.cellHeight);
			break;
		}
		//process direct key presses
		switch(keyCode) {
		// This switch runs after the game-action one, so a key that is both a game action and 0, *
		// or # does both: 0 types a space, and * or # deletes.
		case Canvas.KEY_NUM0: this.text+=' '; this.repaint(0, this.textTop, this.getWidth(), this.cellHeight); break;
		case Canvas.KEY_STAR:
		case Canvas.KEY_POUND:
			if (this.text.length()>0) {this.text=this.text.substring(0, this.text.length()-1); this.repaint(0, this.textTop, this.getWidth(), this.cellHeight);}
			break;
		}
		this.cursorRow=this.cursorRow%this.rows;
		this.cursorCol=this.cursorCol%this.cols;
		
		//refresh moved keys
		if (moved) {
			// Only the old and new cursor cells are repainted, which erases the old outline and
			// draws the new one.
			this.repaint(this.gridX+oldCol*this.cellWidth,this.gridY+oldRow*this.cellHeight,
					this.cellWidth,this.cellHeight);
			this.repaint(this.gridX+this.cursorCol*this.cellWidth,this.gridY+this.cursorRow*this.cellHeight,
					this.cellWidth, this.cellHeight);
		}
	}
	public final void keyRepeated(int keyCode) { this.keyPressed(keyCode); }
}
