/*
 * Menu panel that draws one of four modes chosen by state and turns key presses into action codes.
 * setWrappedText, setLogoY, setItems and setRichItems choose the mode; the last two call layout,
 * which sizes the panel to the visible rows and computes the tile counts and positions that paint
 * and GameCanvas.drawBox use. For rich mode, TextItems must be added with addItem before
 * setRichItems, because layout reads items.size() at that moment. handleInput moves the selection
 * and scroll window and returns the chosen item's or softkey's action, or -1. reset empties the
 * list and softkeys so the object can be reused.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemList {
	public MenuScreen menuScreen = null;
	// 0 empty, 1 wrapped text, 2 logo only, 3 plain string list, 4 selectable item list
	private byte state = 0;
	private Vector items = null;
	private int itemCount = 0;
	/**
	 * Relative to the visible window, not the whole list; the chosen item is scrollOffset +
	 * selectedIndex.
	 */
	public int selectedIndex = 0;
	private int scrollOffset = 0;
	private int visibleCount = 0;
	/**
	 * Softkey labels; their action values are what handleInput returns for softkey presses.
	 */
	private TextItem leftItem = null;
	private TextItem rightItem = null;
	/**
	 * Geometry fields below are computed by layout() and go stale if items change without another
	 * layout call.
	 */
	private int panelWidth = 0;
	private int panelHeight = 0;
	private int columnCount = 0;
	private int rowCount = 0;
	private int startX = 0;
	private int startY = 0;
	private int arrowX = 0;
	private int upArrowY = 0;
	private int downArrowY = 0;
	private int textX = 0;
	private int rowsStartY = 0;
	private int listX = 0;
	private int listY = 0;
	
	public ItemList(MenuScreen menuScreen) {
		this.menuScreen = menuScreen;
		items = new Vector();
	}
	
	/**
	 * Stores the logo's Y position in MenuScreen.logoY, which paint() reads in state 2.
	 */
	public final void setLogoY(int logoY) {
		MenuScreen.logoY = logoY;
		state = 2;
	}
	
	public final void setWrappedText(String text) {
		// Wraps to 166 pixels; no layout runs, since state 1 draws no panel.
		items = NumberPainter.wrapText(text, GameCanvas.textFont, 166);
		state = 1;
	}
	
	public final void setRichItems() {
		state = 4;
		layout();
	}
	
	public final void addItem(TextItem item) {
		items.addElement(item);
	}
	
	/**
	 * Width in pixels of the widest TextItem label in textFont; 0 for an empty list.
	 */
	private int measureMaxWidth() {
		int size = items.size();
		int maxWidth = 0;
		for(int index = 0; index < size; index++) {
			String text = ((TextItem)items.elementAt(index)).text;
			int width;
			if((width = GameCanvas.textFont.getStringWidth(text)) > maxWidth) {
				maxWidth = width;
			}
		}
		return maxWidth;
	}
	
	private void layout() {
		itemCount = items.size();
		// Visible rows are capped at rowsPerPage, e.g. 3 items with 5 rows per page show all 3 and
		// never scroll.
		if(itemCount < MenuScreen.rowsPerPage) {
			visibleCount = itemCount;
		} else {
			visibleCount = MenuScreen.rowsPerPage;
		}
		int contentWidth;
		if(state == 4) {
			// Rich lists are as wide as the widest label plus 8 pixels; plain string lists use the
			// canvas's fixed panel width.
			contentWidth = measureMaxWidth() + 8;
		} else {
			contentWidth = GameCanvas.panelWidth;
		}
		int contentHeight = visibleCount * MenuScreen.cellWidth;
		panelHeight = contentHeight + (GameCanvas.boxTop << 1);
		panelWidth = contentWidth + (GameCanvas.cornerWidth << 1);
		// number of tiles needed, rounded up
		int rem = MathUtil.mod(contentHeight, GameCanvas.boxWidth);
		int quotH = MathUtil.divide(contentHeight, GameCanvas.boxWidth);
		// E.g. a height of 50 with boxWidth 16 gives quotient 3, remainder 2, so 4 tiles.
		rowCount = rem == 0 ? quotH : quotH + 1;
		int remW = MathUtil.mod(contentWidth, GameCanvas.boxWidth);
		int quotW = MathUtil.divide(contentWidth, GameCanvas.boxWidth);
		columnCount = remW == 0 ? quotW : quotW + 1;
		// Centres the panel on the 176-pixel screen; startX and startY centre the tile grid on it,
		// and because tile counts round up, the grid can start before the panel edge.
		listX = (176 - panelWidth) / 2;
		listY = MenuScreen.paddingTop + 4 + (MenuScreen.listHeight - panelHeight) / 2;
		startX = listX + (panelWidth - columnCount * GameCanvas.boxWidth) / 2;
		startY = listY + (panelHeight - rowCount * GameCanvas.boxWidth) / 2;
		textX = 88;
		arrowX = 88;
		upArrowY = listY + GameCanvas.boxTop;
		downArrowY = listY + contentHeight + GameCanvas.boxTop;
		rowsStartY = listY + GameCanvas.boxTop;
	}
	
	public final void setItems(Vector items) {
		state = 3;
		this.items = items;
		layout();
	}
	
	public final void setLeftItem(TextItem leftItem) {
		if(leftItem != null) {
			this.leftItem = leftItem;
		}
	}
	
	public final void setRightItem(TextItem rightItem) {
		if(rightItem != null) {
			this.rightItem = rightItem;
		}
	}
	
	public final void setItemText(String text, int index) {
		((TextItem)items.elementAt(index)).setText(text);
	}
	
	public final void paint(Graphics graphics) {
		// Vertical start for wrapped text, (208 - cellSize) / 2, since subtraction binds before
		// the shift; e.g. cellSize 100 gives 54.
		int cellOffset = 208 - MenuScreen.cellSize >> 1;
		try {
			// States 0 and 1 clear to black; states 2 to 4 draw the background and logo; states 3
			// and 4 add the panel; state 4 also highlights the selection.
			int fillBackground = state != 1 && state != 0 ? 0 : 1;
			int drawLogo = state != 2 && state != 3 && state != 4 ? 0 : 1;
			int drawPanel = state != 3 && state != 4 ? 0 : 1;
			int richMode = state == 4 ? 1 : 0;
			// While the pause menu is open or a full redraw is pending, the background step is
			// skipped and only the clip is reset.
			if (!GameCanvas.pauseMenuOpen && !GameCanvas.fullRedraw) {
				if(fillBackground != 0) {
					GraphicsUtil.fillRectColor(graphics, 0, 0, 0, 176, 208);
				} else if(drawLogo != 0) {
					graphics.drawImage(MenuScreen.menuBackground, 88, 104, 3);
					// State 2 places the logo at the Y set by setLogoY; list states pin it at the
					// top.
					if(state == 2) {
						graphics.drawImage(MenuScreen.logo, 88, MenuScreen.logoY, 17);
					} else {
						graphics.drawImage(MenuScreen.logo, 88, 2, 17);
					}
				}
			} else {
				GraphicsUtil.resetClip(graphics);
			}
			if(state == 1) {
				NumberPainter.drawLines(graphics, items, GameCanvas.textFont, 88, cellOffset, 3, 16777215);
			} else if(state == 3 || state == 4) {
				for(int visibleIndex = 0; visibleIndex < visibleCount; visibleIndex++) {
					String text;
					if(state == 4) {
						text = ((TextItem)items.elementAt(scrollOffset + visibleIndex)).text;
					} else {
						text = (String)items.elementAt(scrollOffset + visibleIndex);
					}
					int rowY = rowsStartY + MenuScreen.cellWidth * visibleIndex;
					// Compared with visibleIndex because selectedIndex counts rows within the
					// window.
					if(richMode != 0 && selectedIndex == visibleIndex) {
						GraphicsUtil.fillRectColor(graphics, 16737792, listX, rowY, panelWidth, MenuScreen.cellWidth);
					}
					if(state == 4) {
						NumberPainter.drawString(graphics, text, GameCanvas.textFont, textX, rowY, 17, 16777215);
					} else {
						NumberPainter.drawOutlinedString(graphics, text, GameCanvas.textFont, textX, rowY, 17, 16777215, 16737792);
					}
				}
			}
			if(drawPanel != 0) {
				// Each arrow shows only while items are hidden on that side of the window.
				boolean canScrollUp = scrollOffset > 0;
				boolean canScrollDown = scrollOffset + visibleCount < itemCount;
				GameCanvas.drawBox(graphics, columnCount, rowCount, listX, listY, startX, startY, panelWidth, panelHeight, canScrollUp, canScrollDown, arrowX, upArrowY, downArrowY);
			}
			GraphicsUtil.resetClip(graphics);
			if(leftItem != null) {
				// Softkey labels sit on the bottom edge (y 208), positioned and anchored by the
				// canvas.
				NumberPainter.drawString(graphics, leftItem.text, GameCanvas.textFont, menuScreen.canvas.leftSoftkeyX, 208, menuScreen.canvas.leftSoftkeyAnchor | Graphics.BOTTOM, 16777215);
			}
			if(rightItem != null) {
				NumberPainter.drawString(graphics, rightItem.text, GameCanvas.textFont, menuScreen.canvas.rightSoftkeyX, 208, menuScreen.canvas.rightSoftkeyAnchor | Graphics.BOTTOM, 16777215);
			}
			GraphicsUtil.resetClip(graphics);
			return;
		} catch (Exception error) {
			error.printStackTrace();
			return;
		}
	}
	
	/**
	 * In rich mode the selection moves until it reaches the middle row, then the window scrolls
	 * instead, until an end is reached. E.g. 10 items, 5 visible: half is 2, maxScroll 5; repeated
	 * key 2 moves selectedIndex 0 to 2, then scrollOffset 0 to 5, then selectedIndex 2 to 4. Plain
	 * mode only scrolls the window.
	 */
	public final int handleInput() {
		try {
			int result = -1;
			int half = visibleCount >> 1;
			int maxScroll = itemCount - visibleCount;
			if(Input.isKeyDown(1)) {
				if(state == 4) {
					// maxScroll 0 means every item fits, so only the selection moves.
					if(maxScroll == 0) {
						if(selectedIndex > 0) {
							selectedIndex--;
						}
					} else if(scrollOffset == maxScroll) {
						if(selectedIndex > half) {
							if(selectedIndex > 0) {
								selectedIndex--;
							}
						} else if(selectedIndex == half && scrollOffset > 0) {
							scrollOffset--;
						}
					} else if(scrollOffset == 0) {
						if(selectedIndex > 0) {
							selectedIndex--;
						}
					} else if(scrollOffset > 0) {
						scrollOffset--;
					}
					Input.clear();
				} else if(scrollOffset > 0) {
					scrollOffset--;
				}
			} else if(Input.isKeyDown(2)) {
				if(state == 4) {
					if(scrollOffset == maxScroll) {
						if(selectedIndex < visibleCount - 1) {
							selectedIndex++;
						}
					} else if(scrollOffset == 0) {
						if(selectedIndex < half) {
							selectedIndex++;
						} else if(selectedIndex == half) {
							scrollOffset++;
						}
					} else if(scrollOffset < maxScroll) {
						scrollOffset++;
					}
					Input.clear();
				} else if(scrollOffset < maxScroll) {
					scrollOffset++;
				}
			} else if(!Input.wasPressed(4) && !Input.wasPressed(8)) {
				if(Input.wasPressed(262144)) {
					if(state == 4) {
						// An item whose action is -1 falls back to the left softkey's action.
						if((result = ((TextItem)items.elementAt(scrollOffset + selectedIndex)).action) == -1) {
							result = leftItem.action;
						}
					} else if(leftItem != null) {
						result = leftItem.action;
					} else {
						result = -1;
					}
					Input.clear();
				} else if(Input.wasPressed(65536)) {
					if(state == 4) {
						if((result = ((TextItem)items.elementAt(scrollOffset + selectedIndex)).action) == -1) {
							result = leftItem.action;
						}
					} else if(leftItem != null) {
						result = leftItem.action;
					} else {
						result = -1;
					}
					Input.clear();
				} else if(Input.wasPressed(131072)) {
					if(rightItem != null) {
						result = rightItem.action;
					} else {
						result = -1;
					}
					Input.clear();
				}
			}
			return result;
		} catch (Exception error) {
			error.printStackTrace();
			return -1;
		}
	}
	
	private void clearLeftItem() {
		leftItem = null;
	}
	
	private void clearRightItem() {
		rightItem = null;
	}
	
	/**
	 * The Vector given to setItems is held by reference, so clearing it here also empties the
	 * caller's vector.
	 */
	public final void reset() {
		try {
			selectedIndex = 0;
			scrollOffset = 0;
			if(items != null) {
				items.removeAllElements();
			}
			state = 0;
			clearLeftItem();
			clearRightItem();
			return;
		} catch (Exception error) {
			error.printStackTrace();
			return;
		}
	}
}
