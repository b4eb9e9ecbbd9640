/*
 * Drives the game's front-end screens, from the logo and sound prompt through the title, main
 * menu, help, about, story, save prompts and the ending. The owning canvas calls paint once per
 * frame and handleKey for each key press; both switch on screenState, so paint draws whichever
 * screen handleKey last selected. The help, about, story and ending screens share the static
 * scroll fields textHeight, scrollY, scrollStep and currentPage. Each draw method refreshes
 * textHeight and scrollStep, and handleKey then pages with them. Saved progress is read from
 * GameCore.saveData, which the constructor loads. Starting or continuing play goes through
 * owner.beginTransition.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.action.ResourceLoader;

public final class  MenuScreen {

    GameCanvas2 owner;               // 画布参考，用于切换状态等操作
    /**
     * Only the values 0, 1, 2, 5, 9, 10, 13, 14, 17, 18, 50 and 80 are drawn or handled. Any other
     * value leaves paint drawing nothing and handleKey ignoring keys.
     */
    byte screenState;                // 当前菜单界面状态 (例如 0-开启音乐询问, 1-Logo, 2-标题, 5-主菜单 等)

    // 游戏帮助文本
    static String HELP_TEXT = "按键设置\n"
            + "向左行走 方向键左或者数字键4\n"
            + "向右行走 方向键右或者数字键6\n"
            + "向上锁定 方向键上或者数字键2\n"
            + "向下锁定（蹲下） 方向键下或者数字键8\n"
            + "正旋转攻击 数字键7\n"
            + "反旋转攻击 数字键9\n"
            + "左上方跳跃 数字键1\n"
            + "右上方跳跃 数字键3\n"
            + "原地跳跃   开火键或者数字键5\n"
            + "打开提示   数字键0\n"
            + "\n游戏规则\n"
            + "1、主角每关初始拥有10格血，被攻击、触碰敌人或者危险区域都会每次减少一格血。\n"
            + "2、血槽下方的能源瓶中储存10格血，当血槽用尽的时候就会自动补充，过关后依旧保留。\n"
            + "3、关卡中的钻石每收集50颗在过关后会奖励一个能源瓶，为下一关做准备。\n"
            + "4、“旋转滑行”：游戏中按下再按跳就可以使用此技能，他可以通过很多狭窄的区域。\n"
            + "5、“反弹跳”：钻反弹球的时候再按反方向钻就能使用反弹跳，能够跳跃到更高的地方。\n"
            + "6、游戏中主角有3级钻头，对应不同的箱子或者敌人，1级钻不动就尝试着使用2、3级吧。\n"
            + "7、通关后会在继续旅程中开启隐藏关卡“地下天堂”。\n"
            + "\n故事背景\n"
            + "　　20XX年，由于科技的进步，地球上出现了一批以寻找地底宝藏为生的人，他们被称之为挖掘者。世界上出现了古代遗迹保护组织和地下天堂两个处于完全对立的状态的组织，地下天堂为了获得更多的财富，秘密的绑架了主角麦克的父亲乔丹并且强迫他为他们研制最高级的挖掘机器人。麦克加入了遗迹保护组织，并且在父亲的好友拉斐尔的帮助下，踏上了寻找父亲的旅程。";
    // 文本行数、滚动位置、每页行数和当前页码
    static int textHeight;
    /**
     * Counted in text lines, not pixels. The draw methods shift text up by scrollY * 25. The
     * static field is shared by the help, about, story and ending screens, so each exit path
     * resets it to 0.
     */
    static int scrollY;
    /**
     * Overwritten on every paint of a paged screen (2 for the ending, 5 for help and about, 7 for
     * the story). handleKey therefore pages by the value from the most recent frame. It stays 0
     * until such a screen has been painted once.
     */
    static int scrollStep;
    /**
     * One-based page label. It is moved together with scrollY by scrollStep, so it equals scrollY
     * / scrollStep + 1 while paging goes in whole steps.
     */
    static int currentPage = 1;

    String storyText;               // 开场故事文本

    int tick;                       // 用于闪烁或动画的帧计数器
    Image[] images;                 // 菜单所需的所有图片资源

    int subState;                   // 子状态机变量（控制Logo动画等）
    /**
     * Shared by two animations: drawLogo uses it as a frame timer per logo stage, and drawMainMenu
     * uses it as the number of bar images drawn (0 to 6).
     */
    int frame = 1;                  // 动画帧计数
    int selected;                   // 菜单当前选中项索引
    /**
     * Kept within 0..3 by handleKey, while selected runs 0..5. It is the number of 36-pixel rows
     * the menu list is scrolled up.
     */
    int rowIndex;                   // 菜单项位置索引（用于滚动）
    boolean movingUp;               // 菜单上下移动标志
    boolean movingDown;
    int offsetY;                    // 菜单项上下偏移的动画偏移量
    int animTick;                   // 动画计时器
    /**
     * Upper bound for progress on the empty-save screen. It is read once from integer record 1 in
     * the constructor.
     */
    byte maxProgress;               // 关卡进度选择的最大值和当前值
    byte progress;
    
    String currentMusic;            // 当前播放的背景音乐

    /**
     * Static and advanced on every call to drawScrollingBackground. All screens using that
     * background share one motion phase, which cycles 0..32.
     */
    static int bgOffset;            // 背景滚动偏移量

    /**
     * The save must be loaded before the GameCore fields below are set, because energyTanks copies
     * saveData[3] from whichever data ends up in GameCore.saveData.
     */
    public MenuScreen(GameCanvas2 owner, byte initialState) {

        new Random();

        storyText = "　　20XX年，由于科技的进步，地球上出现了一批以寻找地底宝藏为生的人，他们被称之为挖掘者。世界上出现了古代遗迹保护组织和地下天堂两个处于完全对立的状态的组织，地下天堂为了获得更多的财富，秘密的绑架了主角麦克的父亲乔丹并且强迫他为他们研制最高级的挖掘机器人。麦克加入了遗迹保护组织，并且在父亲的好友拉斐尔的帮助下，踏上了寻找父亲的旅程。";

        int[] unlockTable = {0, 1, 13, 2, 4, 7};
        
        // 读取或创建存档
        byte[] saveBytes;
        // A null result means no stored save. The current in-memory saveData is then written out
        // so that a save exists from now on. Otherwise the loaded bytes replace it.
        if ((saveBytes = GameCore.loadGame()) == null) {
            GameCore.saveGame(GameCore.saveData);
        } else {
            GameCore.saveData = saveBytes;
            // 调试用日志输出各存档项
            System.out.println("购买关卡：" + GameCore.saveData[0]);
            System.out.println("存档功能：" + GameCore.saveData[1]);
            System.out.println("全屏炸弹：" + GameCore.saveData[2]);
            System.out.println("购买血槽：" + GameCore.saveData[3]);
            System.out.println("存档关卡：" + GameCore.saveData[4]);
            System.out.println("存档小关：" + GameCore.saveData[5]);
            System.out.println("钻头等级：" + GameCore.saveData[6]);
        }

        this.owner = owner;
        this.screenState = initialState;
        // Every menu session starts with full health (10), drill level 0, score and mission 0, and
        // no pause. Continue later overwrites mission and drillLevel from the save.
        GameCore.drillLevel = 0;
        GameCore.hp = 10;
        GameCore.energyTanks = GameCore.saveData[3];
        GameCore.score = GameCore.mission = 0;
        GameCore.paused = false;
        
        // 初始化关卡进度记录
        if (GameCore.readIntRecord(1) == -1) {
            GameCore.appendIntRecord((byte) 0);
            GameCore.appendIntRecord((byte) 0);
        }
        maxProgress = (byte) GameCore.readIntRecord(1);
        System.out.println("tempMission = " + maxProgress);

        // 加载资源
        ResourceLoader.loadResources("123.MID");
        // Only the indices assigned below are filled; the rest stay null. Each draw method must
        // touch only the filled slots (0, 1, 2, 9, 17, 18, 19, 22 to 26).
        images = new Image[27];
        images[0] = ResourceLoader.createImage("menu.png");
        images[1] = ResourceLoader.createImage("menu1.png");
        images[2] = GameCore.loadImage("/125.png");
        images[9] = ResourceLoader.createImage("over.png");
        images[17] = ResourceLoader.createImage("m17.png");
        images[18] = ResourceLoader.createImage("logo1.png");
        images[19] = ResourceLoader.createImage("logo2.png");
        images[22] = ResourceLoader.createImage("tiao.png");
        images[23] = ResourceLoader.createImage("t1.png");
        images[24] = ResourceLoader.createImage("t2.png");
        images[25] = ResourceLoader.createImage("mj1.png");
        images[26] = ResourceLoader.createImage("mj2.png");
        ResourceLoader.releaseResources();
    }

    /**
     * Drops the references to the canvas and images. Any paint or handleKey call after this would
     * dereference null.
     */
    public final void dispose() {
        owner = null;
        images = null;
    }

    /**
     * Per-frame entry point. It resets the clip, picks the music, draws the current screen, then
     * counts the frame. The order matters: the gameOver check runs first so the ending screen and
     * its track take over on the very frame the flag is set.
     */
    public final void paint(Graphics g) {
            // 重置裁剪区域
            g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            
            // 通关后切换到结局界面
            if (GameCore.gameOver) {
                // Re-applied on every frame while GameCore.gameOver is true. Only the ending
                // screen's keys clear the flag, so no other state can stay active until then.
                screenState = 17;
            }
            // 音乐切换逻辑
            if (screenState == 17) {
                // The field is only ever assigned these two literals, so the reference test is
                // true only when the track actually changes. stopMidi thus runs once per switch,
                // not on every frame.
                if (currentMusic != "/all.mid") {
                    GameCore.stopMidi();
                    currentMusic = "/all.mid";
                }
            } else {
                if (currentMusic != "/index.mid") {
                    GameCore.stopMidi();
                    currentMusic = "/index.mid";
                }
            }
            // 根据当前screenState绘制不同界面
            switch (screenState) {
            case 0: // 开启音乐询问
                drawSoundChoice(g);
                break;
            case 1: // Logo动画
                drawLogo(g);
                break;
            case 2: // 标题界面
                drawTitle(g);
                break;
            case 5: // 主菜单
                drawMainMenu(g);
                break;
            case 9: // 帮助界面
                drawHelp(g, images[17], null, null);
                break;
            case 10: // 关于界面
                drawAbout(g);
                break;
            case 13: // 开场故事
                drawStory(g);
                break;
            case 14: // 空存档提示
                drawEmptyArchive(g);
                break;
            case 17: // 游戏结局
                drawEnding(g);
                break;
            case 18: // 新游戏确认
                drawSaveConfirm(g);
                break;
            case 50: // 存档确认
                drawConfirmScreen(g);
                break;
            case 80: // 更多游戏窗口
                drawMoreGames(g);
                break;
            }
            
            // 播放音乐
            if (screenState != 0 && screenState != 1) {
                GameCore.playMidi(currentMusic, (byte) -1);
            }
            // The frame counter used for blink and animation timing (tick % 5) on the title and
            // main-menu screens.
            tick++;
    }

    // 绘制新存档提示
    public final void drawSaveConfirm(Graphics g) {
        // Drawn while screenState is 18, the prompt shown when New Game is chosen with an existing
        // save. Key -6 proceeds to the story, and key -7 returns to the menu.
        drawScrollingBackground(g, images[17]);
        GameCore.drawWrappedText(g, "开始新的游戏会覆盖之前的存档", GameCore.screenWidth - 20,
                10, 10, 25, 0, 0, false);
        // When softKeysSwapped is set, the two labels trade screen corners, 25 pixels in from the
        // left or right edge. The same pattern is used on every screen with soft-key labels.
        if (GameCore.softKeysSwapped) {
            GameCore.drawOutlinedString(g, "返回", GameCore.screenWidth - 25, GameCore.screenHeight - 25,
                    0xffffff, 0, Graphics.HCENTER | Graphics.TOP);
            GameCore.drawOutlinedString(g, "确认", 25, GameCore.screenHeight - 25,
                    0xffffff, 0, Graphics.HCENTER | Graphics.TOP);
        } else {
            GameCore.drawOutlinedString(g, "返回", 25, GameCore.screenHeight - 25,
                    0xffffff, 0, Graphics.HCENTER | Graphics.TOP);
            GameCore.drawOutlinedString(g, "确认", GameCore.screenWidth - 25, GameCore.screenHeight - 25,
                    0xffffff, 0, Graphics.HCENTER | Graphics.TOP);
        }
    }

    // 绘制存档确认界面
    public final void drawConfirmScreen(Graphics g) {
        // Screen 50 shows only the two soft-key labels over the background. Its confirm key writes
        // saveData[1] = 1 to the save before continuing (see handleKey).
        drawScrollingBackground(g, images[17]);

        if (GameCore.softKeysSwapped) {
            GameCore.drawOutlinedString(g, "返回", GameCore.screenWidth - 25,
                    GameCore.screenHeight - 25, 0xffffff, 0x000000, Graphics.HCENTER
                            | Graphics.TOP);
            GameCore.drawOutlinedString(g, "确定", 25,
                    GameCore.screenHeight - 25, 0xffffff, 0x000000, Graphics.HCENTER
                            | Graphics.TOP);
        } else {
            GameCore.drawOutlinedString(g, "返回", 25,
                    GameCore.screenHeight - 25, 0xffffff, 0x000000, Graphics.HCENTER
                            | Graphics.TOP);
            GameCore.drawOutlinedString(g, "确定",
                    GameCore.screenWidth - 25, GameCore.screenHeight - 25,
                    0xffffff, 0x000000, Graphics.HCENTER | Graphics.TOP);
        }
    }

    // 绘制“更多游戏”对话框
    // 显示推广信息，可选查看
    public final void drawMoreGames(Graphics g) {
        
        // A solid black fill replaces the tiled background on this screen. The anchor value 17 is
        // HCENTER | TOP, so both lines are centred.
        g.setColor(0x000000);
        g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
        g.setColor(0xffffff);
        g.drawString("更多游戏尽在", (GameCore.screenWidth >> 1), 10, 17);
        g.drawString("晨星乐园", (GameCore.screenWidth >> 1), 35, 17);

        if (GameCore.softKeysSwapped) {
            GameCore.drawOutlinedString(g, "返回", GameCore.screenWidth - 25,
                    GameCore.screenHeight - 25, 0xffffff, 0x000000, Graphics.HCENTER
                            | Graphics.TOP);
            GameCore.drawOutlinedString(g, "查看", 25, GameCore.screenHeight - 25,
                    0xffffff, 0x000000, Graphics.HCENTER | Graphics.TOP);
        } else {
            GameCore.drawOutlinedString(g, "返回", 25,
                    GameCore.screenHeight - 25, 0xffffff, 0x000000, Graphics.HCENTER
                            | Graphics.TOP);
            GameCore.drawOutlinedString(g, "查看",
                    GameCore.screenWidth - 25, GameCore.screenHeight - 25,
                    0xffffff, 0x000000, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * Shown when the game is finished. The ending text scrolls inside a two-line window under the
     * heading image. Confirm enters mission 13 and back returns to the menu (see handleKey).
     */
    public final void drawEnding(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
        g.drawImage(images[9], GameCore.screenWidth >> 1, 10, Graphics.HCENTER
                | Graphics.TOP);

        // 游戏结局文本
        String fullText = " 麦克终于救出了他的父亲乔丹，并且也毁灭了查克的阴谋，同时也毁掉了地下天堂，一切都恢复了平静。";

        int margin = 10;
        int lineHeight = 25;
        int width = GameCore.screenWidth - 2 * margin;
        // The text window starts 15 pixels below the heading image, which is drawn at y = 10.
        int height = 15 + images[9].getHeight();
        // The clip is 50 pixels tall, exactly two 25-pixel lines, which matches scrollStep = 2.
        // Lines scrolled above or below the window are cut off.
        g.setClip(margin, height, width, 50);

        // The returned line count feeds the page maths below and the bounds checks in handleKey.
        // Subtracting scrollY * 25 from the y position scrolls the text through the fixed clip.
        textHeight = GameCore.drawWrappedText(g, fullText, GameCore.screenWidth - 20, 10, 15
                + images[9].getHeight() - (scrollY * lineHeight), 25, 0xffffff,
                0x000000, false);
        scrollStep = 2; // 每页显示2行

        // Ceiling division. For example, 5 lines at 2 per page gives 5 / 2 = 2, plus 1 for the
        // remainder 1, so 3 pages.
        int totalPages = textHeight / scrollStep;
        if (textHeight % scrollStep != 0) {
            totalPages++; // 如果有余数，加1页
        }
        g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);

        // The page counter is shown only when the text does not fit on one page.
        if (totalPages != 1) {
            g.drawString(currentPage + " / " + totalPages,
                    (GameCore.screenWidth >> 1), GameCore.screenHeight - 25, 17);
        }
        GameCore.drawOutlinedString(g, "隐藏关卡开启", (GameCore.screenWidth >> 1),
                GameCore.screenHeight - 75, 0xffffff, 0x000000, Graphics.HCENTER
                        | Graphics.TOP);
        GameCore.drawOutlinedString(g, "按确认键进入隐藏关卡", (GameCore.screenWidth >> 1),
                GameCore.screenHeight - 50, 0xffffff, 0x000000, Graphics.HCENTER
                        | Graphics.TOP);

        if (GameCore.softKeysSwapped) {
            GameCore.drawOutlinedString(g, "返回", GameCore.screenWidth - 25,
                    GameCore.screenHeight - 25, 0xffffff, 0x000000, Graphics.HCENTER
                            | Graphics.TOP);
            GameCore.drawOutlinedString(g, "确定", 25, GameCore.screenHeight - 25,
                    0xffffff, 0x000000, Graphics.HCENTER | Graphics.TOP);
        } else {
            GameCore.drawOutlinedString(g, "返回", 25, GameCore.screenHeight - 25,
                    0xffffff, 0x000000, Graphics.HCENTER | Graphics.TOP);
            GameCore.drawOutlinedString(g, "确定", GameCore.screenWidth - 25,
                    GameCore.screenHeight - 25, 0xffffff, 0x000000, Graphics.HCENTER
                            | Graphics.TOP);
        }
    }

    /**
     * Screen 14, reached when Continue finds no save. Up and down change progress while this
     * screen is open, and both soft keys return to the menu.
     */
    public final void drawEmptyArchive(Graphics g) {
        drawScrollingBackground(g, images[17]);
        if (GameCore.softKeysSwapped) {
            GameCore.drawOutlinedString(g, "返回", GameCore.screenWidth - 25,
                    GameCore.screenHeight - 25, 0xffffff, 0x000000, Graphics.HCENTER
                            | Graphics.TOP);
            GameCore.drawOutlinedString(g, "确定", 25, GameCore.screenHeight - 25,
                    0xffffff, 0x000000, Graphics.HCENTER | Graphics.TOP);
        } else {
            GameCore.drawOutlinedString(g, "返回", 25, GameCore.screenHeight - 25,
                    0xffffff, 0x000000, Graphics.HCENTER | Graphics.TOP);
            GameCore.drawOutlinedString(g, "确定", GameCore.screenWidth - 25,
                    GameCore.screenHeight - 25, 0xffffff, 0x000000, Graphics.HCENTER
                            | Graphics.TOP);
        }

        // The clip is reset before drawing the centred notice, which sits at half screen height
        // with a red outline.
        g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
        GameCore.drawOutlinedString(g, "暂无存档", (GameCore.screenWidth >> 1),
                (GameCore.screenHeight >> 1), 0xffffff, 0xff0000, Graphics.HCENTER
                        | Graphics.TOP);
    }

    /**
     * Screen 13, the story shown before a new game. Each confirm press pages forward by 7 lines;
     * after the last page, or on skip, the game transition starts.
     */
    public final void drawStory(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);

        if (GameCore.softKeysSwapped) {
            GameCore.drawOutlinedString(g, "确定", 25, GameCore.screenHeight - 30,
                    0xffffff, 0x000000, Graphics.HCENTER | Graphics.TOP);
            GameCore.drawOutlinedString(g, "跳过", GameCore.screenWidth - 25,
                    GameCore.screenHeight - 30, 0xffffff, 0x000000, Graphics.HCENTER
                            | Graphics.TOP);
        } else {
            GameCore.drawOutlinedString(g, "确定", GameCore.screenWidth - 25,
                    GameCore.screenHeight - 30, 0xffffff, 0x000000, Graphics.HCENTER
                            | Graphics.TOP);
            GameCore.drawOutlinedString(g, "跳过", 25, GameCore.screenHeight - 30,
                    0xffffff, 0x000000, Graphics.HCENTER | Graphics.TOP);
        }

        int margin = 10;
        int lineHeight = 25;
        int width = GameCore.screenWidth - 2 * margin;
        // Seven 25-pixel lines (175 pixels) are visible, starting 10 pixels from the top, matching
        // scrollStep = 7 below.
        int height = 7 * lineHeight;
        g.setClip(margin, margin, width, height);

        // The story string is wrapped to the screen width minus 20. The returned line count
        // decides whether confirm pages on or starts the game.
        textHeight = GameCore.drawWrappedText(g, storyText, GameCore.screenWidth - 20, 10, margin
                - (scrollY * lineHeight), 25, 0xffffff, 0x000000, false);
        scrollStep = 7; // 每页显示7行

        // For example, 9 wrapped lines at 7 per page gives 1 with remainder 2, so 2 pages. From
        // scrollY 0 one press moves to 7, and the next press starts the game because 14 is not
        // below 9.
        int totalPages = textHeight / scrollStep;
        if (textHeight % scrollStep != 0) {
            totalPages++; // 如果有余数，加1页
        }
        g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
        // Unlike the ending and help screens, the story always shows the page counter, even for a
        // single page.
        g.drawString(currentPage + " / " + totalPages,
                (GameCore.screenWidth >> 1), GameCore.screenHeight - 30, 17);

    }

    /**
     * Screen 10. It scrolls a fixed credits text with up and down but keeps no page counter;
     * handleKey changes only scrollY for this screen.
     */
    public final void drawAbout(Graphics g) {
        drawScrollingBackground(g, images[17]);
        // 绘制标题“关于”
        GameCore.drawOutlinedString(g, "关于", (GameCore.screenWidth >> 1), 10,
                0xffffff, 0x000000, Graphics.HCENTER | Graphics.TOP);
        if (GameCore.softKeysSwapped) {
            g.setColor(0xffffff); // 颜色
            GameCore.drawOutlinedString(g, "返回", GameCore.screenWidth - 25,
                    GameCore.screenHeight - 25, 0xffffff, 0x000000, Graphics.HCENTER
                            | Graphics.TOP);
        } else {
            g.setColor(0xffffff); // 颜色
            GameCore.drawOutlinedString(g, "返回", 25, GameCore.screenHeight - 25,
                    0xffffff, 0x000000, Graphics.HCENTER | Graphics.TOP);
        }

        g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);

        String fullText = "代理发行：\n星河发行社\n内容提供：\n晨光工作室\n客服电话： 000-00000000";
        
        int margin = 10;
        int lineHeight = 25;
        int width = GameCore.screenWidth - 2 * margin;
        // A 125-pixel window (five lines) starting at y = 50, below the title. It matches
        // scrollStep = 5.
        int height = 5 * lineHeight;
        g.setClip(margin, 50, width, height);

        textHeight = GameCore.drawWrappedText(g, fullText, GameCore.screenWidth - 20, 10, 50
                - (scrollY * lineHeight), 25, 0xffffff, 0x000000, true);
        // Only scrollStep and textHeight are refreshed here; currentPage is never shown or changed
        // on this screen.
        scrollStep = 5; // 每页显示5行
    }

    /**
     * 滚动背景绘制函数。
     * 在屏幕上绘制滚动的背景图，创造动态效果。
     */
    public final static void drawScrollingBackground(Graphics g, Image img) {
        // Tiles the image on a 17-pixel grid, with enough columns and rows (screen size divided by
        // image size, plus 3) to cover the screen after the start shift of -32 pixels. For
        // example, a 240-pixel-wide screen and a 16-pixel image give 15 + 3 = 18 columns.
        for (int i = 0; i < GameCore.screenWidth / img.getWidth() + 3; i++) {
            for (int j = 0; j < GameCore.screenHeight / img.getHeight() + 3; j++) {
                g.drawImage(img, -32 + i * 17 + bgOffset, -32 + j * 17
                        + bgOffset, 0);
            }
        }

        // Moves the whole grid one pixel down and right per call, wrapping from 33 back to 0. The
        // animation speed therefore follows how often the screen is painted.
        bgOffset++;
        if (bgOffset > 32) {
            bgOffset = 0;
        }
    }

    /**
     * Static so it can draw the help screen from any caller with its own background tile. It
     * shares the static scroll state with the other paged screens. The two extra image parameters
     * are not read.
     */
    public final static void drawHelp(Graphics g, Image img, Image extraImage1, Image extraImage2) {

        drawScrollingBackground(g, img);

        // 绘制标题“帮助”
        GameCore.drawOutlinedString(g, "帮助", (GameCore.screenWidth >> 1), 10,
                0xffffff, 0x000000, Graphics.HCENTER | Graphics.TOP);

        if (GameCore.softKeysSwapped) {
            g.setColor(0xffffff); // 颜色
            GameCore.drawOutlinedString(g, "返回", GameCore.screenWidth - 25,
                    GameCore.screenHeight - 25, 0xffffff, 0x000000, Graphics.HCENTER
                            | Graphics.TOP);
        } else {
            g.setColor(0xffffff); // 颜色
            GameCore.drawOutlinedString(g, "返回", 25, GameCore.screenHeight - 25,
                    0xffffff, 0x000000, Graphics.HCENTER | Graphics.TOP);
        }

        int margin = 10;
        int lineHeight = 25;
        int width = GameCore.screenWidth - 2 * margin;
        // Five visible lines starting at y = 50; the clip hides the lines above and below the
        // current page.
        int height = 5 * lineHeight;
        g.setClip(margin, 50, width, height);

        // The final argument is true here, as on the about screen, but false for the story and
        // ending. Its effect is decided inside drawWrappedText.
        textHeight = GameCore.drawWrappedText(g, HELP_TEXT, GameCore.screenWidth - 20, 10, 50
                - (scrollY * lineHeight), 25, 0xffffff, 0x000000, true);
        scrollStep = 5; // 每页显示5行
        int totalPages = textHeight / scrollStep;
        if (textHeight % scrollStep != 0) {
            totalPages++; // 如果有余数，加1页
        }

        // The counter is drawn in black over the tiled background, and only when there is more
        // than one page. The clip is widened first, because the text clip would otherwise hide it.
        if (totalPages != 1) {
            g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            g.setColor(0x000000); // 颜色
            g.drawString(currentPage + " / " + totalPages,
                    (GameCore.screenWidth >> 1), GameCore.screenHeight - 30, 17);
        }

    }

    /**
     * Screen 5. It draws a scrolling six-item list, highlighting the selected item, plus a pulsing
     * bar and two sliding images. Key handling for this screen keeps selected and rowIndex in
     * range.
     */
    public final void drawMainMenu(Graphics g) {
        g.drawImage(images[1], 0, 0, 0);
        String[] strMenu = new String[] { "开始游戏", "继续游戏", "音乐", "帮助", "关于", "退出游戏" };
        int index = 0;
        int len = 0;
        // Item i is drawn at startY + 36 * i, so item rowIndex always lands at y = 22. The
        // selected item appears at 22 + 36 * (selected - rowIndex).
        int startY = 22 - 1 * 36 * rowIndex;

        // Adding 36 * rowIndex back cancels the scroll, so the clip stays fixed at y = 12 with a
        // height of 100 pixels. Items scrolled outside it are hidden.
        g.setClip(14, startY - 10 + 36 * rowIndex, 100, 100);
        for (int i = 0; i < strMenu.length; ++i) {
            // The music item ignores its array label and shows the live on/off state, so toggling
            // it updates the text on the next frame.
            if (i == 2) {
                if (selected == i) {
                    if (GameCore.musicOn) {
                        GameCore.drawOutlinedString(g, "音乐  开", 64, startY + i * 36, 0xffff00, 0xff0000, Graphics.HCENTER | Graphics.TOP);
                    } else {
                        GameCore.drawOutlinedString(g, "音乐  关", 64, startY + i * 36, 0xffff00, 0xff0000, Graphics.HCENTER | Graphics.TOP);
                    }
                } else {
                    if (GameCore.musicOn) {
                        GameCore.drawOutlinedString(g, "音乐  开", 64, startY + i * 36, 0xffffff, 0x000000, Graphics.HCENTER | Graphics.TOP);
                    } else {
                        GameCore.drawOutlinedString(g, "音乐  关", 64, startY + i * 36, 0xffffff, 0x000000, Graphics.HCENTER | Graphics.TOP);
                    }
                }
            } else {
                if (selected == i) {
                    GameCore.drawOutlinedString(g, strMenu[i], 64, startY + i * 36, 0xffff00, 0xff0000, Graphics.HCENTER | Graphics.TOP);
                } else {
                    GameCore.drawOutlinedString(g, strMenu[i], 64, startY + i * 36, 0xffffff, 0x000000, Graphics.HCENTER | Graphics.TOP);
                }
            }
        }
        g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);

        // The bar rises and falls one step every 5 ticks. subState 0 counts frame up until it
        // reaches 6, then subState 1 counts down to 0 and flips back.
        switch (subState) {
        case 0:
            if (tick % 5 == 0) {
                frame++;
                if (frame == 6) subState = 1;
            }
            break;
        case 1:
            if (tick % 5 == 0) {
                frame--;
                if (frame == 0) subState = 0;
            }
            break;
        }
        // Draws frame copies of the bar image stacked upward, 7 pixels apart (175, 168, 161 and so
        // on).
        for (int i = 0; i < frame; ++i) {
            g.drawImage(images[22], 100, 175 - (i * 6) - i, 0);
        }
        // Runs one 8-frame bounce after each up or down press. Counting the steps, offsetY goes
        // -1, -2, -1, 0, 1, 2, 1, 0. On the ninth frame the default branch resets it and clears
        // both flags.
        if (movingUp || movingDown) {
            animTick++;
            switch (animTick) {
            case 1:
            case 8:
                offsetY--;
                break;
            case 2:
            case 7:
                offsetY -= 1;
                break;

            case 3:
            case 6:
                offsetY++;
                break;
            case 4:
            case 5:
                offsetY++;
                break;
            default:
                offsetY = 0;
                animTick = 0;
                movingUp = false;
                movingDown = false;
                break;
            }
        }
        // The two images move in opposite directions by the same offset, at y = 2 and y = 122.
        g.drawImage(images[25], 64, 2 + offsetY, 17);
        g.drawImage(images[26], 64, 122 - offsetY, 17);
    }

    /**
     * Screen 2. Any key moves on to the main menu.
     */
    public final void drawTitle(Graphics g) {
        g.drawImage(images[0], 0, 0, 0);
        // Hides the top image on every fifth frame, giving a regular blink driven by tick.
        if (tick % 5 != 0) {
            g.drawImage(images[23], (GameCore.screenWidth >> 1), 20, Graphics.HCENTER
                    | Graphics.TOP);
        }
        g.drawImage(images[24], GameCore.screenWidth >> 1, GameCore.screenHeight - 20,
                Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Screen 1. It holds each logo stage for 41 frames, then moves to the sound prompt. A key
     * press skips to the next stage (see handleKey).
     */
    public final void drawLogo(Graphics g) {
        // Nothing is drawn or timed while the splash screen is still showing, so the logo stages
        // only start counting after it.
        if (SplashScreen.isShowing()) return;

        g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
        // Raises subState to at least 2, so only stages 2 and 3 are ever drawn.
        if (subState < 2) subState = 2;
        switch (subState) {
        case 0:
            g.drawImage(images[29], GameCore.screenWidth >> 1, (GameCore.screenHeight) - images[29].getHeight() >> 1, 17);
            break;
        case 1:
            g.drawImage(images[28], GameCore.screenWidth >> 1, (GameCore.screenHeight) - images[28].getHeight() >> 1, 17);
            break;
        case 2: // Logo图
            g.setColor(0xffffff);
            g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            g.drawImage(images[2], GameCore.screenWidth >> 1, (GameCore.screenHeight) - images[2].getHeight() >> 1, 17);
            break;
        case 3:
            g.setColor(0x000000);
            g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            g.drawImage(images[18], GameCore.screenWidth >> 1, (GameCore.screenHeight) - images[18].getHeight() >> 1, 17);
            g.drawImage(images[19], GameCore.screenWidth >> 1, (GameCore.screenHeight - images[18].getHeight() >> 1) + images[18].getHeight(), 17);
            break;
        }

        // frame counts up to 41 before the next stage. After stage 3, the state becomes 0 (sound
        // prompt) with subState 0 and frame 1. These are the same values the skip key sets in
        // handleKey.
        frame++;
        if (frame > 40) {
            subState++;
            frame = 0;
            if (subState > 3) {
                screenState = 0;
                subState = 0;
                frame = 1;
            }
        }
    }

    /**
     * Screen 0. It asks whether to enable music and shows yes/no labels at the screen corners, 15
     * pixels in. Their sides trade when softKeysSwapped is set.
     */
    public final void drawSoundChoice(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
        GameCore.drawOutlinedString(g, "开启音乐", (GameCore.screenWidth >> 1),
                (GameCore.screenHeight >> 1) - 10, 0xffffff, 0x1D9BFD,
                Graphics.HCENTER | Graphics.TOP);

        if (GameCore.softKeysSwapped) {
            GameCore.drawOutlinedString(g, "是", 15, GameCore.screenHeight - 30,
                    0xffffff, 0x1D9BFD, Graphics.HCENTER | Graphics.TOP);
            GameCore.drawOutlinedString(g, "否", GameCore.screenWidth - 15,
                    GameCore.screenHeight - 30, 0xffffff, 0x1D9BFD,
                    Graphics.HCENTER | Graphics.TOP);
        } else {
            GameCore.drawOutlinedString(g, "否", 15, GameCore.screenHeight - 30,
                    0xffffff, 0x1D9BFD, Graphics.HCENTER | Graphics.TOP);
            GameCore.drawOutlinedString(g, "是", GameCore.screenWidth - 15,
                    GameCore.screenHeight - 30, 0xffffff, 0x1D9BFD,
                    Graphics.HCENTER | Graphics.TOP);
        }
    }

    // -6 为左软键，-7 为右软键
    public final void handleKey(int key) {
        // Routes one key press according to screenState. Paged screens rely on textHeight and
        // scrollStep from the last paint, so paint must have run on a screen before its keys
        // behave as intended. Key -6 selects and key -7 goes back on the screens below.
        if (screenState == 0) {
            if (key == -6) {
                // Both answers lead to the title screen (2), skipping the logo. Only musicOn
                // differs.
                GameCore.musicOn = true;
                screenState = 2;
            } else if (key == -7) {
                GameCore.musicOn = false;
                screenState = 2;
            }
        } else if (screenState == 1) { // Logo
            // Skipping bumps the stage and restarts its timer. It reaches the same exit values as
            // the timed path in drawLogo.
            if (key == -6 || key == Canvas.FIRE || key == Canvas.KEY_NUM5) {
                subState++;
                frame = 0;
                if (subState > 3) {
                    screenState = 0;
                    subState = 0;
                    frame = 1;
                }
            }
        }

        else if (screenState == 2) {
            // Any key leaves the title. subState and frame are zeroed so the menu bar animation
            // starts empty and rising.
            screenState = 5; // 主菜单
            subState = 0;
            frame = 0;
        } else if (screenState == 13) {
            if (key == -6 || key == Canvas.FIRE || key == Canvas.KEY_NUM5) {
                // Pages forward while more lines remain past the current page. Otherwise this
                // press ends the story and starts the game transition.
                if (scrollY + scrollStep < textHeight) {
                    scrollY += scrollStep;
                    currentPage++;
                } else {
                    owner.beginTransition((byte) 16);
                    scrollY = scrollStep = 0;
                    currentPage = 1;
                }
            } else if (key == -7) {
                owner.beginTransition((byte) 16);
                scrollY = scrollStep = 0;
                currentPage = 1;
            }
        } else if (screenState == 5) { // 主菜单
            // selected and rowIndex are clamped separately (0..5 and 0..3). At the list ends they
            // stop moving in step, which shifts where the highlight is drawn.
            if (key == Canvas.KEY_NUM2 || key == Canvas.UP) {
                movingUp = true;
                selected--;
                if (selected < 0) selected = 0;
                rowIndex--;
                if (rowIndex < 0) {
                    rowIndex = 0;
                    return;
                }
            } else if (key == Canvas.KEY_NUM8 || key == Canvas.DOWN) {
                // Example: from selected 3 with rowIndex 3, Down gives selected 4 while rowIndex
                // stays at 3. The highlight then sits one row lower on screen.
                movingDown = true;
                selected++;
                if (selected > 5) selected = 5;
                rowIndex++;
                if (rowIndex > 3) rowIndex = 3;
            } else if (key == Canvas.KEY_NUM5 || key == Canvas.FIRE || key == -6) {
                switch (selected) {
                case 0:
                    // This is the inverse of the empty-save test used by Continue (saveData[4] ==
                    // 0 and saveData[5] == -100). With a save present, New Game asks before
                    // overwriting; with none it goes straight to the story.
                    if (GameCore.saveData[4] != 0 || (GameCore.saveData[4] == 0 && GameCore.saveData[5] != -100)) {
                        screenState = 18;
                    } else {
                        screenState = 13;
                    }
                    break;
                case 1:
                    // An empty save shows the notice screen. Otherwise mission and drill level are
                    // restored from slots 4 and 6 before the game transition.
                    if ((GameCore.saveData[4] == 0 && GameCore.saveData[5] == -100)) {
                        screenState = 14;
                    } else {
                        GameCore.mission = GameCore.saveData[4];
                        GameCore.drillLevel = GameCore.saveData[6];
                        owner.beginTransition((byte) 16);
                    }
                    break;
                case 2:
                    // Only the flag is flipped. The menu label follows it on the next paint.
                    GameCore.musicOn = GameCore.musicOn ? false : true;
                    break;
                case 3:
                    screenState = 9; // 帮助
                    break;
                case 4:
                    screenState = 10; // 关于
                    break;
                case 5:
                    // Exits the application through the owner's MIDlet.
                    owner.midlet.close();
                    break;
                }
            }
        } else if (screenState == 9) {
            // Leaving help resets the shared scroll fields so the next paged screen starts on page
            // 1.
            if (key == -7) { // 返回
                screenState = 5; // 主菜单
                scrollY = scrollStep = 0;
                currentPage = 1;
                return;
            }
            // Down pages only while lines remain beyond the current page, so the page counter
            // cannot pass the total.
            if (key == Canvas.KEY_NUM8 || key == Canvas.DOWN) {
                if (scrollY + scrollStep < textHeight) {
                    scrollY += scrollStep;
                    currentPage++;
                }
            } else if ((key == Canvas.KEY_NUM2 || key == Canvas.UP) && scrollY > 0) {
                scrollY -= scrollStep;
                currentPage--;
                if (scrollY < 0) scrollY = 0;
            }
        } else if (screenState == 10) {
            // Same scrolling rules as help, but without page counting; only scrollY and scrollStep
            // are reset on exit.
            if (key == -7) {
                screenState = 5;
                scrollY = scrollStep = 0;
            } else if (key == Canvas.KEY_NUM8 || key == Canvas.DOWN) {
                if (scrollY + scrollStep < textHeight) {
                    scrollY += scrollStep;
                }
            } else if ((key == Canvas.KEY_NUM2 || key == Canvas.UP) && scrollY > 0) {
                scrollY -= scrollStep;
                if (scrollY < 0) scrollY = 0;
            }
        } else if (screenState == 14) {
            if (key == -7) {
                screenState = 5;
            } else if (key == Canvas.KEY_NUM8 || key == Canvas.DOWN) {
                // progress is a byte stepped by 2 and clamped to 0..maxProgress. For example, with
                // maxProgress 3, two Down presses go 0, 2, then 4 clamped back to 3.
                progress += 2;
                if (progress > maxProgress) progress = maxProgress;
            } else if (key == Canvas.KEY_NUM2 || key == Canvas.UP) {
                progress -= 2;
                if (progress < 0) progress = 0;
            } else if (key == Canvas.KEY_NUM5 || key == Canvas.FIRE || key == -6) {
                screenState = 5;
            }
        } else if (screenState == 17) {
            // Confirm on the ending clears gameOver, so paint stops forcing screen 17. It then
            // sets mission 13 and starts the transition into that stage.
            if (key == -6) {
                scrollY = scrollStep = 0;
                GameCore.gameOver = false;
                currentPage = 1;
                GameCore.mission = 13;
                owner.beginTransition((byte) 16);
            } else if (key == -7) {
                scrollY = scrollStep = 0;
                screenState = 5; // 主菜单
                GameCore.gameOver = false;
                currentPage = 1;
            } else if (key == Canvas.KEY_NUM8 || key == Canvas.DOWN) {
                if (scrollY + scrollStep < textHeight) {
                    scrollY += scrollStep;
                    currentPage++;
                }
            } else if ((key == Canvas.KEY_NUM2 || key == Canvas.UP) && scrollY > 0) {
                scrollY -= scrollStep;
                currentPage--;
                if (scrollY < 0) scrollY = 0;
            }
        } else if (screenState == 80) {
            // Confirm closes the MIDlet and then asks it to open an external link; back returns to
            // the menu.
            if (key == -7) {
                screenState = 5; // 主菜单
            } else if (key == -6) {
                owner.midlet.close();
                owner.midlet.openUrl("http://moregames.example");
            }
        } else if (screenState == 50) {
            if (key == -7) {
                screenState = 5;
            } else if (key == -6) {
                // Slot 1 is set to 1 and the whole save is written before deciding where to go.
                // The write happens even when no save progress exists.
                GameCore.saveData[1] = 1;
                GameCore.saveGame(GameCore.saveData);
                // Uses the same save-present test as the New Game choice. A present save continues
                // the game, and an empty one shows the notice screen.
                if (GameCore.saveData[4] != 0 || (GameCore.saveData[4] == 0 && GameCore.saveData[5] != -100)) {
                    GameCore.mission = GameCore.saveData[4];
                    GameCore.drillLevel = GameCore.saveData[6];
                    owner.beginTransition((byte) 16);
                } else {
                    screenState = 14;
                }
            }
        } else if (18 == screenState) {
            // The overwrite prompt: back returns to the menu, and confirm moves on to the story
            // screen, from which the new game starts.
            if (key == -7) {
                screenState = 5;
            } else if (key == -6) {
                screenState = 13;
            }
        }
    }
}
