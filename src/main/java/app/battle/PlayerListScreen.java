/*
 * Shows a centred, scrollable panel of GameCharacter entries. It moves a selection with direction
 * keys or touch, rebuilds the command widgets for the selected entry according to mode2, and turns
 * command events into CommandSender requests. setup must run before anything else, because it
 * fixes the layout, entries, first selection and ScrollController, and then shows the screen.
 * After that, handleKeys and updatePanels change selIndex and call refresh; update advances the
 * scroll animation and the name-scroll counters; paint draws the frame, the count badge, the rows
 * and the buttons. The counter fields are shared: checkFall and tallyStrike move them,
 * resetCounters rewinds them, and paint reads fallCount to offset the selected name.
 */
package app.battle;

import app.dialog.ContextMenu;
import app.dialog.ScrollController;
import app.dialog.Widget;
import app.game.GameManager;
import app.protocol2.CommandSender;
import app.ui.HudOverlay;
import app.ui.Strings;
import app.util.Font;
import app.util.Graphics;
import app.util.MathUtil;
import app.util.ObjectList;
import game.entity.Clan;
import game.entity.GameCharacter;

public class PlayerListScreen extends GameScreen2
{

	Widget optionCmd;
	public static final byte NONE = -1;
        public ScrollController scrollBar;
	public Widget listCmd;
	Widget selectCmd = new Widget(Strings.viewInfo, 3, this);
	Widget actionCmd = new Widget(Strings.close, 4, this);
	Widget dropCmd = new Widget(Strings.select, 5, this);
	Widget viewCmd = new Widget(Strings.confirm, 6, this);
	/**
	 * Three counter sets (ping, fall, wait), each with a step count, a strike count and a
	 * deadline. A count starts moving only once GameManager.lastTimeMillis passes its deadline.
	 */
	public int pingCount,pingStrikes,fallStrikes,fallCount,waitStrikes,waitCount;
	public long pingDeadline,fallDeadline,waitDeadline;
    GameCharacter selected,focused;
    /**
     * Panel geometry in screen pixels, filled by setup; rows are rowHeight+rowGap apart.
     */
    int listFlags,width,height,originX,originY,rowHeight,iconOffset,rowGap;
    int topPad,selIndex,contentX,contentY,contentWidth,contentHeight;
    
    /**
     * mode2 selects the command set and row layout (1 to 5); cmdArg is forwarded with the option
     * and confirm requests.
     */
    byte mode2,subMode,cmdArg;
    ObjectList entries = new ObjectList("vecPlayer msg");
    String title="",cmdLabel="";
    boolean showIcons = false;
    
    Widget backButton = new Widget(Strings.back, -1, this);
	
	ObjectList commands = new ObjectList("PlayerListScr cmdList");
	
	
	@Override
	public void show(GameScreen2 prevScr) {
		// The player is notified before the base class shows the screen.
		GameScreen.player.onScreenShown();
		super.show(prevScr);
	}
	
	/**
	 * Must be called before update or paint. It also resets the selection to the first entry and
	 * replaces the back button, so a second call starts the screen over.
	 */
	public void setup(GameScreen2 parent, byte mode, byte subMode, String title, String cmdLabel,
                          byte cmdArg, ObjectList entries, GameCharacter focused, boolean showIcons)
	{
                width = ContextMenu.contentWidth;
                height = ContextMenu.contentHeight;
                
                // Centres the panel on the screen, then shifts it 12 px down below the title
                // bubble drawn at originY-5.
                originX = GameManager.halfWidth-width/2;
                originY = GameManager.halfHeight-height/2+12;
                
                rowHeight = 40;
                iconOffset = 40;
                if(!showIcons)
                    iconOffset=0;
                rowGap = 0;
                topPad = 5;
                // modes 2 and 5 show a counter above the rows
                if(mode==2 || mode==5)
                        topPad+=10;
                
		this.mode2=mode;
		this.subMode=subMode;
		this.entries=entries;
		this.title=title;
		this.cmdLabel=cmdLabel;
		this.cmdArg=cmdArg;
		this.focused=focused;
		this.showIcons=showIcons;
		
		// The option button exists only when both a cmdArg and a non-empty label are given;
		// buildCommands skips it when it is null.
		if(cmdArg!=NONE && !cmdLabel.equals(""))
			optionCmd=new Widget(cmdLabel, 2, cmdArg, this);
		else
			optionCmd=null;
		selIndex=0;
                selected=(GameCharacter)entries.elementAt(selIndex);
		setCommands(buildCommands());
		backButton = new Widget(Strings.back, -1, this);
		
		// Places the back button just past the panel's right edge, one icon frame above its top.
		int xNav=(originX+(width+5-ContextMenu.iconSheet.frameWidth));
		int yNav=(originY-5-(ContextMenu.iconSheet.frameHeight)-1);
		
		if(GameManager.touchMode||GameManager.isFullTouch())
		{
			backButton.configureSpriteWithText(xNav, yNav, Strings.back, ContextMenu.iconSheet,2,0);
		}
		else
		{
			// Without touch the back button sits in the right soft-key slot; setCommands only
			// writes rightPanel when given three or more items.
			rightPanel = backButton;
		}
                
                // Largest scroll offset. For example, 10 entries with rowHeight 40, height 200 and
                // topPad 5 give 400-200+5 = 205. With few rows the value is negative.
                int totalRowSpace = entries.size()*(rowHeight+rowGap)-height+topPad;
                scrollBar=new ScrollController(originX,originY+topPad,width,height-topPad,0,0,totalRowSpace, true);
                contentX=originX+5;
                contentY=originY+topPad;
                contentWidth=width -10;
                contentHeight=rowHeight-5;
                show(parent);
	}
        
