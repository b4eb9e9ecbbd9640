/*
 * Runs a top-level canvas whose constructor starts a thread that repaints at a fixed frame time,
 * switching between a menu screen (state 5) and gameplay (state 16) through a loading transition.
 * beginTransition stores the old and target states in statics and sets state 4. The loop's
 * updateTransition then destroys the old screen, creates the new one and counts progress, which
 * drawLoading shows until the target is reached. Before gameplay, a paged story text and a press-5
 * prompt end the transition instead. Paint and key events go to whichever screen the current state
 * selects, and hiding the canvas pauses it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas2 extends Canvas implements Runnable {
   Thread thread;
   Midlet midlet;
   /**
    * Current screen: 5 runs menuScreen, 16 runs logic, and 4 while a transition is in progress,
    * when neither receives input.
    */
   byte state;
   MenuScreen menuScreen;
   /**
    * Passed to the next MenuScreen when it is created, then set to 5; it starts at 1, so the first
    * menu receives 1.
    */
   byte previousState;
   GameCanvas logic;
   boolean shaking = false;
   int shakeFrame = 0;
   boolean paused = false;
   boolean hidden = false;
   int progress = 0;
   /**
    * Only set, to 50, inside drawLoading, so it stays 0 until the first loading frame is drawn.
    */
   int loadTarget;
   int pageCount;
   int pageOffset;
   int pageSize;
   int pageIndex;
   boolean startPrompt = false;
   int fpsCount;
   long frameStart;
   long fpsStart;
   /**
    * Static target and previous states of the running transition, written by beginTransition and
    * read by updateTransition, drawLoading and keyPressed.
    */
   static byte pendingState;
   static byte prevState;
   boolean transition = false;
   /**
    * Transition step: 0 tears down the previous screen, 1 builds the pending one, 2 waits for
    * progress to reach loadTarget.
    */
   int transitionPhase = 0;

   public GameCanvas2(Midlet midlet) {
      this.setFullScreenMode(true);
      this.midlet = midlet;
      this.previousState = 1;
      // The state is still 0 here, so the later destroyState(0) matches no case and only the menu
      // gets built.
      this.beginTransition((byte)5);
      this.thread = new Thread(this);
      this.thread.start();
   }

   public final void startShake() {
      this.shaking = true;
      this.shakeFrame = 0;
   }

   public final void paint(Graphics g) {
      Object placeholder = null;
      if (GameCanvas.checkFieldNine()) {
         return;
      }

      // All content is shifted down 6 pixels; the 6-pixel bands above y=0 and below screenHeight
      // are filled black at the end of the frame.
      g.translate(0, 6);
      if (this.shaking) {
         // screen shake offsets, one per frame
         int[][] imgModel = new int[][]{{-2, 0}, {0, -2}, {2, 0}, {0, 2}, {-1, 0}, {0, -1}, {1, 0}, {0, 1}};
         // Subtracting the current translation makes the table offset absolute from (0, 6) rather
         // than adding up across frames.
         g.translate(imgModel[this.shakeFrame][0] - g.getTranslateX(), 6 + imgModel[this.shakeFrame][1] - g.getTranslateY());
         ++this.shakeFrame;
         // The translation is restored and shaking cleared in the same frame that the index passes
         // the last entry.
         if (this.shakeFrame > imgModel.length - 1) {
            g.translate(-g.getTranslateX(), 6 - g.getTranslateY());
            this.shakeFrame = 0;
            this.shaking = false;
         }
      }

      // While paused, only a black screen with two captions is drawn, and MIDI is stopped on every
      // frame; 16777215 is white, and anchor 17 is HCENTER|TOP.
      if (this.paused) {
         g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
         g.setColor(0);
         g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
         g.setClip(0, -6, GameCore.screenWidth, GameCore.screenHeight + 12);
         g.setColor(0);
         g.fillRect(0, -6, GameCore.screenWidth, 6);
         g.fillRect(0, GameCore.screenHeight, GameCore.screenWidth, 6);
         g.setColor(16777215);
         g.drawString("\u6682\u505c", GameCore.screenWidth >> 1, GameCore.screenHeight >> 1, 17);
         if (GameCore.softKeysSwapped) {
            g.drawString("\u7ee7\u7eed", 20, GameCore.screenHeight - 30, 17);
         } else {
            g.drawString("\u7ee7\u7eed", GameCore.screenWidth - 20, GameCore.screenHeight - 30, 17);
         }

         GameCore.stopMidi();
      } else {
         if (this.transition) {
            this.drawLoading(g);
            if (GameCore.musicOn && GameCore.midiPlaying) {
               GameCore.stopMidi();
            }
         } else {
            switch(this.state) {
            case 5:
               this.menuScreen.paint(g);
               break;
            case 16:
               this.logic.paintScene(g);
            }
         }

         g.setClip(0, -6, GameCore.screenWidth, GameCore.screenHeight + 12);
         g.setColor(0);
         g.fillRect(0, -6, GameCore.screenWidth, 6);
         g.fillRect(0, GameCore.screenHeight, GameCore.screenWidth, 6);
      }
   }

   protected final void hideNotify() {
      // In gameplay, when logic.state is 50, hiding the canvas neither pauses nor stops the loop.
      if (this.state == 16 && this.logic.state == 50) {
         return;
      }

      // hidden stops the run loop from updating and repainting until showNotify clears it, and
      // paused then needs key -6 to resume.
      this.hidden = true;
      this.paused = true;
      GameCore.stopMidi();
   }

   protected final void showNotify() {
      this.hidden = false;
   }

   private void drawLoading(Graphics g) {
      g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
      g.setColor(0);
      g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
      // progress is displayed doubled against a target of 50, so progress 25 reads "50%" and 50
      // reads "100%".
      this.loadTarget = 50;
      if (!this.startPrompt) {
         g.setColor(16777215);
         g.drawString("读取中... " + this.progress * 2 + "%", 10, GameCore.screenHeight - 50, 0);
      } else {
         g.setColor(16777215);
         g.drawString("按5键进入游戏", GameCore.screenWidth >> 1, GameCore.screenHeight - 50, 17);
      }

      // Only a menu target finishes here; a gameplay target shows the press-5 prompt instead and
      // waits for keyPressed to finish.
      if (this.progress >= this.loadTarget && this.transitionPhase == 2) {
         if (pendingState == 16) {
            this.startPrompt = true;
         } else {
            this.transition = false;
            this.state = pendingState;
            this.progress = 0;
            this.transitionPhase = 0;
         }
      }

      String story = "";
      if (pendingState == 16) {
         switch(GameCore.mission) {
         case 0:
         case 1:
         case 2:
         case 3:
            GameCore.drawOutlinedString(g, "关卡：1", GameCore.screenWidth >> 1, 10, 16777215, 1940477, 17);
            GameCore.drawOutlinedString(g, "机械工厂", GameCore.screenWidth >> 1, 35, 16777215, 1940477, 17);
            story = "　　存有“挖掘机”制造零件的“机械工厂”被地下天堂的人非法入侵，遗迹保护组织的首领“拉斐尔”派出他最得意的属下“麦克”前去调查。";
            break;
         case 4:
         case 5:
         case 6:
            GameCore.drawOutlinedString(g, "关卡：2", GameCore.screenWidth >> 1, 10, 16777215, 1940477, 17);
            GameCore.drawOutlinedString(g, "法老金字塔", GameCore.screenWidth >> 1, 35, 16777215, 1940477, 17);
            story = "　　麦克在机械工厂打败了“地下天堂”骨干之一的“贝塔”，并且在他的挖掘机器上看到了父亲乔丹留下的特殊记号，由此断定父亲的失踪肯定与他们有关，这时拉斐尔告诉麦克地下天堂的另一个骨干人物“达芬奇”出现在了法老金字塔中，于是麦克立刻前往法老金子塔。";
            break;
         case 7:
         case 8:
         case 9:
            GameCore.drawOutlinedString(g, "关卡：3", GameCore.screenWidth >> 1, 10, 16777215, 1940477, 17);
            GameCore.drawOutlinedString(g, "秦始皇陵", GameCore.screenWidth >> 1, 35, 16777215, 1940477, 17);
            story = "　　由于“达芬奇”在最后一刻逃跑了，麦克并没有得到父亲的下落，但是它可以确认父亲在地下天堂手中，只能是继续寻找父亲的下落以及地下天堂的老巢的位置。拉斐尔再次出手相助，告诉麦克地下天堂的“米勒”正在中国的“地下秦陵”做非法挖掘，麦克再次行动！";
            break;
         case 10:
         case 11:
         case 12:
            GameCore.drawOutlinedString(g, "关卡：4", GameCore.screenWidth >> 1, 10, 16777215, 1940477, 17);
            GameCore.drawOutlinedString(g, "玛雅遗迹", GameCore.screenWidth >> 1, 35, 16777215, 1940477, 17);
            story = "　　前搭档“米勒”告诉麦克他的父亲被强迫为地下天堂组织设计挖掘机器人，现在已经到了实际试验阶段，地下天堂的头目“查克”现在正在“玛雅遗迹”进行现场试验，乔丹肯定也在场，试验若是成功，乔丹就没有利用价值了，处境会很危险。于是麦克迅速前往“玛雅遗迹”。";
            break;
         case 13:
            GameCore.drawOutlinedString(g, "挑战模式", GameCore.screenWidth >> 1, 35, 16777215, 1940477, 17);
            story = "　　这里除了战斗还是战斗，让我们在战斗中结束挖掘之旅吧！";
         }

         // The clip is 75 pixels tall with 25-pixel lines, so three lines show, and the text is
         // moved up 25 pixels per line of pageOffset.
         g.setClip(10, 60, GameCore.screenWidth - 20, 75);
         this.pageCount = GameCore.drawWrappedText(g, story, GameCore.screenWidth - 20, 10, 60 - this.pageOffset * 25, 25, 16777215, 0, false);
         this.pageSize = 3;
         // Page total is the returned line count divided by 3, rounded up: 7 lines give 2 + 1 = 3
         // pages, and the indicator is skipped when there is exactly one.
         int h = this.pageCount / this.pageSize + (this.pageCount % this.pageSize != 0 ? 1 : 0);
         if (h != 1) {
            g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            g.drawString((this.pageIndex + 1) + " / " + h, GameCore.screenWidth >> 1, GameCore.screenHeight - 25, 17);
         }
      }

   }

   public final void run() {
      this.fpsStart = GameCanvas.currentTime();

      while(true) {
         if (!this.hidden) {
            this.frameStart = GameCanvas.currentTime();
            if (this.transition) {
               this.updateTransition();
            }

            this.repaint();
            if (Runtime.getRuntime().freeMemory() < 10000L) {
               System.gc();
            }

            try {
               // frameStart is reused to hold the time this frame took, and the thread sleeps for
               // whatever is left of GameCore.frameTime.
               this.frameStart = GameCanvas.currentTime() - this.frameStart;
               if (this.frameStart < GameCore.frameTime) {
                  Thread.sleep(GameCore.frameTime - this.frameStart);
               } else {
                  Thread.yield();
               }
            } catch (InterruptedException ex) {
               ex.printStackTrace();
            }

            // fpsCount counts frames since the last one-second mark and is reset to 0 at each
            // mark.
            if (GameCanvas.currentTime() - this.fpsStart >= 1000L) {
               this.fpsCount = 0;
               this.fpsStart = GameCanvas.currentTime();
            } else {
               ++this.fpsCount;
            }
         } else {
            Thread.yield();
         }
      }
   }

   protected final void keyPressed(int keyCode) {
      Object placeholder = null;
      if (GameCanvas.checkFieldNine()) {
         return;
      }

      // After mapping, digit keys arrive as their character codes (50 for 2) and arrow keys as
      // Canvas game actions (1 for UP).
      keyCode = this.toGameAction(keyCode);
      if (this.paused) {
         if (keyCode == -6) {
            this.paused = false;
         }

      } else {
         // While loading gameplay, 2 or UP pages back, 8 or DOWN pages forward when more lines
         // remain, and 5 or FIRE enters the game only once the prompt is showing.
         if (this.transition && pendingState == 16) {
            if (keyCode != 50 && keyCode != 1) {
               if (keyCode != 56 && keyCode != 6) {
                  if ((keyCode == 53 || keyCode == 8) && this.startPrompt) {
                     this.startPrompt = false;
                     this.transition = false;
                     // Once the state becomes 16, the same key also falls through to
                     // logic.handleKey below.
                     this.state = pendingState;
                     this.progress = 0;
                     this.transitionPhase = 0;
                     this.pageCount = 0;
                     this.pageOffset = 0;
                     this.pageSize = 0;
                     this.pageIndex = 0;
                  }
               } else {
                  if (this.pageOffset + this.pageSize < this.pageCount) {
                     this.pageOffset += this.pageSize;
                     ++this.pageIndex;
                  }

                  this.repaint();
               }
            } else {
               // Both values are clamped at 0 separately, so paging back on the first page leaves
               // them unchanged.
               this.pageOffset -= this.pageSize;
               if (this.pageOffset < 0) {
                  this.pageOffset = 0;
               }

               --this.pageIndex;
               if (this.pageIndex < 0) {
                  this.pageIndex = 0;
               }

               this.repaint();
            }
         }

         if (this.state == 5) {
            this.menuScreen.handleKey(keyCode);
         } else if (this.state == 16) {
            this.logic.handleKey(keyCode);
         }

      }
   }

   protected final void keyReleased(int keyCode) {
      keyCode = this.toGameAction(keyCode);
      if (this.state == 5) {
         ;
      } else if (this.state == 16) {
         this.logic.handleKeyRelease(keyCode);
      }
   }

   public final void beginTransition(byte newState) {
      // The current state is kept as prevState so updateTransition can destroy that screen later;
      // setting state 4 stops key dispatch to either screen.
      prevState = this.state;
      pendingState = newState;
      this.state = 4;
      this.transition = true;
      this.progress = 0;
   }

   public final void createState(byte state) {
      switch(state) {
      case 5:
         if (this.menuScreen != null) {
            this.menuScreen = null;
         }

         // The new menu receives the previous value of previousState before it is overwritten with
         // 5.
         this.menuScreen = new MenuScreen(this, this.previousState);
         this.previousState = 5;
         break;
      case 16:
         if (this.logic != null) {
            this.logic = null;
         }

         this.logic = new GameCanvas(this);
      }

   }

   public final void destroyState(byte state) {
      switch(state) {
      case 5:
         this.menuScreen.dispose();
         this.menuScreen = null;
         break;
      case 16:
         this.logic.releaseResources();
         this.logic = null;
      }

   }

   public final void advanceProgress() {
      Object placeholder = null;
      if (GameCanvas.checkFieldZero()) {
         return;
      }

      // Advances at most to five below loadTarget, for example up to 45 of 50, so the final steps
      // come from updateTransition.
      if (this.loadTarget - this.progress > 5) {
         ++this.progress;
         this.repaint();
      }

   }

   private void updateTransition() {
      if (this.transitionPhase == 0) {
         // The old screen is released and garbage collected before the new one is built, one phase
         // per frame, so both are never held together.
         this.destroyState(prevState);
         System.gc();
         this.transitionPhase = 1;
      } else if (this.transitionPhase == 1) {
         this.createState(pendingState);
         this.transitionPhase = 2;
      }

      ++this.progress;
   }

   public final void pointerPressed(int x, int y){
      System.out.println(" x = "+x+ "  y = " + y);
   }
   public final int toGameAction(int key) {
      Object placeholder = null;
      if (GameCanvas.checkFieldNine()) {
         return 0;
      } else {
         // Digit, # and * character codes and the key codes -6 and -7 pass through unchanged; any
         // other key is replaced by its Canvas game action.
         return key != 48 && key != 49 && key != 50 && key != 51 && key != 52 && key != 53 && key != 54 && key != 55 && key != 56 && key != 57 && key != 35 && key != 42 && key != -6 && key != -7 ? getGameAction(key) : key;
      }
   }
}
