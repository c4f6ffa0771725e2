/*
 * Reveals a text one character at a time into a fixed number of line buffers, wraps a line when it
 * nears maxX, and pages through the text using a state code that Paint, Run and KeyPressed advance
 * together. Paint both advances the typing and draws it. Run handles the page-full and finished
 * pauses and clears the page when state becomes 3. KeyPressed ends those pauses when timed is
 * false. Inline markup of the form ·name—count· colors the next count characters: they go into the
 * line buffers and are also recorded as colored items, which are drawn over the plain line at
 * their measured position.
 */
package MG.Engin.J2ME;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class MGDrawString {
	private String tag = "";
	private String colorName;
	private String numberText = "";
	/**
	 * Number of characters still to be colored from the last markup header; while it is above zero
	 * each consumed character becomes a colored item.
	 */
	private int colorRemaining;
	/**
	 * Buffer that positions of colored characters are measured against; usually
	 * lines[currentLine], but it can be a scratch buffer when a colored run starts at a full line.
	 */
	private StringBuffer currentLineBuffer;
	/**
	 * Line row used for the y of colored items, which can be one ahead of currentLine.
	 */
	private int lineIndex;
    private String text;
    private int lineCount;
    private StringBuffer[] lines;
    private int charIndex;
    private int charDelay;
    private int frameCounter;
    // 0 printing, 1 page full, 2 text finished, 3 start next page, 100 closed
    public int state;
    private boolean isBack;
    /**
     * MGColorStringData entries drawn over the plain lines; emptied whenever a new page starts.
     */
    private Vector colorItems;
    private boolean timed;
    /**
     * In timed mode, the number of Run frames that a page-full or finished pause lasts; otherwise
     * it selects the key that ends the pause, see isKeyMatch.
     */
    private int frameInterval;
    private int color;
    private int lineSpacing;
    private boolean instant;
    private int maxX;
    private int originX;
    private int originY;
    private String currentChar = "";
    private int currentLine;
    public boolean getIsBack(){
    	return isBack;
    }
    /**
     * True while a new page is pending, after a key or timeout and before Run clears the page.
     */
    public boolean isContinue(){
    	if(state==3){
    		return true;
    	}
    	return false;
    }
    /**
     * Resumes printing without clearing the page buffers, unlike the state 3 branch of Run.
     */
    public void continuePrint(){
    	state = 0;
    }
    /**
     * Maps frameInterval 0..18 to a configured key code and compares it with key; for any other
     * value ss stays 0, so only key code 0 matches.
     */
    private boolean isKeyMatch(int key){
    	int ss = 0;
    	switch (frameInterval) {
		case 0:
			ss = MGConfig.G_FIRE;
			break;
		case 1:
			ss = MGConfig.G_LEFT_SOFT;
			break;
		case 2:
			ss = MGConfig.G_RIGHT_SOFT;
			break;
		case 3:
			ss = MGConfig.G_UP;
			break;
		case 4:
			ss = MGConfig.G_DOWN;
			break;
		case 5:
			ss = MGConfig.G_LEFT;
			break;
		case 6:
			ss = MGConfig.G_RIGHT;
			break;
		case 7:
			ss = MGConfig.G_KEY_NUM1;
			break;
		case 8:
			ss = MGConfig.G_KEY_NUM2;
			break;
		case 9:
			ss = MGConfig.G_KEY_NUM3;
			break;
		case 10:
			ss = MGConfig.G_KEY_NUM4;
			break;
		case 11:
			ss = MGConfig.G_KEY_NUM5;
			break;
		case 12:
			ss = MGConfig.G_KEY_NUM6;
			break;
		case 13:
			ss = MGConfig.G_KEY_NUM7;
			break;
		case 14:
			ss = MGConfig.G_KEY_NUM8;
			break;
		case 15:
			ss = MGConfig.G_KEY_NUM9;
			break;
		case 16:
			ss = MGConfig.G_KEY_NUM0;
			break;
		case 17:
			ss = MGConfig.G_KEY_STAR;
			break;
		case 18:
			ss = MGConfig.G_KEY_POUND;
			break;
		default:
			break;
		}
    	if(key == ss){
    		return true;
    	}
		return false;
    }
    
    /**
     * Acts only when timed is false: the selected key turns a full page (1) into next-page (3) and
     * a finished text (2) into closed (100); keys are ignored in any other state.
     */
    public void KeyPressed(int key){
    	if(state == 1){
    		if(!timed){
    			if(isKeyMatch(key)){
    				state = 3;
    			}
    		}
    	} else if(state == 2){
    		if(!timed){
    			if(isKeyMatch(key)){
    				state = 100;
    			}
    		}
    	}
    	
    }
    /**
     * Takes every setting directly, with timer becoming frameInterval; lineCount fixes the number
     * of line buffers and so the page height in lines.
     */
    public MGDrawString(String s, int lineCount, int charDelay, boolean timed, int timer, int lineSpacing, boolean instant, int maxX, int originX, int originY, int color){
    	this.timed = timed;
    	this.color = color;
    	this.originX = originX;
    	this.originY = originY;
    	this.maxX = maxX;
    	this.instant = instant;
    	frameInterval = timer;
    	this.charDelay = charDelay;
    	this.lineSpacing = lineSpacing;
    	this.text = s;
        this.lineCount = lineCount;
        lines = new StringBuffer[lineCount];
        for (int x = 0; x < lines.length; x++) {
            lines[x] = new StringBuffer();
        }
        currentLine = 0;
        
        colorItems = new Vector();
    }
    /**
     * Reads the timing settings from s itself, in the form
     * timedFlag`frameInterval`charDelay`color`text split on backticks; a flag of 0 means untimed
     * and any other integer means timed, and a non-numeric field makes Integer.parseInt throw.
     */
    public MGDrawString(String s, int lineCount, int lineSpacing, boolean instant, int maxX, int originX, int originY){
    	this.lineSpacing = lineSpacing;
    	this.originX = originX;
    	this.originY = originY;
    	this.maxX = maxX;
    	this.instant = instant;
    	String[] _p = MGWorld.split(s, "`");
    	
    	if(Integer.parseInt(_p[0])==0){
    		timed = false;
    	} else {
    		timed = true;
    	}
    	frameInterval = Integer.parseInt(_p[1]);
    	charDelay = Integer.parseInt(_p[2]);
    	color = Integer.parseInt(_p[3]);
    	text = _p[4];
        this.lineCount = lineCount;
        lines = new StringBuffer[lineCount];
        for (int x = 0; x < lines.length; x++) {
            lines[x] = new StringBuffer();
        }
        currentLine = 0;
        
        colorItems = new Vector();
    }
    
    public void Dispose(){
        for (int x = 0; x < lines.length; x++) {
            lines[x] = null;
        }
        colorItems.removeAllElements();
        colorItems = null;
    	lines = null;
    	text = null;
    }
    
    public void Run(){
    	if(state==1 || state==2){
			if(timed){
		        frameCounter++;
		        if(frameCounter>=frameInterval){
		        	frameCounter = 0;
		        	if(state==2){
		        		state = 3;
		        		isBack = true;
		        	} else {
		        		state = 3;
		        		Run();
		        	}
		        }
			}
    	} else if(state==3){
    		for (int x = 0; x < lines.length; x++) {
                lines[x] = new StringBuffer();
            }
            colorItems.removeAllElements();
            colorItems = new Vector();
            currentLine = 0;
    		state = 0;
    	} else if(state == 100){
    		isBack = true;
    	}
    }
    
    /**
     * Returns text with each ·name—count· header removed, while the characters that the header
     * colors stay; for example a·X—2·bcd gives abcd.
     */
    public String getText(){
    	StringBuffer s = new StringBuffer();
    	String c = null;
    	String temp = null;
    	for(int i=0;i<text.length();i++){
    		c = text.substring(i, i+1);
    		if(c.equals("·")){
    			i++;
    			temp = text.substring(i, i+1);
    			while(!temp.equals("—")){
    				i++;
    				temp = text.substring(i, i+1);
    			}
    			i++;
    			temp = text.substring(i, i+1);
    			while(!temp.equals("·")){
    				i++;
    				temp = text.substring(i, i+1);
    			}
    		} else {
    			s.append(c);
    		}
    	}
    	return s.toString();
    }
    
    /**
     * While state is 0 and instant is false, each call advances frameCounter and, once it reaches
     * charDelay, consumes one plain character or one markup header with its first colored
     * character. With instant true the same step repeats in a loop until state leaves 0, so a
     * whole page is built in one call. The caller's color is restored before returning.
     */
    public void Paint(Graphics g){
    	if(state != 100){
        int oc = g.getColor();
        g.setColor(color);
        if (!instant){
            if(state==0){
                 frameCounter++;
                 if (frameCounter >= charDelay) {
                 	// Reaching the end here, after a markup step used the last character or for
                 	// empty text, marks the text finished and skips drawing for this frame.
                 	if (charIndex >= text.length()) {
                 		state=2;
                 		g.setColor(oc);
                 		return;
                 	}
                     frameCounter = 0;
                     currentChar = text.substring(charIndex, charIndex+1);
                     
                     // Markup header: collect the color name up to —, then the digits up to the
                     // closing ·, and parse them as the count of colored characters.
                     if(currentChar.equals("·")){
                    	 colorName = "";
         				charIndex++;
         				tag = text.substring(charIndex, charIndex+1);
         				while(!tag.equals("—")){
         					
         					colorName = colorName + tag;
         					charIndex++;
         					tag = text.substring(charIndex, charIndex+1);
         				}
         				
         				charIndex++;
         				numberText = "";
         				tag = text.substring(charIndex, charIndex+1);
         				while(!tag.equals("·")){
         					
         					numberText = numberText + tag;
         					charIndex++;
         					tag = text.substring(charIndex, charIndex+1);
         				}
         				colorRemaining = Integer.parseInt(numberText);
         				currentLineBuffer = lines[currentLine];
         				lineIndex = currentLine;
         				
         				// Step past the closing · to the first colored character. If the current
         				// line has less room left than one '科' glyph, that character is placed on
         				// the next row in a scratch buffer outside lines, so only its drawn
         				// position moves.
         				charIndex++;
         				if (maxX - originX - g.getFont().stringWidth(currentLineBuffer.toString()) < g.getFont().charWidth('科')) {
         					lineIndex ++;
         					currentLineBuffer = new StringBuffer();
         				}
         				// x is measured from the text already in the buffer, so the colored glyph
         				// lands where its plain copy, appended next, is drawn; the count then
         				// drops by one for this character.
         				colorItems.addElement(new MGColorStringData(originX+g.getFont().stringWidth(currentLineBuffer.toString()), originY + lineIndex*lineSpacing, text.substring(charIndex, charIndex+1), colorName));
         				currentLineBuffer.append(text.substring(charIndex, charIndex+1));
                        charIndex++;
        				colorRemaining--;
                     } else {

                    	 // Continuing a colored run: when the buffer in use is full, switch back
                    	 // to the buffer of currentLine and its row for the remaining colored
                    	 // characters.
                    	 if(colorRemaining>0){
             				if (maxX - originX - g.getFont().stringWidth(currentLineBuffer.toString()) < g.getFont().charWidth('科')) {
             					lineIndex = currentLine;
             					currentLineBuffer = lines[currentLine];
             				}
             				colorItems.addElement(new MGColorStringData(originX+g.getFont().stringWidth(currentLineBuffer.toString()), originY + lineIndex*lineSpacing, text.substring(charIndex, charIndex+1), colorName));
             				currentLineBuffer.append(text.substring(charIndex, charIndex+1));
                            charIndex++;
                            if (charIndex >= text.length()) {
                            	state=2;
                     		}
            				colorRemaining--;
                    	 }else{
                             // Plain character: appended to the current line, and finishing the
                             // text sets state 2 at once.
                             lines[currentLine].append(currentChar);
                             charIndex++;
                 			if (charIndex >= text.length()) {
                            	state=2;
                     		}
                    	 }
                     }
                 }
                 // Wrap rule: a line is full once the space left between originX and maxX is
                 // narrower than '科'. For example, maxX 200, originX 10, line width 176 and glyph
                 // width 16 give 14 < 16, so the line advances. Past the last line, currentLine
                 // stays on that line and the page is marked full (1) unless the text already
                 // finished.
                 if (maxX - originX - g.getFont().stringWidth(lines[currentLine].toString()) < g.getFont().charWidth('科')) {
                     currentLine++;
                     if (currentLine >= lineCount) {
                    	 currentLine = lineCount - 1;
                         if(state != 2){
                        	 state=1;
                         }
                     }
                 }
            }
        } else {
        	// Instant mode runs the same step, with charDelay still counted, until the page fills
        	// or the text ends.
        	while(state==0){
                frameCounter++;
                if (frameCounter >= charDelay) {
                	if (charIndex >= text.length()){
                		state=2;
                		g.setColor(oc);
                		return;
                	}
                    frameCounter = 0;
                    currentChar = text.substring(charIndex, charIndex+1);
                    if(currentChar.equals("·")){
                   	 colorName = "";
        				charIndex++;
        				tag = text.substring(charIndex, charIndex+1);
        				while(!tag.equals("—")){
        					
        					colorName = colorName + tag;
        					charIndex++;
        					tag = text.substring(charIndex, charIndex+1);
        				}
        				
        				charIndex++;
        				numberText = "";
        				tag = text.substring(charIndex, charIndex+1);
        				while(!tag.equals("·")){
        					
        					numberText = numberText + tag;
        					charIndex++;
        					tag = text.substring(charIndex, charIndex+1);
        				}
        				colorRemaining = Integer.parseInt(numberText);
        				currentLineBuffer = lines[currentLine];
        				lineIndex = currentLine;
        				
        				charIndex++;
        				if (maxX - originX - g.getFont().stringWidth(currentLineBuffer.toString()) < g.getFont().charWidth('科')) {
        					lineIndex ++;
        					currentLineBuffer = new StringBuffer();
        				}
        				colorItems.addElement(new MGColorStringData(originX+g.getFont().stringWidth(currentLineBuffer.toString()), originY + lineIndex*lineSpacing, text.substring(charIndex, charIndex+1), colorName));
        				currentLineBuffer.append(text.substring(charIndex, charIndex+1));
                       charIndex++;
       				colorRemaining--;
                    } else {

                   	 if(colorRemaining>0){
            				if (maxX - originX - g.getFont().stringWidth(currentLineBuffer.toString()) < g.getFont().charWidth('科')) {
            					lineIndex = currentLine;
            					currentLineBuffer = lines[currentLine];
            				}
            				colorItems.addElement(new MGColorStringData(originX+g.getFont().stringWidth(currentLineBuffer.toString()), originY + lineIndex*lineSpacing, text.substring(charIndex, charIndex+1), colorName));
            				currentLineBuffer.append(text.substring(charIndex, charIndex+1));
                           charIndex++;
                           if (charIndex >= text.length()) {
                           	state=2;
                    		}
           				colorRemaining--;
                   	 }else{
                            lines[currentLine].append(currentChar);
                            charIndex++;
                			if (charIndex >= text.length()) {
                           	state=2;
                    		}
                   	 }
                    }
                }
                 if (maxX - originX - g.getFont().stringWidth(lines[currentLine].toString()) < g.getFont().charWidth('科')) {
	                    currentLine++;
	                    if (currentLine >= lineCount) {
	                   	 currentLine = lineCount - 1;
	                        if(state != 2){
	                       	 state=1;
	                        }
	                    }
                }
            }
        }
        if (!instant) {
            for (int x = 0; x <= currentLine; x++) {
                g.drawString(lines[x].toString(), originX, originY + x * lineSpacing, 0);
            }
            for (int i = 0; i < colorItems.size(); i++) {
            	MGColorStringData csd = (MGColorStringData)colorItems.elementAt(i);
            	g.setColor(csd.color);
                g.drawString(csd.s, csd.x, csd.y, 0);
            }
        } else if (state != 0) {
            for (int x = 0; x <= currentLine; x++) {
                g.drawString(lines[x].toString(), originX, originY + x * lineSpacing, 0);
            }
            for (int i = 0; i < colorItems.size(); i++) {
            	MGColorStringData csd = (MGColorStringData)colorItems.elementAt(i);
            	g.setColor(csd.color);
                g.drawString(csd.s, csd.x, csd.y, 0);
            }
        }
        g.setColor(oc);
    	}
    }
}