        /**
	 * Looks for a character in the list.
	 * @param id the character id
	 * @param charType the character type
	 * @return the matching entry, or null if none is in the list
	 */       
        public GameCharacter findEntry(int id,byte charType)
        {
            GameCharacter c;
            for (int i = entries.size()-1; i >= 0; i--) {
            c=(GameCharacter)entries.elementAt(i);
            if(c==null)
            continue;
                if (c.type==charType && c.id==id) {
                    return c;
                }
			}
                return null;
        }
        /**
         * Counts non-null entries whose rank equals active. paint passes 1 to build the "n/total"
         * badge.
         */
        public int countEntries(int active)
        {
                int count=0;
		for (int i = entries.size()-1; i >= 0; i--) {
                    GameCharacter c=(GameCharacter)entries.elementAt(i);
                    if(c!=null)
											{
                    count=c.rank==active?count+1:count;
											}
                }
              return count;
        }
        
		/**
		 * Builds a new list on each call from mode2, selected and focused. No case adds more than
		 * two widgets, and modes other than 1, 2 and 5 get an empty list.
		 */
		private ObjectList buildCommands()
		{
            final ObjectList cmdList = new ObjectList();
			switch(mode2)
			{
			case 1:
					if(selected!=null)
					{
                    if(focused!=null)
					{
                        // The option is offered only when ranks differ by 1 to 5. For example,
                        // ranks 3 and 7 give a difference of 4, so it is added; ranks 3 and 9 give
                        // 6, so it is not.
                        if((selected.rank!=focused.rank) &&
						(MathUtil.abs(selected.rank-focused.rank)<6) &&
						optionCmd!=null) 
						cmdList.addElement(optionCmd);
                        // Viewing info is offered for every entry except the focused character
                        // itself.
                        if(selected.id!=focused.id)
						cmdList.addElement(selectCmd);
					}
                    else
					{
						if(optionCmd!=null) 
						cmdList.addElement(optionCmd);
						cmdList.addElement(selectCmd);
					}
					}
			break;	
			case 2:
					// In mode 2 the option is offered only while focused has rank 0 or 1. The
					// close command (event 4) is always present.
					if(focused!=null && focused.rank<2 && optionCmd!=null)
					{
						cmdList.addElement(optionCmd);
					}
					cmdList.addElement(actionCmd);
			break;	
		case 5:
			if (optionCmd!=null)
			{
				cmdList.addElement(optionCmd);
			}
			
			// The widget with event 5 is withheld for rank-1 entries.
			if(selected !=null && selected.rank != 1)
				cmdList.addElement(dropCmd);
			break;
		default:
			break;
			}
			return cmdList;
		}
		
		
		/**
		 * Called after every selection change. resetCounters(0) rewinds all counters, so the name
		 * scroll restarts for the new row.
		 */
		public void refresh(boolean resetStrikes)
		{
			resetCounters(0);
			int select=topPad+selIndex*(rowHeight+rowGap);
                        // Checks whether the selected row lies outside the visible band. With
                        // topPad 5, row step 40, height 200, position 0 and selIndex 5: select is
                        // 205, which is more than 200+0-40 = 160, so the list scrolls to 200.
                        boolean overfill=(select>height+scrollBar.position-(rowHeight+rowGap)||(select-topPad)<scrollBar.position);
			if(overfill)
                            scrollBar.setTargetPosition(selIndex*(rowHeight+rowGap));
			// Updates selected before rebuilding, because buildCommands reads it.
			selected= (GameCharacter)entries.elementAt(selIndex);
            setCommands(buildCommands());
		}
		
		
		/**
		 * Clears the soft-key slots and fills them again. With touch, each item becomes a placed
		 * button instead.
		 */
		public void setCommands(ObjectList menuItems)
		{
			leftPanel = null;
			bottomPanel = null;
			commands.removeAllElements();
			if (menuItems!=null)
			{
				// For more than two items, touch gets a single "select" button (event 1) that
				// opens them as a menu through onPointerDrag.
				if (menuItems.size() > 2)
				{
					
					if(GameManager.touchMode)
					{
						listCmd = new Widget(Strings.select, 1, this);
						listCmd = ContextMenu.placeButton(originX-5,originY+5,width+10,height,-2, listCmd, 1,2 ,1);
						commands.addElement(listCmd);
					}
					else
					{
						bottomPanel = listCmd;
					}
				}
				else
				{
					// From here commands refers to the caller's list itself, so the next
					// setCommands empties that list. buildCommands always supplies a fresh one.
					commands = menuItems;
					int i = 0;
					while (i < commands.size())
					{
						Widget w = (Widget)commands.elementAt(i);
						int xOffset=0;
						// Every button after the first gets offset 2 in placeButton.
						if(i>0)xOffset=2;
						if(GameManager.touchMode)
						{
							ContextMenu.placeButton(originX-5,originY+5,width+10,height,-2, w, xOffset,2,commands.size() );
						}
						else
						{
							// Without touch, items map in order to the left, bottom and right soft
							// keys.
							if (i == 0)
							{
								leftPanel  = w;
							}
							if (i == 1)
								bottomPanel  = w;
							if (i == 2)
								rightPanel   = w;
						}						
						i++;
						
					}
				}
			}
		}
		
		
		
