/*
 * A state machine that drives the title page, main menu, level list, text pages, pause menu and
 * purchase dialogs through one shared ItemList and static fields. tick calls tickState, which
 * steps advanceLoading while state is 11 until it enters the initial state, and later slides the
 * logo in state 3. update sends key presses to the state 3 and 24 handlers or to the list. The
 * list's returned action code goes to runAction, which changes state or calls into the game.
 * enterState resets the list and input, then fills it with items whose action codes come back
 * through runAction; most codes enter the state with the same number.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.ExeMIDlet;

public final class MenuScreen extends BaseScreen {
   /**
    * Shared list that every state fills. It stays null until the last loading phase, and
    * enterState, drawState and dispose use it directly, so they must run after loading.
    */
   public static ItemList menu = null;
   /**
    * Current state: -1 after dispose, 11 while loading, 24 after onHide, and other values are
    * pages set up by enterState.
    */
   public static int state = 0;
   /**
    * State saved by onHide so that a key press in state 24 can restore it.
    */
   public static int previousState = 0;
   /**
    * Layout values computed in advanceLoading from the logo height, and again by actions 32 and 35
    * with a top padding of 10.
    */
   public static int cellSize = 0;
   public static int paddingTop = 0;
   public static int listHeight = 0;
   public static int rowsPerPage = 0;
   public static int cellWidth = 0;
   public static Image menuBackground;
   public static Image logo;
   /**
    * Set by the first key press in state 3; while it is true, tickState slides logoY upward.
    */
   public static boolean confirmPending = false;
   public static int logoY = 0;

   public MenuScreen(GameCanvas canvas, int initialState) {
      super(canvas, initialState);
   }

   /**
    * Installs the loading screen and state 11 so that the following ticks run advanceLoading.
    */
   public final void start() {
      this.canvas.loadingScreen = new LoadingScreen();
      state = 11;
   }

   /**
    * Halts sound and, unless the in-game pause menu is open, switches to state 24. previousState
    * is saved only when the state is not already 24, so a repeated hide keeps the original state
    * to return to.
    */
   public final void onHide() {
      Input.clear();
      if(GameCanvas.soundPlayer != null) {
         GameCanvas.soundPlayer.halt();
      }

      if(!GameCanvas.pauseMenuOpen) {
         if(state != 24) {
            previousState = state;
         }

         enterState(24);
      }

   }

   public final void onShow() {
      Input.clear();
   }

   /**
    * State -1 makes paint and tickState do nothing.
    */
   public final void dispose() {
      menuBackground = null;
      logo = null;
      menu.reset();
      state = -1;
   }

   /**
    * State 11 shows the loading screen with the current phase, and -1 draws nothing.
    */
   public final void paint(Graphics g) {
      if(state == 11) {
         this.canvas.loadingScreen.paint(g, phase);
      } else if(state != -1) {
         drawState(g);
      }

   }

   public static void drawState(Graphics g) {
      try {
         menu.paint(g);
         // The wrapped string 24 is drawn over the list at a fixed position in state 3 until the
         // first key press, and in state 24.
         if(state == 3 && !confirmPending || state == 24) {
            Vector lines = NumberPainter.wrapText(GameCanvas.getString(24), GameCanvas.textFont, GameCanvas.panelWidth);
            NumberPainter.drawLines(g, lines, GameCanvas.textFont, 88, 198, 33, 16777215);
         }

      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   public final void update() {
      // In state 3 the first action press only sets confirmPending; tickState then slides the
      // logo up, and a second press jumps straight to state 4.
      if(state == 3) {
         if(Input.anyPressed()) {
            if(confirmPending) {
               logoY = 2;
               enterState(4);
               return;
            }

            confirmPending = true;
         }
      } else if(state == 24) {
         // Any key in state 24 returns to the saved state and resumes any music that can loop.
         if(Input.anyPressed()) {
            enterState(previousState);
            if(GameCanvas.soundPlayer != null) {
               GameCanvas.soundPlayer.playIfLoopable();
            }
         }
      } else {
         updateMenu();
      }

   }

   /**
    * Errors from the list or from the chosen action are printed and swallowed, so update returns
    * normally.
    */
   public static void updateMenu() {
      try {
         if(menu != null) {
            runAction(menu.handleInput());
         }

      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   /**
    * Maps an action code from the list to a state change or a game call. -1 means no selection,
    * and codes without a case are ignored.
    */
   private static void runAction(int action) {
      if(action != -1) {
         switch(action) {
         // Actions 1 and 2 both open state 3 and differ only in turning sound on with the looping
         // background track or turning it off.
         case 1:
            enterState(3);
            GameCanvas.soundPlayer.enabled = true;
            GameCanvas.soundPlayer.play(GameCanvas.bgmTrack, -1);
            return;
         case 2:
            enterState(3);
            GameCanvas.soundPlayer.enabled = false;
            return;
         case 4:
            enterState(4);
            return;
         case 5:
            enterState(5);
            return;
         case 6:
            enterState(6);
            return;
         case 7:
            // Toggles sound and rewrites only the selected item's label instead of rebuilding the
            // list, so the selection stays where it is.
            boolean soundEnabled = !GameCanvas.soundPlayer.enabled;
            GameCanvas.soundPlayer.enabled = soundEnabled;
            if(soundEnabled) {
               GameCanvas.soundPlayer.play(GameCanvas.bgmTrack, -1);
            } else {
               GameCanvas.soundPlayer.stop();
            }

            String soundLabel = GameCanvas.soundPlayer.enabled?GameCanvas.getString(14):GameCanvas.getString(15);
            String soundItemText = GameCanvas.getString(6) + soundLabel;
            menu.setItemText(soundItemText, menu.selectedIndex);
            return;
         case 8:
            enterState(8);
            return;
         case 9:
            enterState(9);
            return;
         case 10:
         case 19:
            // Actions 10 and 19 clear running and the pause flag before asking the canvas to exit.
            GameCanvas.running = false;
            GameCanvas.pauseMenuOpen = false;
            GameCanvas.instance.exitGame();
            return;
         case 12:
            GameCanvas.soundPlayer.releaseResources();
            GameCanvas.instance.showScreen(3);
            return;
         case 13:
            enterState(13);
            break;
         case 14:
            menu.reset();
            Input.clear();
            GameCanvas.pauseMenuOpen = false;
            return;
         case 15:
            enterState(15);
            return;
         case 16:
            enterState(16);
            return;
         case 17:
            enterState(17);
            return;
         case 18:
            GameCanvas.pauseMenuOpen = false;
            GameCanvas.shopHintShown = false;
            GameCanvas.fullRedraw = false;
            GameCanvas.instance.switchScreen(2, 4);
            return;
         case 20:
            // Starting over deletes the save, resets progress to one unlocked level and opens the
            // level list, which then shows a single entry.
            SaveStore.deleteSave();
            GameCanvas.frameCount = 0;
            GameCanvas.hasSave = false;
            GameCanvas.unlockedLevels = 1;
            enterState(5);
            return;
         case 21:
            enterState(21);
            return;
         case 22:
            GameCanvas.midlet.WebRequest();
            return;
         case 25:
            // frameCount carries the chosen level index into state 25, which shows string 29 plus
            // that index; e.g. index 2 shows string 31.
            GameCanvas.frameCount = menu.selectedIndex;
            enterState(25);
            return;
         case 29:
            SmsPurchase.showSending();
            SmsPurchase.sendSms();
            return;
         case 30:
            return;
         case 32:
         case 35:
            // Actions 32 and 35 are what states 27, 28, 30 and 31 return. With the pause menu
            // open, the layout is recomputed with paddingTop 10. For example, lineHeight 16 and
            // boxTop 4 give listHeight 208 - 16 - 10 - 6 = 176 and rowsPerPage (176 - 8) / 16 =
            // 10.
            menu.reset();
            Input.clear();
            GameCanvas.fullRedraw = false;
            if(GameCanvas.pauseMenuOpen) {
               paddingTop = 10;
               cellWidth = cellSize = GameCanvas.lineHeight;
               listHeight = 208 - cellSize - paddingTop - 6;
               rowsPerPage = (listHeight - (GameCanvas.boxTop << 1)) / cellWidth;
               if(rowsPerPage == 0) {
                  rowsPerPage = 1;
               }

               enterState(13);
            }

            // A player in state 1 is returned to state 0 whenever either of these two actions
            // runs.
            if(((GameScene)GameCanvas.activeScreen).player.state == 1) {
               ((GameScene)GameCanvas.activeScreen).player.setState2((byte)0);
            }

            // The outcome depends on the SmsPurchase level and on whether 35 or 32 was chosen.
            // Levels 7 to 10 are the ones interactNearby starts for locked items. For those,
            // action 35 retries collectItem and sets player state 3 only if an item is now taken.
            if(action == 35) {
               if(SmsPurchase.level == 2) {
                  GameCanvas.soundLoaded = false;
                  return;
               }

               if(SmsPurchase.level == 4 || SmsPurchase.level == 5) {
                  ((GameScene)GameCanvas.activeScreen).player.setState2((byte)0);
                  return;
               }

               if((SmsPurchase.level == 7 || SmsPurchase.level == 8 || SmsPurchase.level == 9 || SmsPurchase.level == 10) && ((GameScene)GameCanvas.activeScreen).player.collectItem()) {
                  ((GameScene)GameCanvas.activeScreen).player.setState2((byte)3);
                  return;
               }
            } else {
               if(SmsPurchase.level == 2) {
                  GameCanvas.soundLoaded = true;
                  return;
               }

               if(SmsPurchase.level == 3) {
                  GameCanvas.instance.switchScreen(2, 4);
                  return;
               }

               if(SmsPurchase.level == 4 || SmsPurchase.level == 5 || SmsPurchase.level == 7 || SmsPurchase.level == 8 || SmsPurchase.level == 9 || SmsPurchase.level == 10) {
                  ((GameScene)GameCanvas.activeScreen).player.setState2((byte)0);
                  return;
               }
            }
            break;
         case 33:
            SmsPurchase.startPurchase((GameScene)GameCanvas.activeScreen, 0);
            return;
         case 34:
            SmsPurchase.startPurchase((GameScene)GameCanvas.activeScreen, 1);
            return;
         default:
            return;
         }
      }

   }

   /**
    * Always resets the list and input first, so each state starts from an empty list. States
    * without a case are left with only that reset.
    */
   public static void enterState(int newState) {
      menu.reset();
      Input.clear();
      state = newState;
      if(newState != -1) {
         switch(newState) {
         case 0:
            menu.setWrappedText(GameCanvas.getString(0));
            menu.setLeftItem(new TextItem(menu, GameCanvas.getString(1), 1));
            menu.setRightItem(new TextItem(menu, GameCanvas.getString(2), 2));
            return;
         case 3:
            // Clearing confirmPending means the first key press in state 3 only starts the logo
            // slide.
            confirmPending = false;
            menu.setLogoY(208 - logo.getHeight() - (GameCanvas.lineHeight << 1));
            return;
         case 4:
            // With a save, the first item leads to confirmation state 21, whose left item returns
            // action 20, and a second item opens level select. Without a save, the first item
            // starts over directly with action 20.
            if(GameCanvas.hasSave) {
               menu.addItem(new TextItem(menu, GameCanvas.getString(4), 21));
               menu.addItem(new TextItem(menu, GameCanvas.getString(22), 5));
            } else {
               menu.addItem(new TextItem(menu, GameCanvas.getString(4), 20));
            }

            String soundLabel = GameCanvas.soundPlayer.enabled?GameCanvas.getString(14):GameCanvas.getString(15);
            String soundItemText = GameCanvas.getString(6) + soundLabel;
            menu.addItem(new TextItem(menu, soundItemText, 7));
            menu.addItem(new TextItem(menu, GameCanvas.getString(5), 6));
            if(ExeMIDlet.SUPPORT_GMG) {
               menu.addItem(new TextItem(menu, GameCanvas.getString(25), 22));
            }

            menu.addItem(new TextItem(menu, GameCanvas.getString(7), 8));
            menu.addItem(new TextItem(menu, GameCanvas.getString(8), 9));
            menu.setLeftItem(new TextItem(menu, GameCanvas.getString(3), -1));
            menu.setRichItems();
            return;
         case 5:
            // One entry per unlocked level, using strings 26, 27 and so on; e.g. three unlocked
            // levels list strings 26 to 28. The entries carry -1, and the left item's action 25
            // reads the selection instead.
            for(int i = 0; i < GameCanvas.unlockedLevels; ++i) {
               menu.addItem(new TextItem(menu, GameCanvas.getString(26 + i), -1));
            }

            menu.setLeftItem(new TextItem(menu, GameCanvas.getString(3), 25));
            menu.setRightItem(new TextItem(menu, GameCanvas.getString(9), 4));
            menu.setRichItems();
            return;
         case 6:
            menu.setItems(NumberPainter.wrapText(GameCanvas.getString(10), GameCanvas.textFont, GameCanvas.panelWidth));
            menu.setRightItem(new TextItem(menu, GameCanvas.getString(9), 4));
            return;
         case 8:
            menu.setItems(NumberPainter.wrapText(GameCanvas.getString(11), GameCanvas.textFont, GameCanvas.panelWidth));
            menu.setRightItem(new TextItem(menu, GameCanvas.getString(9), 4));
            return;
         case 9:
            menu.setItems(NumberPainter.wrapText(GameCanvas.getString(12), GameCanvas.textFont, GameCanvas.panelWidth));
            menu.setLeftItem(new TextItem(menu, GameCanvas.getString(1), 10));
            menu.setRightItem(new TextItem(menu, GameCanvas.getString(2), 4));
            return;
         case 12:
            GameCanvas.soundPlayer.releaseResources();
            GameCanvas.instance.showScreen(3);
            return;
         case 13:
            menu.addItem(new TextItem(menu, GameCanvas.getString(19), 14));
            // Shop entries appear only when life or energy is below its maximum, so this menu
            // holds four to six items.
            if(((GameScene)GameCanvas.activeScreen).player.life < ((GameScene)GameCanvas.activeScreen).player.maxLife) {
               menu.addItem(new TextItem(menu, "购买生命", 33));
            }

            if(((GameScene)GameCanvas.activeScreen).player.energy < ((GameScene)GameCanvas.activeScreen).player.maxEnergy) {
               menu.addItem(new TextItem(menu, "购买能量", 34));
            }

            menu.addItem(new TextItem(menu, GameCanvas.getString(5), 17));
            menu.addItem(new TextItem(menu, GameCanvas.getString(20), 15));
            menu.addItem(new TextItem(menu, GameCanvas.getString(8), 16));
            menu.setLeftItem(new TextItem(menu, GameCanvas.getString(3), -1));
            menu.setRichItems();
            return;
         case 15:
            menu.setItems(NumberPainter.wrapText(GameCanvas.getString(21), GameCanvas.textFont, GameCanvas.panelWidth));
            menu.setLeftItem(new TextItem(menu, GameCanvas.getString(1), 18));
            menu.setRightItem(new TextItem(menu, GameCanvas.getString(2), 13));
            return;
         case 16:
            menu.setItems(NumberPainter.wrapText(GameCanvas.getString(12), GameCanvas.textFont, GameCanvas.panelWidth));
            menu.setLeftItem(new TextItem(menu, GameCanvas.getString(1), 19));
            menu.setRightItem(new TextItem(menu, GameCanvas.getString(2), 13));
            return;
         case 17:
            menu.setItems(NumberPainter.wrapText(GameCanvas.getString(10), GameCanvas.textFont, GameCanvas.panelWidth));
            menu.setRightItem(new TextItem(menu, GameCanvas.getString(9), 13));
            return;
         case 21:
            menu.setItems(NumberPainter.wrapText(GameCanvas.getString(23), GameCanvas.textFont, GameCanvas.panelWidth));
            menu.setLeftItem(new TextItem(menu, GameCanvas.getString(1), 20));
            menu.setRightItem(new TextItem(menu, GameCanvas.getString(2), 4));
            return;
         case 24:
            menu.setLogoY(2);
            return;
         case 25:
            Vector lines = NumberPainter.wrapText(GameCanvas.getString(29 + GameCanvas.frameCount), GameCanvas.textFont, GameCanvas.panelWidth);
            menu.setItems(lines);
            menu.setLeftItem(new TextItem(menu, GameCanvas.getString(16), 12));
            menu.setRightItem(new TextItem(menu, GameCanvas.getString(9), 5));
            return;
         case 26:
            menu.setItems(NumberPainter.wrapText(GameCanvas.getString(33), GameCanvas.textFont, GameCanvas.panelWidth));
            menu.setLeftItem(new TextItem(menu, GameCanvas.getString(32), 18));
            return;
         case 27:
            // State 27 sets fullRedraw, which actions 18, 32 and 35 clear again.
            GameCanvas.fullRedraw = true;
            Vector hintLines = NumberPainter.wrapText("游戏中如发现生命或能量不足，可从暂停菜单中进入“商店”，购买回复道具。及时补充，才能更轻松的战胜敌人。", GameCanvas.textFont, GameCanvas.panelWidth);
            menu.setItems(hintLines);
            menu.setLeftItem(new TextItem(menu, GameCanvas.getString(22), 35));
            return;
         case 28:
            // States 28 and 30 differ only in the left label: both send with action 29 and go back
            // with 32.
            menu.setLeftItem(new TextItem(menu, "发送", 29));
            menu.setRightItem(new TextItem(menu, GameCanvas.getString(9), 32));
            return;
         case 30:
            menu.setLeftItem(new TextItem(menu, "重试", 29));
            menu.setRightItem(new TextItem(menu, GameCanvas.getString(9), 32));
            return;
         case 31:
            menu.setLeftItem(new TextItem(menu, GameCanvas.getString(22), 35));
            return;
         }
      }

   }

   private void tickState(int currentState) {
      if(currentState != -1) {
         // Only states 3 and 11 do work each tick, and state 3 without confirmPending falls
         // straight through to return.
         switch(currentState) {
         // Falls through to return after the slide; each tick raises the logo 5 px, and reaching 2
         // or less moves to state 4 automatically.
         case 3:
            if(confirmPending) {
               logoY -= 5;
               if(logoY <= 2) {
                  logoY = 2;
                  enterState(4);
               }
            }
         case 4:
         case 5:
         case 6:
         default:
            return;
         // While loading, each tick moves advanceLoading on by one phase.
         case 11:
            this.advanceLoading();
         }
      }

   }

   public final void tick() {
      this.tickState(state);
   }

   // Loads menu resources step by step; phase runs from 0 up to 100.
   private void advanceLoading() {
      try {
         // Each call does one step and returns, so loading spreads over several ticks. Below 5 it
         // jumps to 5, below 60 it loads images, below 85 it computes layout, below 100 it builds
         // the list, and at 100 it leaves the loading state.
         if(phase <= 100) {
            if(phase < 5) {
               phase = 5;
               return;
            }

            if(phase < 60) {
               if(menuBackground == null) {
                  // The background is kept if already loaded, while the logo is reloaded every
                  // time; dispose clears both.
                  menuBackground = Image.createImage("/menuback.png");
               }

               logo = Image.createImage("/logo.png");
               phase = 60;
               return;
            }

            if(phase < 85) {
               // Example: a logo 60 px high, lineHeight 16 and boxTop 4 give listHeight 208 - 16 -
               // 60 - 6 = 126 and rowsPerPage (126 - 8) / 16 = 7. rowsPerPage is raised to 1 when
               // the division yields 0.
               paddingTop = logo.getHeight();
               cellWidth = cellSize = GameCanvas.lineHeight;
               listHeight = 208 - cellSize - paddingTop - 6;
               rowsPerPage = (listHeight - (GameCanvas.boxTop << 1)) / cellWidth;
               if(rowsPerPage == 0) {
                  rowsPerPage = 1;
               }

               phase = 85;
               return;
            }

            if(phase < 100) {
               menu = new ItemList(this);
               phase = 100;
               // started is set together with phase 100, and the final step runs on the next tick.
               started = true;
               return;
            }

            this.canvas.loadingScreen = null;
            // An initial state of -1 means the first page, state 0. Entering 4 or 5 directly also
            // starts the background music, which state 0 leaves to actions 1 and 2.
            if(this.initialState == -1) {
               this.initialState = 0;
            }

            enterState(this.initialState);
            if(this.initialState == 4 || this.initialState == 5) {
               GameCanvas.soundPlayer.play(GameCanvas.bgmTrack, -1);
            }
         }

      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }
}
