/*
 * Runs one level as a state machine on subState: 0 loads assets one step per tick, 2 animates a
 * curtain between map sections, 1 is play, and 3 and 4 show a result image. tick advances the
 * actors, the fade, the train attack, section changes and timed reinforcements. update sends input
 * to the player or, when a menu is up, to MenuScreen. paint draws the map, the actors sorted by
 * posY, effects, the HUD and overlays in that order. The 20-slot actors array is shared by tick
 * and paint and is rebuilt for each section by spawnEnemiesForStage. GameCanvas.frameCount picks
 * the level's resources and GameCanvas.score counts the current section.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene
  extends BaseScreen
{
  /**
   * Sheet images are loaded in loadLevel and released in dispose. Most back the SpriteData field
   * of the same kind further down.
   */
  private Image rogueImage = null;
  private Image fatImage = null;
  private Image bitchImage = null;
  private Image motoImage = null;
  private Image jokerImage = null;
  private Image heroImage = null;
  private Image effectImage = null;
  private Image goImage = null;
  private Image itemImage = null;
  private Image ieImage = null;
  private Image bombImage = null;
  private Image fireImage = null;
  private Image bombExploreImage = null;
  private Image grenadeImage = null;
  private Image trainImage = null;
  public Image shadowImage0 = null;
  public Image shadowImage1 = null;
  
  private Image headImage = null;
  private Image coinImage = null;
  private Image num2Image = null;
  private Image num3Image = null;
  /**
   * Two digit strips of ten cells each. Index 0 is the normal strip, and index 1 is used on the
   * frame in which the hit count changes.
   */
  private Image[] digitImages = null;
  private Image a0Image = null;
  private Image resultImage = null;
  public SpriteData rogue1Sprites = null;
  public SpriteData rogue2Sprites = null;
  public SpriteData fatSprites = null;
  public SpriteData bitchSprites = null;
  public SpriteData motoSprites = null;
  public SpriteData jokerSprites = null;
  public SpriteData heroSprites = null;
  public SpriteData effectSprites = null;
  public SpriteData itemSprites = null;
  public SpriteData ieSprites = null;
  public SpriteData bombSprites = null;
  public SpriteData fireSprites = null;
  public SpriteData bombExploreSprites = null;
  public SpriteData grenadeSprites = null;
  public SpriteData trainSprites = null;
  /**
   * Steps the train sprite through the three phases of updateAttack and draws it in drawAttack.
   */
  public FrameCursor trainAnimator = null;
  public Fighter player = null;
  /**
   * The level's full enemy list. spawnEnemiesForStage copies into actors only the entries whose
   * posX falls inside the current section.
   */
  public Actor[] enemies = null;
  /**
   * A null slot is free. The casts in paint and collect* show that category 1 entries are Hazard
   * and category 2 entries are Bomber; category 0 entries are fighters. When all 20 slots are
   * taken, addActor drops new objects.
   */
  public GameSprite[] actors = null;
  /**
   * The five weapon kinds share one image each across three sprite sets: held by the player (/wh),
   * held by enemies (/wr) and lying on the ground (/wo).
   */
  public Image[] weaponImages = new Image[5];
  public SpriteData[] playerWeaponSprites = new SpriteData[5];
  public SpriteData[] enemyWeaponSprites = new SpriteData[5];
  public SpriteData[] groundWeaponSprites = new SpriteData[5];
  
  /**
   * While set, the go indicator blinks and checkLevelEnd waits for the player to leave the bounds
   * before spawning the next group of enemies.
   */
  public boolean pendingSpawn = false;
  /**
   * While set, isInsideBounds lets the player pass maxScroll, and checkLevelEnd ends the section
   * once posX exceeds maxMapX.
   */
  public boolean exiting = false;
  public boolean cleared = false;
  public boolean bossAlive = false;
  /**
   * A value of 0 disarms trySpawnEnemies. Any other value is the start of a 5000 ms wait before
   * the next reinforcement wave.
   */
  public long lastSpawnTime = 0L;
  
  public TileMap stage = null;
  public Image levelImage = null;
  
  /**
   * fadeProgress is the height of each band drawFade paints from the top and bottom edges.
   */
  public int fadeStart = 0;
  public int fadeProgress = 0;
  public int fadeColor = 0;
  public boolean fading = false;
  
  /**
   * initFade sets these to 80 and 16, so stepFade reaches full height in five ticks: 16, 32, 48,
   * 64, 80.
   */
  public int fadeMax = 0;
  public int fadeStep = 0;
  public int coins = 0;
  /**
   * Snapshot of the player's life and energy taken before the next section loads. loadLevel resets
   * them to 1000 and 0.
   */
  public int savedHealth = 0;
  public int savedEnergy = 0;
  /**
   * Six Pickup slots that are drawn after the actors and cleared by removeFinishedEffects once
   * complete.
   */
  public Pickup[] effects = new Pickup[6];
  
  /**
   * In milliseconds. attackDelay is how long the train holds phase 1, and attackInterval is the
   * quiet time after lastActionTime before the next attack.
   */
  public int attackDelay = 2500;
  public int attackInterval = 6000;
  
  public long attackStartTime = 0L;
  public long lastActionTime = 0L;
  
  public boolean attacking = false;
  public int attackPhase = 0;
  
  /**
   * curtainHeight is the height of each black band, one from the top and one from the bottom. At
   * 104, half of the 208-pixel screen, the screen is covered.
   */
  public boolean curtainOpening = false;
  public int curtainHeight = 0;
  
  public GameScene(GameCanvas canvas, int initialState) { super(canvas, initialState); }
  
  /**
   * An initialState of -1 or 0 means a fresh load: the fade is reset, actors gets empty slots, and
   * subState 0 makes tick call loadLevel with a new LoadingScreen. Any other value resumes
   * directly in that subState. Exceptions are printed and swallowed.
   */
  public final void start() {
    try {
      if ((initialState == -1) || (initialState == 0)) {
        resetFadeState();
        initFade();
        actors = new GameSprite[20];
        subState = 0;
        canvas.loadingScreen = new LoadingScreen();
        return;
      }
      subState = initialState;
      return;
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  /**
   * If a full-redraw menu is already showing, only a player in state 1 is reset to state 0.
   * Otherwise the resume prompt is flagged, and during play the pause menu opens.
   */
  public final void onHide() {
    Input.clear();
    if (GameCanvas.fullRedraw) {
      if (player.state == 1) {
        player.setState2((byte)0);
      }
      return;
    }
    GameCanvas.showingResumePrompt = true;
    
    if (subState == 1) {
      openPauseMenu();
      
      if (player.state == 1) {
        player.setState2((byte)0);
      }
      GameCanvas.pauseMenuOpen = true;
    }
  }
  
  /**
   * Lays out the menu list from the line height. For example, with lineHeight 20 and boxTop 8,
   * listHeight = 208 - 20 - 10 - 6 = 172, and rowsPerPage = (172 - 16) / 20 = 7. rowsPerPage is
   * forced to at least 1 so a tall font still shows one row.
   */
  private void openPauseMenu() {
    GameCanvas.pauseMenuOpen = true;
    MenuScreen.paddingTop = 10;
    MenuScreen.cellWidth = (MenuScreen.cellSize = GameCanvas.lineHeight);
    MenuScreen.listHeight = (208 - MenuScreen.cellSize - MenuScreen.paddingTop - 6);
    MenuScreen.rowsPerPage = ((MenuScreen.listHeight - (GameCanvas.boxTop << 1)) / MenuScreen.cellWidth);
    if (MenuScreen.rowsPerPage == 0) {
      MenuScreen.rowsPerPage = 1;
    }
    MenuScreen.enterState(13);
    if (player.state == 1) player.setState2((byte)0);
  }
  
  public final void onShow() {
    Input.clear();
  }
  
  /**
   * Clears image references only. The SpriteData fields, stage and actors keep theirs.
   */
  public final void dispose() {
    goImage = null;coinImage = null;num2Image = null;headImage = null;num3Image = null;effectImage = null;itemImage = null;ieImage = null;shadowImage0 = null;shadowImage1 = null;bombImage = null;fireImage = null;bombExploreImage = null;grenadeImage = null;
    
    for (int i = 0; i < weaponImages.length; i++) {
      weaponImages[i] = null;
    }
    levelImage = null;trainImage = null;heroImage = null;rogueImage = null;fatImage = null;bitchImage = null;motoImage = null;jokerImage = null;
  }
  
  public final void paint(Graphics g) {
    try {
      // In loading (subState 0) paint runs before started is set, so the loading screen can show.
      // The other states draw nothing until started is true.
      if ((subState != 0) && (!started)) return;
      GraphicsUtil.fillRectColor(g, 0, 0, 0, 176, 208);
      
      if ((subState != 1) && (subState != 3) && (subState != 4) && (subState != 2))
      {
        if (subState == 0) {
          canvas.loadingScreen.paint(g, phase);
        }
        
        return;
      }
      stage.paint(g);
      
      // The train attack is drawn behind the actors, and only when frameCount is 0, matching the
      // guard in tick.
      if (GameCanvas.frameCount == 0) drawAttack(g);
      if (player.isEffectState()) {
        GameCanvas.drawBackground(g);
      }
      // draw order follows the vertical position
      sortActors(actors);
      
      for (int i = 0; i < actors.length; i++) {
        if (actors[i] != null) {
          if (actors[i].category == 1) {
            ((Hazard)actors[i]).drawAt(g);
          } else {
            actors[i].draw(g);
          }
        }
      }
      drawEffects(g);
      drawGoIndicator(g);
      drawHud(g);
      
      // Anchor 3 is HCENTER|VCENTER, so the result image is centred on the 176x208 screen. Anchor
      // 33 is HCENTER|BOTTOM, so the wrapped string 24 sits on the bottom edge.
      if (((subState == 3) || (subState == 4)) && 
        (!GameCanvas.pauseMenuOpen)) {
        GameCanvas.drawBackground(g);
        g.drawImage(resultImage, 88, 104, 3);
        NumberPainter.drawLines(g, NumberPainter.wrapText(GameCanvas.getString(24), GameCanvas.textFont, GameCanvas.panelWidth), GameCanvas.textFont, 88, 208, 33, 16777215);
      }
      

      if (subState == 2) drawCurtain(g);
      if (subState == 1) GameCanvas.drawArrow(g, 1, 0, 208, 36);
      if (fading) { drawFade(g);
      }
      
      // Any open menu is painted last, over the game and its overlays.
      if ((!GameCanvas.pauseMenuOpen) && (!GameCanvas.fullRedraw)) return;
      GameCanvas.drawBackground(g);
      MenuScreen.drawState(g);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  public final void update()
  {
    if ((subState != 0) && (!started)) return;
    // When a menu is up (pauseMenuOpen or fullRedraw), input goes to MenuScreen instead of the game.
    if ((!GameCanvas.pauseMenuOpen) && (!GameCanvas.fullRedraw)) {
      if (subState == 1) {
        // Key mask 65536 opens the pause menu. While a fade runs, the player gets no input.
        if (Input.wasPressed(65536)) {
          openPauseMenu();
          return;
        }
        if (fading) return;
        player.handleInput();


      }
      else if (subState == 3)
      {
        // When fewer than three levels are unlocked, finishing the newest one unlocks the next.
        // For example, unlockedLevels 1 and frameCount 0 gives 2. The game is saved either way
        // before switching. With all three unlocked, level 2 opens menu state 26 instead of
        // leaving.
        if (Input.anyPressed()) {
          Input.clear();
          if (GameCanvas.unlockedLevels < 3) {
            if (GameCanvas.frameCount == GameCanvas.unlockedLevels - 1) {
              GameCanvas.unlockedLevels += 1;
            }
            SaveStore.saveGame();
            canvas.switchScreen(2, 5);
          } else if (GameCanvas.frameCount == 2) {
            GameCanvas.pauseMenuOpen = true;
            MenuScreen.paddingTop = 10;
            MenuScreen.cellWidth = (MenuScreen.cellSize = GameCanvas.lineHeight);
            MenuScreen.listHeight = (208 - MenuScreen.cellSize - MenuScreen.paddingTop - 6);
            MenuScreen.rowsPerPage = ((MenuScreen.listHeight - (GameCanvas.boxTop << 1)) / MenuScreen.cellWidth);
            if (MenuScreen.rowsPerPage == 0) {
              MenuScreen.rowsPerPage = 1;
            }
            MenuScreen.enterState(26);
          } else {
            canvas.switchScreen(2, 5);
          }
        }
      } else if ((subState == 4) && 
        (Input.anyPressed())) {
        // The result of state 4 leaves on any key with argument 4, where state 3 uses 5.
        canvas.switchScreen(2, 4);
      }
      
    }
    else
    {
      MenuScreen.updateMenu();
    }
  }
  
  public final void tick() {
    try {
      if ((subState != 0) && (!started)) return;
      if ((GameCanvas.pauseMenuOpen) || (GameCanvas.fullRedraw)) {
        return;
      }
      if ((subState != 1) && (subState != 3) && (subState != 4) && (subState != 2)) {
        // Each tick in state 0 runs one loading step, so several ticks pass before play begins.
        if (subState == 0) { loadLevel();
        }
        return;
      }
      // The first play tick after a section loads opens menu state 27 once. shopHintShown is the
      // guard.
      if ((subState == 1) && (!GameCanvas.shopHintShown)) {
        MenuScreen.paddingTop = 10;
        MenuScreen.cellWidth = (MenuScreen.cellSize = GameCanvas.lineHeight);
        MenuScreen.listHeight = (208 - MenuScreen.cellSize - MenuScreen.paddingTop - 6);
        MenuScreen.rowsPerPage = ((MenuScreen.listHeight - (GameCanvas.boxTop << 1)) / MenuScreen.cellWidth);
        if (MenuScreen.rowsPerPage == 0) {
          MenuScreen.rowsPerPage = 1;
        }
        MenuScreen.enterState(27);
        GameCanvas.shopHintShown = true;
        GameCanvas.fullRedraw = true;
      }
      // ticks drives the HUD and go-indicator blinking.
      ticks += 1;
      if (fading) stepFade();
      // The train attack runs only when frameCount is 0.
      if (GameCanvas.frameCount == 0) updateAttack();
      if (actors != null) {
        for (int i = 0; i < actors.length; i++) {
          if (actors[i] != null) {
            int category;
            // Ground weapons are never updated here; they are only dropped once the map has
            // scrolled past their start.
            if ((category = actors[i].category) == 1) {
              GameSprite actor = actors[i];
              if (stage.isBeforeStart(actor)) {
                actors[i] = null;
              }
            } else if (category == 2) {
              // A bomber's slot is cleared when it falls behind the start or finishes. The local
              // reference still receives this tick's update.
              GameSprite actor = actors[i];
              if (stage.isBeforeStart(actor))
                actors[i] = null;
              if (actor.isFinished()) {
                actors[i] = null;
              }
              if (actor != null) actor.update();
            } else if (category == 3) {
              if (actors[i].isFinished()) {
                actors[i] = null;
              } else
                actors[i].update();
            } else if (actors[i].isFinished()) {
              actors[i] = null;
            } else
              actors[i].update();
          }
        }
      }
      // The camera follows the player after all actors have moved this tick.
      stage.moveToward(player);
      removeFinishedEffects();
      // End and spawn checks run after movement, so they see the player's new position.
      checkLevelEnd();
      trySpawnEnemies();
      if (subState != 2) {
        return;
      }
      updateCurtain(); return;
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  

  /**
   * Runs only in play. With exiting set and the player beyond maxMapX, the section ends by closing
   * the curtain from height 0. On the first section (score 0), a per-level flag is checked first:
   * sleeping for level 0, gameOver for level 1 and won for level 2. If that flag is false,
   * SmsPurchase.startPurchase(this, 3) is called instead and play continues. For other level
   * values nothing happens on that section.
   */
  private void checkLevelEnd()
  {
    if (subState != 1) return;
    if (exiting) {
      if (player.posX > stage.maxMapX) {
        if (GameCanvas.score == 0)
        {

          switch (GameCanvas.frameCount) {
          case 0: 
            if (!GameCanvas.sleeping) {
              SmsPurchase.startPurchase(this, 3);
              break;
            }
            subState = 2;
            exiting = false;
            curtainHeight = 0;
            curtainOpening = false;
            break;
          case 1: 
            if (!GameCanvas.gameOver) {
              SmsPurchase.startPurchase(this, 3);
              break;
            }
            subState = 2;
            exiting = false;
            curtainHeight = 0;
            curtainOpening = false;
            break;
          case 2: 
            if (!GameCanvas.won) {
              SmsPurchase.startPurchase(this, 3);
              break;
            }
            subState = 2;
            exiting = false;
            curtainHeight = 0;
            curtainOpening = false;
          }
        } else
        {
          subState = 2;
          exiting = false;
          curtainHeight = 0;
          curtainOpening = false;
        }
      }
    } else if ((pendingSpawn) && (stage.isOutOfBounds(player))) {
      // breakIndex selects which section's enemies join, and pendingSpawn is cleared so this
      // happens once.
      spawnEnemiesForStage(stage.breakIndex);
      pendingSpawn = false;
    }
  }
  
  /**
   * Anchor 40 is RIGHT|BOTTOM, so the image's right edge is at x 166. It is lifted 4 pixels per
   * scrollY step; for example, scrollY 2 gives y = 200.
   */
  private void drawGoIndicator(Graphics g)
  {
    if ((!pendingSpawn) && (!exiting)) return;
    // The indicator blinks, hidden when ticks mod 10 is 0 or 1, so it shows on 8 of every 10
    // ticks.
    if (MathUtil.mod(ticks, 10) != 0) { if (MathUtil.mod(ticks, 10) == 1) return;
    } else return;
    int y = 208 - (stage.scrollY << 2);
    g.drawImage(goImage, 166, y, 40);
  }
  
  /**
   * The health bar's inner area is 100 pixels wide, so the percentage maps directly to pixels. For
   * example, life 250 of maxLife 1000 gives 25 pixels. A living player always gets at least 1
   * pixel. The frame flashes white on even ticks below one sixth of maxLife.
   */
  private void drawHud(Graphics g) { try {
      int i = 0;
      
      g.setColor(5197647);
      g.fillRect(2, 6, 104, 9);
      if ((player.life < player.maxLife / 6) && (MathUtil.mod(ticks, 2) == 0)) {
        g.setColor(16777215);
      } else {
        g.setColor(0);
      }
      g.fillRect(3, 7, 102, 7);
      g.setColor(16252928);
      g.fillRect(4, 8, 100, 5);
      
      i = player.life * 100 / player.maxLife;
      if ((player.life > 0) && (i == 0)) { i = 1;
      }
      
      g.setColor(14853376);
      g.fillRect(4, 8, i, 1);
      g.setColor(16316416);
      g.fillRect(4, 9, i, 3);
      g.setColor(14853376);
      g.fillRect(4, 12, i, 1);
      
      g.setColor(5197647);
      g.fillRect(2, 17, 74, 9);
      // Energy counts in units of 200: power is the number of full units, and the remainder fills
      // a 70-pixel bar. For example, energy 530 gives power 2 and remainder 130, which is 130 * 70
      // / 200 = 45 pixels. At power 9 the bar is drawn full.
      int power = MathUtil.divide(player.energy, 200);
      int powerRemainder = MathUtil.mod(player.energy, 200);
      // energyChanged lights the frame for a single frame, because it is cleared right after drawing.
      if (((player.energy == player.maxEnergy) && (MathUtil.mod(ticks, 2) == 0)) || (player.energyChanged)) {
        g.setColor(16777215);
      } else {
        g.setColor(0);
      }
      g.fillRect(3, 18, 72, 7);
      g.setColor(141948);
      g.fillRect(4, 19, 70, 5);
      
      if (power == 9) {
        i = 70;
      } else {
        i = powerRemainder * 70 / 200;
      }
      if ((powerRemainder > 0) && (i == 0)) { i = 1;
      }
      
      g.setColor(40929);
      g.fillRect(4, 19, i, 1);
      g.setColor(2021883);
      g.fillRect(4, 20, i, 3);
      g.setColor(40929);
      g.fillRect(4, 23, i, 1);
      
      if (power > 0) {
        // num3 holds 11 cells: digits 0 to 9 and the multiplier sign in cell 10. offsetY centres a
        // cell in the 11-pixel row starting at y 17. Only the first character of power is drawn,
        // so the multiplier shows as a single digit.
        int cellWidth = num3Image.getWidth() / 11;
        int cellHeight = num3Image.getHeight();
        int offsetY = 11 - cellHeight >> 1;
        String s;
        char c;
        int digit = (c = (s = Integer.toString(power)).charAt(0)) - 48;
        int y = 17 + offsetY;
        
        // cell 10 of the strip is the multiplier sign
        GraphicsUtil.drawImageAligned(g, num3Image, 10 * cellWidth, 0, cellWidth, cellHeight, 80, y, 20);
        GraphicsUtil.drawImageAligned(g, num3Image, digit * cellWidth, 0, cellWidth, cellHeight, 80 + cellWidth, y, 20);
        GraphicsUtil.resetClip(g);
      }
      
      player.energyChanged = false;
      
      // Anchor 20 is TOP|LEFT. The coin count is drawn 2 pixels right of the coin icon and centred
      // on its height.
      g.drawImage(coinImage, 2, 28, 20);
      int label_x = 2 + coinImage.getWidth() + 2;
      int label_y = 28 + (coinImage.getHeight() - num2Image.getHeight()) / 2;
      drawNumber(g, coins, num2Image, label_x, label_y, 20);
      
      // The count is centred vertically at the head image's height plus 20. Anchor 6 is
      // LEFT|VCENTER, so a0 starts at x 35 where drawHitCount's right-aligned digits end.
      int hitCountY = headImage.getHeight() + 20;
      
      if (player.hitCount <= 0)
        return;
      // Ammo is clamped to two digits here, and drawHitCount draws nothing at 100 or more.
      if (player.hitCount > 99) { player.hitCount = 99;
      }
      
      drawHitCount(g, 35, hitCountY);
      g.drawImage(a0Image, 35, hitCountY, 6);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  /**
   * Draws the count right-aligned to x and centred on y. Below 10, one digit is drawn from strip
   * i. For example, hitCount 5 with shownHitCount 7 uses strip 1 at x minus one cell width. When
   * the tens are unchanged, as for 23 after 24, the tens come from strip 0 and the units from
   * strip i, centred in the units cell. In any other case, every digit uses strip i.
   */
  private void drawHitCount(Graphics g, int x, int y)
  {
    if (player.hitCount >= 100) {
      return;
    }
    // The second digit strip, index 1, is used on the first frame after the hit count changes. shownHitCount is
    // updated at the end, so the highlight lasts only one frame.
    boolean animate = player.shownHitCount != player.hitCount;
    
    int i = 0;
    int digitWidth = 0;int digitHeight = 0;int x_ = 0;int y_ = 0;
    
    if (animate) i = 1;
    int[] digitWidths = new int[2];
    int[] digitHeights = new int[2];
    

    digitWidths[0] = (digitImages[0].getWidth() / 10);
    digitHeights[0] = digitImages[0].getHeight();
    

    digitWidths[1] = (digitImages[1].getWidth() / 10);
    digitHeights[1] = digitImages[1].getHeight();
    

    String text;
    char[] digits = (text = Integer.toString(player.hitCount)).toCharArray();
    
    if (player.hitCount < 10) {
      x_ = x - digitWidths[i];
      y -= (digitHeights[i] >> 1);
      digitWidth = digits[0] - 48;
      GraphicsUtil.drawImageAligned(g, digitImages[i], digitWidth * digitWidths[i], 0, digitWidths[i], digitHeights[i], x_, y, 20);
    }
    else if (MathUtil.divide(player.hitCount, 10) == MathUtil.divide(player.shownHitCount, 10)) {
      // only the last digit changed, so only it uses the highlight strip
      x_ = x - (digitWidths[0] << 1);
      y_ = y - (digitHeights[0] >> 1);
      digitWidth = digits[0] - 48;
      GraphicsUtil.drawImageAligned(g, digitImages[0], digitWidth * digitWidths[0], 0, digitWidths[0], digitHeights[0], x_, y_, 20);
      // The units cell starts one normal width left of x. Half the width difference between the
      // strips centres a narrower or wider highlight digit in that cell.
      x_ = x - digitWidths[0] + (digitWidths[0] - digitWidths[1] >> 1);
      y_ = y - (digitHeights[i] >> 1);
      digitWidth = digits[1] - 48;
      GraphicsUtil.drawImageAligned(g, digitImages[i], digitWidth * digitWidths[i], 0, digitWidths[i], digitHeights[i], x_, y_, 20);

    }
    else
    {
      digitWidth = digits.length * digitWidths[i];
      digitHeight = digitHeights[i];
      
      x_ = x - digitWidth;
      y -= (digitHeight >> 1);
      for (int j = 0; j < digits.length; j++) {
        int digit = digits[j] - 48;
        GraphicsUtil.drawImageAligned(g, digitImages[i], digit * digitWidths[i], 0, digitWidths[i], digitHeights[i], x_ + digitWidths[i] * j, y, 20);
      }
    }
    

    // Recording what was shown ends the highlight on the next frame unless the count changes
    // again.
    player.shownHitCount = player.hitCount;
    GraphicsUtil.resetClip(g);
  }
  
  /**
   * Draws a non-negative number from a ten-cell strip. Negative numbers draw nothing. The justify
   * bits follow the Graphics anchors: 1 centres horizontally, 8 right-aligns, 2 centres vertically
   * and 32 bottom-aligns; other bits keep (x, y) as the top-left. For example, 305 with 6-pixel
   * cells is 18 pixels wide, so HCENTER moves x left by 9.
   */
  private static void drawNumber(Graphics g, int n, Image numImg, int x, int y, int justify)
  {
    if (n < 0) return;
    String s = Integer.toString(n);
    int i = 0;int digitWidth = numImg.getWidth() / 10;int digitHeight = numImg.getHeight();int totalWidth = 0;int totalHeight = 0;
    
    char[] digits = s.toCharArray();
    totalWidth = digits.length * digitWidth;
    totalHeight = digitHeight;
    

    if ((justify & 0x1) != 0) { x -= (totalWidth >> 1); }
    if ((justify & 0x8) != 0) { x -= totalWidth; }
    if ((justify & 0x2) != 0) { y -= (totalHeight >> 1); }
    if ((justify & 0x20) != 0) { y -= totalHeight;
    }
    for (i = 0; i < digits.length; i++) {
      int val = digits[i] - 48;
      int j = digitWidth * i;
      GraphicsUtil.drawImageAligned(g, numImg, val * digitWidth, 0, digitWidth, digitHeight, x + j, y, 20);
    }

    GraphicsUtil.resetClip(g);
  }
  
  /**
   * Picks win.png when won is true, otherwise fail.png. If loading fails, the exception is printed
   * and resultImage keeps its previous value.
   */
  public final void loadResultImage(boolean won) {
    try {
      if (won) {
        resultImage = Image.createImage("/win.png");
      } else {
        resultImage = Image.createImage("/fail.png");
        
        return;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  private void loadLevel() {
    try {
      // Loading is spread over several ticks so that the loading screen can redraw between steps.
      // phase passes through 10, 35, 50, 60, 70, 90 and 100, and paint passes it to the loading screen
      // as the progress value.
      if (phase > 100) {
        return;
      }
      // HUD assets: the go arrow, the coin, the number strips, the head and the a0 marker.
      if (phase < 10) {
        goImage = Image.createImage("/go.png");
        coinImage = Image.createImage("/coin.png");
        num2Image = Image.createImage("/num2.png");
        headImage = Image.createImage("/head.png");
        

        digitImages = new Image[2];
        digitImages[0] = Image.createImage("/num0.png");
        digitImages[1] = Image.createImage("/num1.png");
        a0Image = Image.createImage("/a0.png");
        num3Image = Image.createImage("/num3.png");
        phase = 10;
      } else if (phase < 35) {
        effectImage = Image.createImage("/effect.png");
        effectSprites = new SpriteData("/e.dat", effectImage);
        
        itemImage = Image.createImage("/item.png");
        itemSprites = new SpriteData("/item.dat", itemImage);
        
        ieImage = Image.createImage("/ie.png");
        ieSprites = new SpriteData("/ie.dat", ieImage);
        shadowImage0 = Image.createImage("/shadow0.png");
        shadowImage1 = Image.createImage("/shadow1.png");
        
        bombImage = Image.createImage("/bomb.png");
        bombSprites = new SpriteData("/bomb.dat", bombImage);
        fireImage = Image.createImage("/fire.png");
        fireSprites = new SpriteData("/fire.dat", fireImage);
        bombExploreImage = Image.createImage("/bombexplore.png");
        bombExploreSprites = new SpriteData("/bombexplore.dat", bombExploreImage);
        
        grenadeImage = Image.createImage("/grenade.png");
        grenadeSprites = new SpriteData("/grenade.dat", grenadeImage);
        


        // Each weapon image is shared by its three sprite sets, so index i in all three arrays is
        // the same weapon kind.
        for (int i = 0; i < weaponImages.length; i++) {
          weaponImages[i] = Image.createImage(new StringBuffer().append("/w").append(i).append(".png").toString());
          playerWeaponSprites[i] = new SpriteData(new StringBuffer().append("/wh").append(i).append(".dat").toString(), weaponImages[i]);
          

          enemyWeaponSprites[i] = new SpriteData(new StringBuffer().append("/wr").append(i).append(".dat").toString(), weaponImages[i]);
          

          groundWeaponSprites[i] = new SpriteData(new StringBuffer().append("/wo").append(i).append(".dat").toString(), weaponImages[i]);
        }
        

        phase = 35;
      } else if (phase < 50) {
        // lives is the number of map sections: updateCurtain keeps loading
        // "/dm<level><section>.mdb" while score is below it. Levels 0 to 2 all get 4.
        switch (GameCanvas.frameCount) {
        case 0: 
          GameCanvas.lives = 4;
          break;
        case 1: 
          GameCanvas.lives = 4;
          break;
        case 2: 
          GameCanvas.lives = 4; }
        
        stage = new TileMap(this);
        levelImage = Image.createImage(new StringBuffer().append("/im").append(GameCanvas.frameCount).append(".png").toString());
        
        stage.tileImage = levelImage;
        
        trainImage = Image.createImage("/train.png");
        trainSprites = new SpriteData("/train.dat", trainImage);
        trainAnimator = new FrameCursor(trainSprites);
        
        phase = 50;
      } else if (phase < 60) {
        savedHealth = 1000;
        savedEnergy = 0;
        // The hero image is created once and reused on later loads, while its sprite data is
        // rebuilt each time.
        if (heroImage == null) {
          heroImage = Image.createImage("/hero.png");
        }
        heroSprites = new SpriteData("/hero.dat", heroImage);
        phase = 60;
      } else if (phase < 70) {
        rogueImage = Image.createImage("/rogue.png");
        rogue1Sprites = new SpriteData("/r1.dat", rogueImage);
        rogue2Sprites = new SpriteData("/r2.dat", rogueImage);
        

        fatImage = Image.createImage("/fat.png");
        fatSprites = new SpriteData("/fat.dat", fatImage);
        


        bitchImage = Image.createImage("/bitch.png");
        bitchSprites = new SpriteData("/bitch.dat", bitchImage);
        

        motoImage = Image.createImage("/moto.png");
        motoSprites = new SpriteData("/moto.dat", motoImage);
        

        // Level 1 loads no joker sprites, so jokerSprites stays as it was for that level.
        if (GameCanvas.frameCount != 1) {
          jokerImage = Image.createImage("/joker.png");
          jokerSprites = new SpriteData("/joker.dat", jokerImage);
        }
        
        phase = 70;
      } else if (phase < 90) {
        GameCanvas.score = 0;
        // Every level starts at section 0, "/dm<level>0.mdb". updateCurtain loads the later
        // sections by score.
        InputStream inputStream = getClass().getResourceAsStream(new StringBuffer().append("/dm").append(GameCanvas.frameCount).append("0.mdb").toString());
        
        // The same viewport, buffering and jumpTo sequence runs in updateCurtain for each later
        // section.
        stage.load(new DataInputStream(inputStream));
        stage.setViewport(0, 0, 176, 208);
        stage.setBuffered(false);
        phase = 90;
      } else {
        // The step at phase 90 only moves to 100. The next tick finishes setup and switches to
        // state 2, so tick stops calling loadLevel.
        if (phase >= 100) {
          stage.jumpTo(player);
          
          ticks = 0;
          lastActionTime = Clock.now();
          started = true;
          curtainOpening = true;
          cleared = false;
          GameCanvas.shopHintShown = false;
          GameCanvas.soundLoaded = false;
          bossAlive = false;
          // The screen starts fully covered in state 2, with curtainOpening set, so updateCurtain
          // opens the curtain onto the first section.
          curtainHeight = 104;
          subState = 2;
          return;
        }
        phase = 100;

      }
      
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  private void resetFadeState() {
    fadeStart = 0;
    fadeProgress = 0;
  }
  
  /**
   * Stores the band start and height that drawFade reads.
   */
  private void setFade(int start, int progress) {
    fadeStart = start;
    fadeProgress = progress;
  }
  
  private void initFade() {
    fadeMax = 80;
    fadeStep = (fadeMax / 5);
  }
  
  /**
   * Returns true once the fade has reached fadeMax, and otherwise grows it by one fadeStep.
   */
  private boolean stepFade() {
    if (fadeProgress == fadeMax) {
      return true;
    }
    fadeProgress += fadeStep;
    setFade(fadeStart, fadeProgress);
    return false;
  }
  
  /**
   * Paints two bands of fadeColor, fadeProgress tall, from the top and bottom edges of the
   * 208-pixel screen.
   */
  private void drawFade(Graphics g) {
    GraphicsUtil.fillRectColor(g, fadeColor, 0, 0, 176, fadeProgress);
    GraphicsUtil.fillRectColor(g, fadeColor, 0, 208 - fadeProgress, 176, fadeProgress);
  }
  
  /**
   * Checks a candidate position against the stage limits. The player is bounded by minScroll, by
   * maxScroll unless exiting, and by the walk band. Other sprites are checked against the walk
   * band only.
   */
  public final boolean isInsideBounds(GameSprite sprite, int x, int y)
  {
    if (sprite.equals(player))
    {
      // While exiting, the player is not held by maxScroll, so checkLevelEnd can see posX pass maxMapX.
      // Non-player sprites are bounded only vertically.
      if (exiting) {
        if ((x >= stage.minScroll) && (y >= stage.minWalkY) && (y <= stage.maxWalkY)) return true;
      }
      else if ((x >= stage.minScroll) && (x <= stage.maxScroll) && (y >= stage.minWalkY) && (y <= stage.maxWalkY)) return true;
    } else { if ((y >= stage.minWalkY) && (y <= stage.maxWalkY)) return true;
    }
    return false;
  }
  
  /**
   * Rebuilds actors for one section. Ground weapons and bombers are collected first because the
   * array is replaced. The new array gets the section's enemies, then the player, then up to two
   * weapons and three bombers. For example, with breaks {300, 700} and maxMapX 1000, section 1
   * keeps enemies with 300 < posX < 700, and section 2 keeps those with 700 < posX < 1000.
   */
  public final void spawnEnemiesForStage(int sectionIndex)
  {
    // A negative index is treated as the first section, which starts at 0.
    if (sectionIndex < 0) { sectionIndex = 0;
    }
    int sectionStart = 0;
    // Enemies are kept when they lie strictly between the previous section end and this section's
    // end. The last section runs up to maxMapX.
    if (sectionIndex > 0) sectionStart = stage.breaks[(sectionIndex - 1)];
    int sectionEnd = stage.maxMapX;
    if (sectionIndex <= stage.breaks.length - 1) sectionEnd = stage.breaks[sectionIndex];
    int i = 0;
    int n = enemies.length;
    
    Hazard[] weapons = collectWeapons();
    
    Bomber[] bombers = collectBombers();
    
    actors = new GameSprite[20];
    
    int enemyX = 0;
    for (i = 0; i < n; i++) {
      if ((enemyX = enemies[i].posX) > sectionStart) { if (enemyX < sectionEnd) {
          addActor(enemies[i]);
          
          // Because && binds tighter than ||, a boss is type 4 on any level, or type 3 on level 1.
          // Either one enables trySpawnEnemies.
          if ((enemies[i].type == 4) || (enemies[i].type == 3) && (GameCanvas.frameCount == 1))
            bossAlive = true;
        } }
    }
    addActor(player);
    for (i = 0; i < 2; i++) {
      if (weapons[i] != null) { addActor(weapons[i]);
      }
    }
    for (i = 0; i < 3; i++) {
      if (bombers[i] != null) { addActor(bombers[i]);
      }
    }
  }
  
  /**
   * Puts obj in the first null slot. If all 20 slots are taken, obj is silently dropped.
   */
  public final void addActor(GameSprite obj) {
    int i = 0;
    for (i = 0; i < actors.length; i++) {
      if (actors[i] == null) {
        actors[i] = obj;
        return;
      }
    }
  }
  
  /**
   * Returns true while fewer than three bombers are in actors.
   */
  public final boolean canSpawnBomber() {
    int freeSlots = 0;
    if ((freeSlots = countFreeBomberSlots()) > 0) { if (freeSlots <= 3) { return true;
      }
    }
    return false;
  }
  
  private int countFreeBomberSlots()
  {
    int freeSlots = 3;
    for (int i = 0; i < actors.length; i++) {
      if (actors[i] == null) {}
      else if (actors[i].category == 2) { freeSlots--;
      }
    }
    return freeSlots;
  }
  
  public final void addBomber(Bomber obj) {
    addActor(obj);
  }
  
  /**
   * Gathers the current bombers into three slots in actor order. This depends on the cap of three
   * kept by canSpawnBomber.
   */
  private Bomber[] collectBombers()
  {
    Bomber[] bombers = new Bomber[3];
    int count = 0;
    int i = 0;
    
    for (i = 0; i < actors.length; i++) {
      if (actors[i] != null) {
        if (actors[i].category == 2) {
          bombers[count] = ((Bomber)actors[i]);
          count++;
        }
      }
    }
    return bombers;
  }
  
  /**
   * Returns true while fewer than two ground weapons are in actors.
   */
  public final boolean canSpawnWeapon() {
    int freeSlots = 0;
    if ((freeSlots = countFreeWeaponSlots()) > 0) { if (freeSlots <= (player.hasHeldItem ? 2 : 3)) { return true;
      }
    }
    return false;
  }
  
  private int countFreeWeaponSlots()
  {
    int freeSlots = 2;
    
    for (int i = 0; i < actors.length; i++) {
      if (actors[i] == null) {}
      else if (actors[i].category == 1) { freeSlots--;
      }
    }
    return freeSlots;
  }
  
  /**
   * Drops a ground weapon of kind weaponIdx, which must be 0 to 4, clamped into the map's x range
   * and the walk band.
   */
  public final void spawnWeapon(int weaponIdx, int x, int y) {
    GameSprite hazard = new Hazard(this, groundWeaponSprites[weaponIdx], weaponIdx);
    

    hazard.posX = stage.clampMapX(x);
    hazard.posY = stage.clampWalkY(y);
    addActor(hazard);
  }
  
  /**
   * Gathers up to two ground weapons so spawnEnemiesForStage can carry them into the new section.
   */
  private Hazard[] collectWeapons() {
    Hazard[] weapons = new Hazard[2];
    int count = 0;
    int i = 0;
    
    for (i = 0; i < actors.length; i++) {
      if (actors[i] != null) {
        if (actors[i].category == 1) {
          weapons[count] = ((Hazard)actors[i]);
          count++;
        }
      }
    }
    return weapons;
  }
  
  /**
   * An actors array holding no fighters also counts as clear.
   */
  public final boolean isStageClear() {
    int i = 0;
    int n = actors.length;
    
    for (i = 0; i < n; i++) {
      if (actors[i] == null) continue;
      // Only fighters (category 0) decide the outcome. Bosses and the player are ignored, so the
      // stage clears once every other fighter has finished.
      if (actors[i].category != 0) {}
      else
      {
        if ((actors[i].type == 4) || ((actors[i].type == 3) && (GameCanvas.frameCount == 1))) {
          continue;
        }
        if (!actors[i].equals(player)) if (!actors[i].isFinished()) return false; }
    }
    return true;
  }
  
  /**
   * Returns the first empty effect slot. When all six are occupied it returns 0, so a caller
   * writing there replaces slot 0.
   */
  public final int findFreeEffectSlot() {
    int i = 0;
    for (i = 0; i < effects.length; i++) {
      if (effects[i] == null) { return i;
      }
    }
    return 0;
  }
  
  /**
   * Frees each completed Pickup so findFreeEffectSlot can reuse its slot.
   */
  private void removeFinishedEffects() {
    int i = 0;
    for (i = 0; i < effects.length; i++) {
      if (effects[i] == null) { continue;
      }
      if (effects[i].isComplete())
        effects[i] = null;
    }
  }
  
  private void drawEffects(Graphics g) { try {
      int i = 0;
      for (i = 0; i < effects.length; i++) {
        if (effects[i] != null) {
          effects[i].draw(g);
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  private static void swapActors(GameSprite[] actors, int i, int j)
  {
    GameSprite t = actors[i];
    actors[i] = actors[j];
    actors[j] = t;
  }
  
  /**
   * Lomuto partition around a random pivot by posY. A null pivot slot counts as posY 0, and null
   * entries are skipped by the comparison. Returns the pivot's final index.
   */
  private static int partitionActors(GameSprite[] actors, int l, int r) {
    int i = MathUtil.randomInRange(l, r);
    int k = l;
    int pivot = 0;
    

    if (actors[i] != null) { pivot = actors[i].posY;
    }
    swapActors(actors, i, r);
    i = l;
    for (int j = l; j < r; j++) {
      if (actors[j] == null) continue;
      if (actors[j].posY <= pivot)
        swapActors(actors, i++, j);
    }
    swapActors(actors, i, r);
    
    return i;
  }
  
  /**
   * Randomized quicksort, ascending by posY, so actors lower on the screen are drawn later and
   * appear in front.
   */
  private static void quickSortActors(GameSprite[] actors, int l, int r) {
    if (r > l) {
      int mid = partitionActors(actors, l, r);
      quickSortActors(actors, l, mid - 1);
      quickSortActors(actors, mid + 1, r);
    }
  }
  
  private static void sortActors(GameSprite[] actors) {
    quickSortActors(actors, 0, actors.length - 1);
  }
  
  /**
   * Between attacks, a new attack starts once attackInterval has passed since lastActionTime, for
   * example 6000 ms. Phase 0 plays the train's frames to the end. Phase 1 holds from frame 1 for
   * attackDelay, 2500 ms by default. Phase 2 plays from frame 2 to the end, then resets the
   * animator and restarts the interval timer.
   */
  private void updateAttack() {
    if (attacking) {
      switch (attackPhase) {
      case 0: 
        if (trainAnimator.advanceOrEnd()) {
          trainAnimator.setFrame(1);
          attackPhase += 1;
          attackStartTime = Clock.now();
        }
        
        break;
      case 1: 
        trainAnimator.advance();
        if (Clock.now() - attackStartTime >= attackDelay) {
          trainAnimator.setFrame(2);
          attackPhase = 2;
        }
        
        break;
      case 2: 
        if (trainAnimator.advanceOrEnd()) {
          trainAnimator.resetFrame();
          attacking = false;
          lastActionTime = Clock.now();
        }
        break;
      default: 
        break;
      }
      return;
    }
    if (Clock.now() - lastActionTime > attackInterval) {
      lastActionTime = Clock.now();
      attacking = true;
      attackPhase = 0;
      trainAnimator.resetFrame();
    }
  }
  
  private void drawAttack(Graphics g) {
    if (attacking) {
      // Uses the same 4-pixel-per-scrollY lift as the go indicator. Phase 0 draws at x 176, the
      // right edge, and the later phases at x 0.
      int y = stage.viewH;
      
      y -= (stage.scrollY << 2);
      
      if (attackPhase == 0) {
        trainAnimator.draw(g, 176, y);
        return;
      }
      if (attackPhase == 1) {
        trainAnimator.draw(g, 0, y);
        return;
      }
      if (attackPhase == 2) {
        trainAnimator.draw(g, 0, y);
      }
    }
  }
  
  /**
   * A wave comes only in play while a boss is alive and 5000 ms have passed since lastSpawnTime
   * was set. Clearing lastSpawnTime limits each arming to one wave.
   */
  private void trySpawnEnemies() {
    if (subState != 1) return;
    if (!bossAlive) return;
    if (lastSpawnTime == 0L) return;
    if (Clock.now() - lastSpawnTime < 5000L) { return;
    }
    lastSpawnTime = 0L;
    
    int i = 0;int roll = 0;
    Actor enemy = null;
    

    int num = MathUtil.randomInRange(4, 7);
    

    for (i = 0; i < num; i++) {
      int type = 0;
      // On level 0, a roll below 70 gives a rogue and anything else a fat enemy. On other levels,
      // below 50 gives a rogue, 50 to 80 a fat enemy and above 80 the bitch sprites. For example,
      // roll 65 on level 1 gives type 1.
      if ((roll = MathUtil.randomBelow(100)) < (GameCanvas.frameCount == 0 ? 70 : 50)) {
        enemy = createEnemy((byte)-1, (byte)-1);
        type = 0;
      } else if ((GameCanvas.frameCount == 0) || (roll <= 80)) {
        type = 1;
        enemy = new Actor(this, fatSprites);
      } else {
        type = 2;
        enemy = new Actor(this, bitchSprites);
      }
      // Health is a random multiple of 100, and fullHeal applies it as the current health.
      enemy.maxLife = (MathUtil.randomInRange(1, 4) * 100);
      enemy.fullHeal();
      enemy.posX = MathUtil.randomInRange(stage.minScroll, stage.maxScroll);
      enemy.posY = MathUtil.randomInRange(stage.minWalkY, stage.maxWalkY);
      enemy.start((byte)type, (byte)0);
      enemy.engaged = true;
      addActor(enemy);
    }
  }
  
  /**
   * Builds a rogue using one of two sprite sets chosen by a 50% roll. A mode of -1 is replaced by
   * a random value from randomInRange(0, 3). A weaponType of -1 is replaced by a random kind from
   * randomInRange(0, 4), and any other value is clamped.
   */
  public final Actor createEnemy(byte mode, byte weaponType)
  {
    Actor enemy = null;
    if (MathUtil.rollPercent(50)) { enemy = new Actor(this, rogue1Sprites);
    } else {
      enemy = new Actor(this, rogue2Sprites);
    }
    if (mode == -1) {
      mode = (byte)MathUtil.randomInRange(0, 3);
    }
    enemy.start((byte)0, (byte)0);
    enemy.setMode(mode);
    
    if (weaponType == -1) {
      weaponType = (byte)MathUtil.randomInRange(0, 4);
    }
    else {
      // An explicit weapon type is clamped to 0 to 4 so that it stays inside the five-entry
      // enemyWeaponSprites array.
      if (weaponType > 4) weaponType = 4;
      if (weaponType < 0) { weaponType = 0;
      }
    }
    // The enemy holds a new Hazard built from the enemy-held sprites of its weapon kind.
    enemy.hold(new Hazard(this, enemyWeaponSprites[weaponType], weaponType));
    return enemy;
  }
  
  /**
   * Two black bands, curtainHeight tall, from the top and bottom edges.
   */
  private void drawCurtain(Graphics g) {
    GraphicsUtil.fillRectColor(g, 0, 0, 0, 176, curtainHeight);
    GraphicsUtil.fillRectColor(g, 0, 0, 208 - curtainHeight, 176, curtainHeight);
  }
  
  private void updateCurtain() { try {
      if (curtainOpening) {
        // Opening from 104 in steps of 10 takes 11 ticks (104, 94, …, 4, -6). Play then resumes
        // with ticks and the attack timer reset.
        curtainHeight -= 10;
        if (curtainHeight <= 0) {
          ticks = 0;
          lastActionTime = Clock.now();
          started = true;
          subState = 1;
        }
        return;
      }
      
      // Closing from 0 also takes 11 ticks, until the height reaches 110, which is at least 104.
      curtainHeight += 10;
      if (curtainHeight < 104) return;
      lastSpawnTime = 0L;
      
      // score moves to the next section. While it is below lives, the player's life and energy are
      // saved and "/dm<level><section>.mdb" is loaded; for example, level 0 section 1 loads
      // "/dm01.mdb". The curtain then reopens. Once score reaches lives, nothing is loaded and the
      // state returns to 1.
      GameCanvas.score += 1;
      if (GameCanvas.score < GameCanvas.lives) {
        savedHealth = player.life;
        savedEnergy = player.energy;
        InputStream inputStream = getClass().getResourceAsStream(new StringBuffer().append("/dm").append(GameCanvas.frameCount).append(GameCanvas.score).append(".mdb").toString());
        
        stage.load(new DataInputStream(inputStream));
        stage.setViewport(0, 0, 176, 208);
        stage.setBuffered(false);
        stage.jumpTo(player);
        GameCanvas.shopHintShown = false;
        GameCanvas.soundLoaded = false;
        bossAlive = false;
        curtainOpening = true;
        return;
      }subState = 1;
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  /**
   * index must be within the 20 slots of actors.
   */
  public final boolean isLiveEnemy(int index) {
    // Only fighters that are neither the player nor finished count.
    if (actors[index] == null) return false;
    if (actors[index].equals(player)) return false;
    if (actors[index].category == 1) return false;
    if (actors[index].category == 2) return false;
    if (actors[index].category == 3) return false;
    if (actors[index].isFinished()) return false;
    return true;
  }
}