		@Override
		public void update()
		{
			GameManager.gameCache.update();
			super.update();
                        // Keep this order: scrollBar.updateAnimation must run after super.update,
                        // once per frame.
                        int oldPos = scrollBar.position;
                        scrollBar.updateAnimation();
                        if (scrollBar.position == oldPos && !scrollBar.dragging) {
                        }
                         // The name scroll and the ping counter advance only while an entry is
                         // selected.
                         if(selected !=null)
                        {
                            checkFall(selected);
                            // Feeds GameManager.lineHeight into tallyStrike with a limit of 25, so
                            // the ping counters move only when lineHeight is greater than 25.
                            tallyStrike(GameManager.lineHeight,25);
                        }
			}

		@Override
		public void handleKeys()
		{
			super.handleKeys();
			boolean adjustIndex=false;
			// Direction 1 moves up and may reach -1, meaning no row is highlighted. Direction 3
			// stops at the last entry. Each key is cleared so that one press moves one row.
			if(GameManager.isDirectionPressed(1))
			{
				selIndex--;
				if(selIndex<-1) selIndex=-1;
				GameManager.clearDirectionKey(1);
				adjustIndex=true;
			}
			else if( GameManager.isDirectionPressed(3))
			{
				selIndex++;
				if(selIndex>entries.size()-1) selIndex=entries.size()-1;
				GameManager.clearDirectionKey(3);
				adjustIndex=true;
			}
			if(adjustIndex)
				refresh(true);
		}
		
