/*
 * Holds the game's shared images and texts as static fields, loads those images from the
 * application resources, supplies cheap random numbers and draws numbers with digit frames.
 * loadImages fills each image field once; drawNumber draws through a SpriteRenderer using the
 * frame ids in digitIds; nextRandom keeps a shared pool of random digits between calls.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Image;

// Images and text used by the game.
public final class Assets {
    // Images.
    public static Image digitsImage;
    public static Image mainImage;
    public static Image returnButton;
    public static Image[] soundIcons;
    
    public static Image backImage;
    public static Image frontImage;
    public static Image backgroundImage;
    public static Image tileImage;
    public static Image pointImage;
    public static Image playerImage;
    public static Image staticNpcImage;
    public static Image activeNpcImage;
    public static Image starImage;
    public static Image enemyImage;
    public static Image winImage;
    public static Image loseImage;
    public static Image deadImage;
    public static Image passImage;
    
    /**
     * Shared generator, created on the first nextRandom call; randomPool holds the unused part of
     * its last value.
     */
    private static Random random;
    private static int randomPool;
    
    // Text of the help screen.
    public static final String[] helpTexts = new String[] { "精灵宝宝大救援", "",
            "应用简介", "    主角fizzy要帮助", "被困的精灵们度过重重", "难关，回到温暖的家。",
            "游戏中将会遇到敌人的", "威胁,fizzy要想方设", "法避开敌人，将不同的",
            "精灵送回相应的家中。", "不能让自己或任何一个", "精灵触碰敌人。", "", "使用说明",
            "本产品为离线业务。", "操作说明", "上下左右方向键控制人", "物行走方向。确认键进",
            "入游戏，退出键退出游", "戏。", "", "本产品由示例网提供", "", "电子邮箱",
            "service@provider.example", "客服电话", "010-00000000", "网址", "http://",
            "java.provider.example" };
    
    /**
     * Frame ids for the digits 0 to 9, indexed by digit value in drawNumber.
     */
    public static int[] digitIds = new int[] { 5000, 5001, 5002, 5003, 5004,
            5005, 5006, 5007, 5008, 5009 };
    public static String[] storyTexts = new String[] { "在一个偏僻的世外桃源，",
            "有一个精灵王国，各种精", "灵和睦相处，生活得很愉", "快。有一天出现了一些妖",
            "魔，将精灵们都关在了象", "气泡一样的笼子里，终身", "不得动弹。。 ", "",
            "Fizzy的出现带给它们", "一线重获自由的希望。。" };
    
    // Load the images from the application resources.
    public static final int loadImages() {
        // Each image loads only while its field is still null, so repeated calls skip what is
        // already loaded; if one load throws, the rest of this call is skipped and a later call
        // retries the fields still null.
        try {
            if (digitsImage == null) {
                digitsImage = Image.createImage("/700number.png");
            }
            if (mainImage == null) {
                mainImage = Image.createImage("/900main.png");
            }
            if (returnButton == null) {
                returnButton = Image.createImage("/b00return.png");
            }
            if (soundIcons == null) {
                soundIcons = new Image[2];
                soundIcons[0] = Image.createImage("/k00sound.png");
                soundIcons[1] = Image.createImage("/k01sound.png");
            }
            
            if (backImage == null) {
                backImage = Image.createImage("/c00back.png");
            }
            if (frontImage == null) {
                frontImage = Image.createImage("/d00front.png");
            }
            if (backgroundImage == null) {
                backgroundImage = Image.createImage("/100bg.png");
            }
            if (tileImage == null) {
                tileImage = Image.createImage("/200tile.png");
            }
            if (pointImage == null) {
                pointImage = Image.createImage("/300point.png");
            }
            if (playerImage == null) {
                playerImage = Image.createImage("/400player.png");
            }
            if (staticNpcImage == null) {
                staticNpcImage = Image.createImage("/500staticnpc.png");
            }
            if (activeNpcImage == null) {
                activeNpcImage = Image.createImage("/600activenpc.png");
            }
            if (starImage == null) {
                starImage = Image.createImage("/800star.png");
            }
            if (enemyImage == null) {
                enemyImage = Image.createImage("/e00enemy.png");
            }
            if (winImage == null) {
                winImage = Image.createImage("/f00win.png");
            }
            if (loseImage == null) {
                loseImage = Image.createImage("/g00lose.png");
            }
            if (deadImage == null) {
                deadImage = Image.createImage("/h00dead.png");
            }
            if (passImage == null) {
                passImage = Image.createImage("/i00pass.png");
            }
            
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("致命错误!!!!!!!!!!!!");
        }
        
        // The result is 100 whether or not loading succeeded.
        return 100;
    }
    
    /**
     * Returns a value from 0 to n-1, where n must be positive because it is the divisor. The pool
     * is reused by taking its remainder and dividing it down, and refilled from the generator once
     * it is no longer greater than n; for example with pool 1234 and n 10 the result is 4 and the
     * pool becomes 123.
     */
    public static final int nextRandom(int n) {
        int r;
        if (random == null) {
            random = new Random();
        }
        
        if (randomPool > n) {
            r = randomPool % n;
            randomPool /= n;
        } else {
            randomPool = Math.abs(random.nextInt());
            r = randomPool % n;
            randomPool /= n;
        }
        
        return r;
    }
    
    public static final void drawNumber(SpriteRenderer renderer, int n, int x,
            int y) {
        if (n < 0 || n >= 1000000) {
            System.out.println("can not draw number " + n);
        }
        
        // Shifts x right by 3 per digit while digits are drawn 6 apart, so the number is centred:
        // for 42, x moves right by 6, the 2 is drawn at x+6 and the 4 at the original x.
        if (n < 10) {
            x += 3;
        } else if (n < 100) {
            x += 6;
        } else if (n < 1000) {
            x += 9;
        } else if (n < 10000) {
            x += 12;
        } else if (n < 100000) {
            x += 15;
        } else if (n < 1000000) {
            x += 18;
        }
        
        // Draws from the lowest digit leftward; the break comes before the division, so 0 still
        // draws a single digit.
        while (true) {
            int d = n % 10;
            renderer.drawFrameAt(digitIds[d], x, y);
            x -= 6;
            if (n < 10) {
                break;
            }
            n /= 10;
        }
    }
}