		@Override
		public void updatePanels()
		{
			super.updatePanels();
			// Drags anywhere in the panel's column, at any height, move the scroll bar.
			if( GameManager.isPointInRect(originX, 0, width, GameManager.screenHeight,0))
                            scrollBar.handleVerticalDrag();
                        // Touching the header strip above the rows clears the highlight by setting
                        // selIndex to -1.
                        if (GameManager.isTouchHeld(originX, originY, width, topPad,0)) {
                            selIndex = -1;
                            refresh(false);
                        }
                        if(GameManager.isTouchHeld(originX,originY+topPad,width,height-topPad,0)) {
                            // Maps the touch to a row in content coordinates. For example, touchY
                            // 150, originY 100, topPad 5 and position 40 give (150-100-5+40)/40 =
                            // 2.
                            int row=(GameManager.touchY[0]-originY-topPad+scrollBar.position)/(rowHeight+rowGap);	
                            int entryCount=entries.size();
                            if(row>=0&&row<entryCount) {
                                if(row!=selIndex)
								{
									selIndex=row;
                                }
								// Refreshes even when the same row is touched again, which also
								// restarts the name scroll.
								refresh(false);
						}
					}
			if(commands!=null)
			{
				for(int i=0; i<commands.size();i++)
				{
					Widget w = (Widget)commands.elementAt(i);
					w.checkClick();
						
				}
			}
			
			backButton.checkClick();
		}
		
						
		
	
          /**
           * Scrolls the selected name when the role label plus the name is wider than
           * width-iconOffset. fallCount steps down by one per frame until its size reaches the
           * overflow. It then holds for more than 40 more frames, after which resetCounters(2)
           * puts it back at 0 with a new deadline. For example, width 200, iconOffset 40 and a
           * combined width of 190 give an overflow of 30, so fallCount runs from 0 to -30.
           */
          public void checkFall(GameCharacter v)
          {
              if(v!=null)
              {
               int nameLen=(v.guildInfo!=null?ContextMenu.fontFor(v.guildInfo.rank,2).stringWidth(Clan.roleName(v.guildInfo.rank)):0)+Font.regular.stringWidth(v.name);
              if(nameLen>width-iconOffset)
              {
                  nameLen-=width-iconOffset;
                  if(MathUtil.abs(fallCount)<nameLen)
                  {
                      if((fallDeadline-GameManager.lastTimeMillis)<0)
                        fallCount--;
                  }
                  else
                  {
                      fallStrikes++;
                      if(fallStrikes>40)
                      {
                          resetCounters(2);
                      }
                  }
              }
              }
          }

    /**
     * Follows the same pattern as checkFall, using the ping counters. When pingVal exceeds max,
     * pingCount walks down to -(pingVal-max), then pingStrikes counts past 50 and resetCounters(1)
     * rewinds it.
     */
    public void tallyStrike(int pingVal,int max) {
        if(pingVal>max) { //accumulate strikes
            if(MathUtil.abs(pingCount)<pingVal-max) {
                if ((pingDeadline-GameManager.lastTimeMillis)<0)
                    pingCount--;
            }
            else {
                pingStrikes++;
                if(pingStrikes>50) {
                    resetCounters(1);
                }
            }
        }
    }
    
    /**
     * Condition 1 resets the ping set, 2 the fall set and 3 the wait set; any other value resets
     * all three. Each reset pushes its deadline 2000 past GameManager.lastTimeMillis, which delays
     * the next stepping.
     */
    public void resetCounters(int condition)
    {
        if(condition==3)
        {
            waitCount=0;
            waitStrikes=0;
            waitDeadline=GameManager.lastTimeMillis+2000;
         
        }
        else if(condition==1)
        {
            pingCount=0;
            pingStrikes=0;
            pingDeadline=GameManager.lastTimeMillis+2000;
        }
        else if(condition==2)
        {
            fallCount=0;
            fallStrikes=0;
            fallDeadline=GameManager.lastTimeMillis+2000;
        }
        else
        {
            pingCount=0;
            fallCount=0;
            waitCount=0;
            pingStrikes=0;
            fallStrikes=0;
            waitStrikes=0;
            pingDeadline=GameManager.lastTimeMillis+2000;
            fallDeadline=pingDeadline;
            waitDeadline=pingDeadline;
        }
    }
    @Override
	public void paint(Graphics g)
	{
		GameManager.gameCache.paint(g);
		HudOverlay.drawSlotFrame(g,originX,originY,width,height,(byte)0,5, 25, true);
		HudOverlay.drawLabelBubble(g,originX-5,originY-5,width+10,title, 0);
		
		backButton.drawSpriteFrame(g,backButton.posX, backButton.posY,1);
                
		if(mode2==2||mode2==5)
		{
                        // Shows how many entries have rank 1 out of all entries, for example
                        // "3/8". The icon is drawn 14 px left of the text's left edge.
                        String count=countEntries(1)+"/"+entries.size();
			Font.small.drawString(
			g, count
			, originX+width-5, originY+3, 1);
			int x=originX+width-5-Font.small.stringWidth(count)-14;
                        g.drawRegion(uiSprites[5], 0, 16, 14, 16, 0, x, originY+3-4, 20);
                        
                }
                
                // Clips to the row area and shifts it by the scroll position, so rows are drawn in
                // unscrolled content coordinates.
                g.setClip(originX,contentY,width,height-topPad);
                g.translate(0, -scrollBar.position);
                
                // The highlight box is drawn before the loop, and the loop skips the box for the
                // selected index.
                if(selIndex>=0)
                {
                    int mapNo=((mode2==2||mode2==5)&&selected!=null?selected.rank:0);
                    drawBox(g,contentX,contentY+selIndex*(rowHeight+rowGap),contentWidth,contentHeight,iconOffset-5,true,mapNo);
                }
                GameCharacter c;
                for(int i=0;i<entries.size();i++)
                {
                    c=(GameCharacter)entries.elementAt(i);
                    if(c==null)
                        continue;
                    int x=contentX;
                    int y=contentY+(rowHeight+rowGap)*i;
                    // Only the selected row's name is shifted, by the negative fallCount.
                    int xScroll=i==selIndex?fallCount:0;
                    if(selIndex!=i)
                    {
                        int mapNo=0;
                        if(mode2==2||mode2==5)
                            if(c!=null)
                            mapNo=c.rank;
                        drawBox(g,contentX,contentY+(rowHeight+rowGap)*i,contentWidth,contentHeight,iconOffset-5,false,mapNo);
                        
                        // The first three rows get the arrow sprite drawn with transform 0x01.
                        // Other rows get a bar frame only when they are the focused character.
                        if(i<3)
                        {
                           g.drawRegion(HudOverlay.spriteArrowLeft, 0, 0, HudOverlay.spriteArrowLeft.getWidth(), HudOverlay.spriteArrowLeft.getHeight(), 0x01, contentX+contentWidth-HudOverlay.spriteArrowLeft.getWidth(), y, 0);
                        }
                        else if(c==focused)
                            HudOverlay.barTrackSprite.drawFrame(2, contentX+contentWidth-HudOverlay.spriteArrowLeft.getWidth()+2, y, 1, g);
                    }
                    
                    if(this.showIcons)
                     {
                            c.paintPreview(g, x+16, contentHeight+rowGap+y-5, 0,true);	
                            c.paintNameAt(g, x+iconOffset+xScroll, y+2, 0);
                     }
					 
                    // Raised before each row; paintRow lowers it in mode 1, which suppresses the
                    // number badge for that row.
                    rowDirty=true;
					 
                     paintRow(g,c,x,y);
					 
                     // row number badge, unless paintRow cleared it
                     if(rowDirty&&selIndex!=i)
                    {
					g.setColor(0xff202020);
					g.fillRect(x, y, 16, Font.tiny.getHeight());
					// The badge shows a 1-based position, so row index 0 reads "1".
					Font.tiny.drawString(g, (i+1)+"", x+6, y, 2);	
                    }
	 
                }
		// Restores the camera clip before the buttons are drawn, because they lie outside the row
		// area.
		GameManager.applyCameraClip(g);
		if(GameManager.touchMode)
		{
                    if(commands!=null)
                    {
                        for(int i=0; i<commands.size();i++)
                                {
                                        Widget w = (Widget)commands.elementAt(i);
                                        w.render(g,w.posX, w.posY);
					
                                }
                    }
                backButton.drawSpriteFrame(g,backButton.posX, backButton.posY,1);
        	
		}
                super.paint(g);
	}

        /**
         * Cleared by paintRow to tell paint not to draw the number badge for the current row.
         */
        private boolean rowDirty=false;
		
        /**
         * Draws the mode-specific details under the name. Mode 1 shows a rank bar, with the number
         * added above rank 3. Mode 3 shows the rank or the level depending on rankMode. Mode 4
         * with subMode 0 shows the guild columns. Modes 2 and 5 show the level when icons are on,
         * otherwise the guild name, role and description.
         */
        public void paintRow(Graphics g,GameCharacter c,int listX,int listY)
	{
            if(mode2==1)
            {
                rowDirty=false;
				
                barFillSprite.drawFrame(toSpriteIndex(c.rank),iconOffset + listX, GameManager.lineHeight+listY+5,0,g);
                if(c.rank>3)
                ContextMenu.fontFor(0, 2).drawString(
                     g, ""+c.rank,
                     (iconOffset+listX+barFillSprite.frameWidth+2), GameManager.lineHeight+listY+9, 0, ContextMenu.fontFor(7, 2));
                
            }
            else if(mode2!=2&&mode2!=5)
            {
                if(mode2==3)
                {
                    if(c.rankMode==0)
                    {
                        HudOverlay.drawIconText(
                        g, ""+c.rank,
                        (iconOffset+listX-2), GameManager.lineHeight+listY+9, 0, true);	
                    }
                    else
                    {
                        ContextMenu.fontFor(0, 2).drawString(
                         g, Strings.levelPrefix+"."+c.level,
                         (iconOffset+listX+2), GameManager.lineHeight+listY+9, 0, ContextMenu.fontFor(7, 2));
				     }
                }
                else if(mode2==4&&subMode==0&&c.guildInfo!=null)
                {
                        int xPct=contentX+contentWidth/2;
                        int imgCr=contentX+contentWidth-5;
                        ContextMenu.fontFor(0, 2).drawString(
                         g,c.guildInfo.name, xPct, listY+2, 2,ContextMenu.fontFor(7, 2));
                        ContextMenu.fontFor(c.guildInfo.rank, 2).drawString(
                         g,Clan.roleName(c.guildInfo.rank), contentX+5, GameManager.lineHeight+listY+6, 0,ContextMenu.fontFor(7, 2));
					 
                        if(c.rankMode==0)
                        {
                            HudOverlay.drawIconText(
                            g, ""+c.rank,
                            imgCr, GameManager.lineHeight+listY+6, 1, true);
                       }
                        else
                        {
                            ContextMenu.fontFor(0, 2).drawString(
                             g, Strings.levelPrefix+"."+c.level,
                             imgCr, GameManager.lineHeight+listY+9, 1, ContextMenu.fontFor(7, 2));
				 }
                }
            }
            else if(this.showIcons)
            {
                ContextMenu.fontFor(0, 2).drawString(
                 g, Strings.levelPrefix+"."+c.level,
                 (iconOffset+listX+2), GameManager.lineHeight+listY+9, 0, ContextMenu.fontFor(7, 2));
            }
            else if(c.guildInfo!=null)
            {
                int xPct=contentX+contentWidth/2;
                int imgCr=contentX+contentWidth-5;
                ContextMenu.fontFor(0, 2).drawString(
                 g,c.guildInfo.name, xPct, listY+2, 2,ContextMenu.fontFor(7, 2));
                ContextMenu.fontFor(0, 2).drawString(
                 g,Clan.roleName(c.guildInfo.rank), contentX+5, GameManager.lineHeight+listY+6, 0,ContextMenu.fontFor(7, 2));	
                ContextMenu.fontFor(0, 2).drawString(
                 g,c.guildInfo.description,
                 imgCr, GameManager.lineHeight+listY+9, 1, ContextMenu.fontFor(7,2));
            }
	}
	
        @Override
        public void onPointerDrag(int eventCode, int extra)
        {
            // Turns widget events into requests. -1 is back, 1 is the command menu, 2 forwards
            // extra, 3 requests info, 4 closes, and 5 and 6 send the selected id with cmdArg using
            // action 2 or 3. Requests that need a selection are skipped when none is set.
            switch (eventCode)
            {
                case -1:
                    // In modes 2 and 5, leaving with back also sends action 3 with id -1 before
                    // returning to the next screen, like event 4.
                    if(mode2==2||mode2==5)
                        CommandSender.getInstance().sendListPlayerDialog(mode2, 3, -1, (byte)-1);
                    GameManager.currentHandler.nextScreen.show(GameManager.currentHandler.nextScreen);
                break;
                case 1:
                    {
                    ObjectList cmds= buildCommands();
                    if (cmds!=null)
                    {
                        GameManager.menuScreen.openMenu(cmds, 2, Strings.menuTitle,true);
                    }
                    break;
                    }
                case 2:
                    if(selected!=null)
                        CommandSender.getInstance().sendListPlayerDialog(mode2, extra, selected.id, (byte)-1);
                    break;
                case 3:
                    if(selected!=null)
                    CommandSender.getInstance().sendRequestInfo(selected.id);
                    break;
			case 4:
                    CommandSender.getInstance().sendListPlayerDialog(mode2,3,-1,(byte)-1);
                    GameManager.currentHandler.nextScreen.show(GameManager.currentHandler.nextScreen);
                    break;
			case 5:
                    if(selected!=null)
                    CommandSender.getInstance().sendListPlayerDialog(mode2,2,selected.id,cmdArg);
                    break;
			case 6:
                    if(selected!=null)
                    CommandSender.getInstance().sendListPlayerDialog(mode2,3,selected.id,cmdArg);
                    break;
			default:
                    break;
            }
            // The base handler still runs after every case, including unknown codes.
            super.onPointerDrag(eventCode, extra);
	}
		
}
