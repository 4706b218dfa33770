/*
 * Draws a thin-lens ray diagram on a Swing panel: a lens at the origin, an object to its left, the
 * image found by the thin-lens relation, and optional ray families, an axis scale, focal marks and
 * labels. Other code changes the object distance, object height, focal length and ray end point
 * rayT through the setters and shifters, then repaints. Each paint recomputes the panel extents
 * maxX, maxY, maxT and lensHeight in units divided by mag, and the setters clamp against the
 * values from the last paint, so nothing is clamped before the first paint. Rays are drawn only up
 * to the x coordinate rayT, so a caller can animate them by stepping shiftT between iniT and finT,
 * and three methods replay the loaded sound clips unless muted. All drawing goes through private
 * helpers that map coordinates with the origin at the panel centre and y pointing up onto the
 * Graphics2D stored at the start of paintComponent.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.swing.JPanel;

public class LensSimuPanel extends JPanel {
    // 初期値
    public static final int INI_A = -200;               // 物体までの距離
    public static final int INI_H = 100;                // 物体の大きさ
    public static final int INI_F = 100;                // レンズの焦点距離
    private final int OBJ_WIDTH  = 30;                  // 物体の大きさの定数
    private final double LENS_RATIO = 0.9;              // レンズの大きさ×0.9
    private final int LENS_THICKNESS = 4;               // レンズの厚さ
    /**
     * Bounds for the radius of the drawn lens faces: a focal length from 0 to maxX maps linearly
     * onto a radius from 500 to 2000, so a longer focal length draws a flatter lens.
     */
    private final int    R_MAX  = 2000;                 // 線描画用補助変数
    private final int    R_MIN  = 500;                  //
    private final int    POINT_SIZE = 8;                // ポイントの径
    private final int    STR_SIZE = 16;                 // 文字列のポイントサイズ
    private final int    ARROW_WIDTH   = 10;            // 矢印の大きさ
    private final int    ARROW_HEIGHT  = 14;            //
    private final int    MARK_WIDTH  = 16;              // 凸・凹マークの大きさ
    private final int    MARK_HEIGHT = 13;              //
    private final int    TICS_LENGTH = 5;               // 目盛の大きさ
    private final int    SUBTICS_LENGTH = 2;            //
    private final int    TICS_LEVEL = 50;               // 目盛の間隔
    private final int    SUBTICS_LEVEL = 10;            //
    private final float[] DASH = {3f, 3f};              // 補助線分の描き方
    private final float DASH_PHASE = 0;                 //
    // マージン
    private final int LINE_OVER = 100;                  // レンズ端より像点光線端までの距離
    /**
     * finT ends the rays this far past the image or the focal point, so the rays visibly cross
     * there before stopping.
     */
    private final int LINE_MARGIN = 100;                // 焦点に対する増分
    private final int EYE_TOP = 35;                     // パネル端より眼画像までの距離
    private final int EYE_RIGHT = 25;
    private final int STR_LEFT = 10;                    // パネル端より文字列までの距離
    private final int STR_BOTTOM = 8;                   //
    private final Color RAY_COLOR = new Color(200,130,0); // 光線の色

    private double objDist;                             // 物体のy軸からの距離
    private double objHeight;                           // 物体の大きさ
    private double focal;                               // レンズの焦点距離
    private double imgDist;                             // 像のy軸からの距離
    /**
     * Ratio imgDist / objDist; a negative value means the image is inverted.
     */
    private double magnif;                              // 像の倍率
    /**
     * The x coordinate where every ray currently ends; negative values stop the rays before the
     * lens, which is how the rays grow from the object during an animation.
     */
    private double rayT;                                // 物体及び像側の光線の長さ
    /**
     * Recomputed on every paint from the panel size in model units; all stay 0 until the first
     * paint, and while they are 0 setA, setH and setF store their input unclamped.
     */
    private int  maxX, maxY, maxT, lensHeight;          // パラメータ

    // 画像、音声
    private BufferedImage objImage, imgImage;           // 物体及び像点画像
    private BufferedImage eyeImage;                     // 目画像
    private Clip waveStart;                             // 音声（アニメーション開始時）
    private Clip waveRefract;                           // 音声（光線描画時）
    private Clip waveImage;                             // 音声（像描画時）

    // フラグ
    private boolean showObject = true;                  // 物体、像の描画フラグ
    private boolean showImage = true;
    private boolean showThreeRays = true;               // 各光線の描画フラグ
    private boolean showParallelRays = false;
    private boolean showManyRays = false;
    private boolean showDashLines = true;               // 補助線の描画フラグ
    private boolean showTwiceFocus = false;             // 2倍焦点描画フラグ
    private boolean showScale = false;                  // 目盛・長さ描画フラグ
    private boolean showObjectMark = true;              // 物体、焦点マーク描画フラグ
    private boolean showFocusMark = false;
    private boolean maximizeT = true;                   // 光線最大フラグ

    /**
     * Only valid while paintComponent runs; every private drawing helper draws through it.
     */
    private Graphics2D g2;                              // グラフィクス属性
    /**
     * Screen position of the model origin, in units already divided by mag.
     */
    private int ox, oy;                                 // 中心位置
    /**
     * Scale applied to the graphics before anything is drawn, so all model lengths are multiplied
     * by it on screen.
     */
    private double mag = 1;                             // 倍率
    private boolean mute = false;                       // ミュートフラグ
    private String fontName;                            // フォント名

//********************************************************************************************************************
//
//  コンストラクタ
//
//********************************************************************************************************************
    public LensSimuPanel() {
        // パラメータの初期化
        objDist = INI_A;
        focal = INI_F;
        objHeight = INI_H;
        // パネルの設定
        setBackground(Color.white);
        // 画像の読み込み
        try {
            // A missing resource makes getResource return null, and ImageIO.read then throws,
            // which sends control to the fallback below.
            objImage = ImageIO.read(getClass().getResource("light.gif"));
            imgImage = ImageIO.read(getClass().getResource("image.gif"));
            eyeImage = ImageIO.read(getClass().getResource("eye_l.gif"));
        }
        catch (Exception e) {
            // Any failure replaces both the object and the image pictures with plain yellow 30 by
            // 100 rectangles, even one that did load, and drops the eye picture, which
            // paintComponent then skips.
            objImage = new BufferedImage(OBJ_WIDTH, 100, BufferedImage.TYPE_INT_RGB);
            Graphics2D gc1 = objImage.createGraphics();
            gc1.setColor(new Color(255, 255, 0));
            gc1.fillRect(0,0,OBJ_WIDTH, 100);
            imgImage = new BufferedImage(OBJ_WIDTH, 100, BufferedImage.TYPE_INT_RGB);
            Graphics2D gc2 = imgImage.createGraphics();
            gc2.setColor(new Color(255, 255, 80));
            gc2.fillRect(0,0,OBJ_WIDTH, 100);
            eyeImage = null;
        }
        // wavファイルの読み込み
        try {
            // Each clip reads its whole stream when opened, so the stream can be closed straight
            // after.
            AudioInputStream ais1 = AudioSystem.getAudioInputStream(getClass().getResource("start.wav"));
            AudioFormat format1 = ais1.getFormat();
            DataLine.Info info1 = new DataLine.Info(Clip.class, format1);
            waveStart = (Clip)AudioSystem.getLine(info1);
            waveStart.open(ais1);
            ais1.close();
            AudioInputStream ais2 = AudioSystem.getAudioInputStream(getClass().getResource("refraction.wav"));
            AudioFormat format2 = ais2.getFormat();
            DataLine.Info info2 = new DataLine.Info(Clip.class, format2);
            waveRefract = (Clip)AudioSystem.getLine(info2);
            waveRefract.open(ais2);
            ais2.close();
            AudioInputStream ais3 = AudioSystem.getAudioInputStream(getClass().getResource("image.wav"));
            AudioFormat format3 = ais3.getFormat();
            DataLine.Info info3 = new DataLine.Info(Clip.class, format3);
            waveImage = (Clip)AudioSystem.getLine(info3);
            waveImage.open(ais3);
            ais3.close();
        }
        catch (Exception e) {
            // 開いたクリップは閉じる
            for (Clip c : new Clip[] {waveStart, waveRefract, waveImage}) {
                if (c != null) {
                    c.close();
                }
            }
            // Clearing all three makes every sound method a no-op, even for clips that had opened
            // before the failure.
            waveStart = null;
            waveRefract = null;
            waveImage = null;
        }
        // 文字の設定
        fontName = this.getFont().getName();
    }

//********************************************************************************************************************
//
//  パネルの描画
//
//********************************************************************************************************************
    @Override
    public void paintComponent(Graphics g) {
        // With the white background set in the constructor this clears the panel before the
        // diagram is redrawn.
        super.paintComponent(g);
        // Graphics2Dへのダウンキャスト
        g2 = (Graphics2D)g;
        // 画像の大きさを設定
        g2.scale(mag, mag);
        // ウィンドウの中心及びパラメータを求める
        ox = (int)(this.getWidth() / 2 / mag);
        // Dividing by mag keeps the centre at the panel centre after scaling: an 800 pixel wide
        // panel at mag 2 gives ox = 200, so x runs from -200 to 200 and maxT is 400.
        oy = (int)(this.getHeight() / 2 / mag);
        maxX = ox;
        maxY = oy;
        maxT = 2 * maxX;
        // Ninety percent of the visible height: a panel 600 units high gives maxY = 300 and
        // lensHeight = 540.
        lensHeight = (int)(2 * maxY * LENS_RATIO);
        // レンズの描画
        if (focal > 0) {
            // Example: focal 100 and maxX 400 give r1 = 1500 * 100 / 400 + 500 = 875.
            double r1 = (R_MAX - R_MIN) * focal / maxX + R_MIN;
            // bx is the distance from each face circle's centre to the chord at x = 0; with r1 =
            // 875 and lensHeight 540, bx is about 832 and alpha about 18 degrees, so the lens is
            // about 85 units thick at the axis.
            double bx = Math.sqrt(r1 * r1 - lensHeight * lensHeight / 4);
            double alphar = Math.acos(bx / r1);
            double alpha = Math.toDegrees(alphar);
            g2.setColor(Color.cyan);
            // The circle centred at +bx contributes its left segment and the circle at -bx its
            // right one; both chords lie on x = 0, and together they form the biconvex outline.
            fillChord(bx, 0, 2 * r1, 2 * r1, 180 - alpha, 2 * alpha);
            fillChord(-bx, 0, 2 * r1, 2 * r1, -alpha, 2 * alpha);
        }
        else if (focal < 0) {
            // For a concave lens the radius grows with |focal|, so a weaker lens has flatter
            // hollows.
            double r1 = -(R_MAX - R_MIN) * focal / maxX + R_MIN;
            // Half the box width: half the axis thickness (2) plus the sagitta r1 - sqrt(r1^2 -
            // (lensHeight/2)^2) of each hollow face.
            double bx = LENS_THICKNESS / 2 + r1 - Math.sqrt(r1 * r1 - lensHeight * lensHeight / 4);
            g2.setColor(Color.cyan);
            // The cyan box is painted first and the white segments below cut the hollows out of
            // it; this works because the lens is drawn before anything else, so the white erases
            // nothing but lens.
            fillBox(0, 0, 2 * (bx - 1), lensHeight);
            double alphar = Math.asin(lensHeight / 2 / r1);
            double alpha = Math.toDegrees(alphar);
            g2.setColor(Color.white);
            // These circles are centred at ±(2 + r1), so they touch x = ±2 and leave the lens 4
            // units thick at the axis.
            fillChord(LENS_THICKNESS / 2 + r1, 0, 2 * r1, 2 * r1, 180 - alpha, 2 * alpha);
            fillChord(-LENS_THICKNESS / 2 - r1, 0, 2 * r1, 2 * r1, -alpha, 2 * alpha);
        }
        // 像の計算
        if (objDist + focal != 0) {
            // Thin-lens relation with the object at negative x: b = a·f/(a+f). With a = -200 and f
            // = 100, b = 200 and magnif below is -1, a real, inverted image of equal size. When a
            // + f is 0 the object sits on the front focal point, no image forms, and imgDist keeps
            // the value from the previous paint; the image and what is drawn to it are skipped then.
            imgDist = objDist * focal / (objDist + focal);
        }
        // For the defaults this is 200 / -200 = -1; setA keeps objDist at -15 or less once the
        // panel has painted.
        magnif = imgDist / objDist;
        // The picture is centred at half its height so it stands on the axis; an inverted image
        // has negative height and takes the flipping overload, so with the defaults it spans y 0
        // to -100 upside down.
        if (showImage && objDist + focal != 0) {
            if (objHeight * magnif >= 0) { // 物体の向きが上向きの場合
                drawPicture(imgImage, imgDist, magnif * objHeight / 2, OBJ_WIDTH, magnif * objHeight);
            }
            else { // 物体の向きが下向きの場合
                drawPicture(imgImage, imgDist, magnif * objHeight / 2, OBJ_WIDTH, magnif * objHeight, false, true);
            }
        }
        // Same placement for the object, flipped when objHeight is negative.
        if (showObject) {
            if (objHeight >= 0) { // 物体の向きが上向きの場合
                drawPicture(objImage, objDist, objHeight / 2, OBJ_WIDTH, objHeight);
            }
            else { // 物体の向きが下向きの場合
                drawPicture(objImage, objDist, objHeight / 2, OBJ_WIDTH, objHeight, false, true);
            }
        }
        // 目盛の描画
        g2.setColor(Color.black);
        // The optical axis spans the full visible width.
        drawLine(-maxX, 0, maxX, 0);
        if (showScale) {
            // Minor ticks every 10 units on both sides of the lens; multiples of 50 also get a
            // longer tick.
            for (int i = 0;i <= maxX; i = i + SUBTICS_LEVEL) {
                g2.setColor(Color.black);
                drawLine(i, SUBTICS_LENGTH, i, -SUBTICS_LENGTH);
                drawLine(-i, SUBTICS_LENGTH, -i, -SUBTICS_LENGTH);
                if ((i % TICS_LEVEL) == 0) {
                    drawLine(i, TICS_LENGTH, i, -TICS_LENGTH);
                    drawLine(-i, TICS_LENGTH, -i, -TICS_LENGTH);
                }
            }
            if (showObject) {
                // Twice-length markers at the object and image positions, so their distances can
                // be read against the ticks.
                drawLine(objDist, -2 * TICS_LENGTH, objDist, 2 * TICS_LENGTH);
            }
            if (showImage && objDist + focal != 0) {
                drawLine(imgDist, -2 * TICS_LENGTH, imgDist, 2 * TICS_LENGTH);
            }
        }
        // レンズの描画
        if (showScale) { // レンズの強調表示
            g2.setColor(Color.black);
            drawLine(0, lensHeight / 2 - TICS_LENGTH, 0, -lensHeight / 2 + TICS_LENGTH);
            for (int i = 0;i <= lensHeight / 2 - TICS_LENGTH; i = i + SUBTICS_LEVEL) {
                drawLine(SUBTICS_LENGTH, i, -SUBTICS_LENGTH, i);
                drawLine(SUBTICS_LENGTH, -i, -SUBTICS_LENGTH, -i);
                if ((i % TICS_LEVEL) == 0) {
                    drawLine(TICS_LENGTH, i, -TICS_LENGTH, i);
                    drawLine(TICS_LENGTH, -i, -TICS_LENGTH, -i);
                }
            }
        }
        else {
            g2.setColor(Color.black);
            g2.setStroke(new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10, DASH, DASH_PHASE));
            drawLine(0, lensHeight / 2 - TICS_LENGTH, 0, -lensHeight / 2 + TICS_LENGTH);
            g2.setStroke(new BasicStroke());
        }
        // 眼画像の表示
        if (eyeImage != null) {
            // The eye picture is drawn unscaled near the top right corner.
            drawPicture(eyeImage, maxX - EYE_RIGHT, maxY - EYE_TOP);
        }
        // 光線を描画するまでの時間を計算
        if (maximizeT) {
            rayT = finT();
        }
        else if (rayT < iniT()) {
            rayT = iniT();
        }
        // 中心を通る光線、光軸と平行に進む光線、焦点を通る光線を描画
        if (showThreeRays && focal != 0 && objDist + focal != 0) {
            g2.setColor(Color.green);
            // Green ray through the lens centre, along y = H * x / a.
            drawArrow(objDist, objHeight, rayT, objHeight * rayT / objDist, ARROW_WIDTH, ARROW_HEIGHT);
            g2.setColor(Color.red);
            // Red ray parallel to the axis; after the lens it heads through the back focal point,
            // y = H - H * t / f; with the defaults it reaches y = -100 at t = 200, the tip of the
            // image.
            if (rayT <= 0){
                drawArrow(objDist, objHeight, rayT, objHeight, ARROW_WIDTH, ARROW_HEIGHT);
            }
            else {
                drawLine(objDist, objHeight, 0, objHeight);
                drawArrow(0, objHeight, rayT, -objHeight * rayT / focal + objHeight, ARROW_WIDTH, ARROW_HEIGHT);
            }
            g2.setColor(Color.blue);
            if (rayT <= 0){
                // Blue ray aimed at the front focal point (-f, 0) with slope H / (a + f); with the
                // defaults the slope is -1 and at x = 0 it is at y = -100 = H * magnif, the height
                // at which it then leaves parallel to the axis.
                drawArrow(objDist, objHeight, rayT, (objHeight / (focal + objDist)) * (rayT - objDist) + objHeight, ARROW_WIDTH, ARROW_HEIGHT);
            }
            else {
                drawLine(objDist, objHeight, 0, objHeight * magnif);
                drawArrow(0, objHeight * magnif, rayT, objHeight * magnif, ARROW_WIDTH, ARROW_HEIGHT);
            }
            // 補助線の描画
            if (showDashLines && imgDist < 0){
                g2.setStroke(new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10, DASH, DASH_PHASE));
                g2.setColor(Color.green);
                drawLine(0, 0, imgDist, objHeight * magnif);
                g2.setColor(Color.red);
                drawLine(0, objHeight, imgDist, objHeight * magnif);
                g2.setColor(Color.blue);
                drawLine(0, objHeight * magnif, imgDist, objHeight * magnif);
                g2.setStroke(new BasicStroke());
            }
        }
        // 光軸と平行に進み、焦点に向かう光線の描画
        if (showParallelRays && focal != 0) {
            // Four parallel rays start at the left edge at ±1 and ±2 eighths of the lens height.
            int widthUnit = lensHeight / 8;
            g2.setColor(RAY_COLOR);
            if (rayT <= 0) {
                drawArrow(-maxX, 2 * widthUnit, rayT, 2 * widthUnit, ARROW_WIDTH, ARROW_HEIGHT);
                drawArrow(-maxX, widthUnit, rayT, widthUnit, ARROW_WIDTH, ARROW_HEIGHT);
                drawArrow(-maxX, -1 * widthUnit, rayT, -1 * widthUnit, ARROW_WIDTH, ARROW_HEIGHT);
                drawArrow(-maxX, -2 * widthUnit, rayT, -2 * widthUnit, ARROW_WIDTH, ARROW_HEIGHT);
            }
            else {
                drawLine(-maxX, 2 * widthUnit, 0, 2 * widthUnit);
                // After the lens each ray follows y = h - h * t / f, crossing the axis at t = f;
                // the two lower rays use the same formula with the sign of h written out.
                drawArrow(0, 2 * widthUnit, rayT, -rayT * 2 * widthUnit / focal + 2 * widthUnit, ARROW_WIDTH, ARROW_HEIGHT);
                drawLine(-maxX, widthUnit, 0, widthUnit);
                drawArrow(0, widthUnit, rayT, -rayT * widthUnit / focal + widthUnit, ARROW_WIDTH, ARROW_HEIGHT);
                drawLine(-maxX, -widthUnit, 0, -widthUnit);
                drawArrow(0, -widthUnit, rayT, rayT * widthUnit / focal - widthUnit, ARROW_WIDTH, ARROW_HEIGHT);
                drawLine(-maxX, -2 * widthUnit, 0, -2 * widthUnit);
                drawArrow(0, -2 * widthUnit, rayT, rayT * 2 * widthUnit / focal - 2 * widthUnit, ARROW_WIDTH, ARROW_HEIGHT);
            }
            // 補助線の描画
            if (showDashLines && focal < 0) {
                g2.setColor(RAY_COLOR);
                g2.setStroke(new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10, DASH, DASH_PHASE));
                drawLine(0, 2 * widthUnit, focal, 0);
                drawLine(0, widthUnit, focal, 0);
                drawLine(0, -1 * widthUnit, focal, 0);
                drawLine(0, -2 * widthUnit, focal, 0);
                g2.setStroke(new BasicStroke());
            }
        }
        // 物体から広がり、像の各点を通る光線の描画
        if (showManyRays && focal != 0) {
            int widthUnit = lensHeight / 8;
            g2.setColor(RAY_COLOR);
            // Centre ray of the fan, the same line as the green ray.
            drawArrow(objDist, objHeight, rayT, objHeight * rayT / objDist, ARROW_WIDTH, ARROW_HEIGHT);
            if (rayT <= 0) {
                // Before the lens each ray lies on the line from the object tip (a, H) to the lens
                // point (0, h): y = H * t / a + (1 - t / a) * h, giving H at t = a and h at t = 0.
                drawArrow(objDist, objHeight, rayT, objHeight * rayT / objDist + (1 - rayT / objDist) * 2 * widthUnit, ARROW_WIDTH, ARROW_HEIGHT);
                drawArrow(objDist, objHeight, rayT, objHeight * rayT / objDist + (1 - rayT / objDist) * widthUnit, ARROW_WIDTH, ARROW_HEIGHT);
                drawArrow(objDist, objHeight, rayT, objHeight * rayT / objDist + (1 - rayT / objDist) * -1 * widthUnit, ARROW_WIDTH, ARROW_HEIGHT);
                drawArrow(objDist, objHeight, rayT, objHeight * rayT / objDist + (1 - rayT / objDist) * -2 * widthUnit, ARROW_WIDTH, ARROW_HEIGHT);
            }
            else {
                drawLine(objDist, objHeight, 0, 2 * widthUnit);
                // After the lens: the line from (0, h) to the image tip (b, b·H/a), with 1/b = 1/a +
                // 1/f, so every ray passes through the image point. With the object on the front
                // focal point 1/b is 0 and the rays leave parallel to the one through the centre.
                drawArrow(0, 2 * widthUnit, rayT,  objHeight * rayT / objDist + (1 - rayT / objDist - rayT / focal) * 2 * widthUnit, ARROW_WIDTH, ARROW_HEIGHT);
                drawLine(objDist, objHeight, 0, widthUnit);
                drawArrow(0, widthUnit, rayT, objHeight * rayT / objDist + (1 - rayT / objDist - rayT / focal) * widthUnit, ARROW_WIDTH, ARROW_HEIGHT);
                drawLine(objDist, objHeight, 0, -1 * widthUnit);
                drawArrow(0, -1 * widthUnit, rayT, objHeight * rayT / objDist + (1 - rayT / objDist - rayT / focal) * -1 * widthUnit, ARROW_WIDTH, ARROW_HEIGHT);
                drawLine(objDist, objHeight, 0, -2 * widthUnit);
                drawArrow(0, -2 * widthUnit, rayT, objHeight * rayT / objDist + (1 - rayT / objDist - rayT / focal) * -2 * widthUnit, ARROW_WIDTH, ARROW_HEIGHT);
            }
            // 補助線の描画
            if (showDashLines && imgDist < 0 && objDist + focal != 0){
                g2.setColor(RAY_COLOR);
                g2.setStroke(new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10, DASH, DASH_PHASE));
                drawLine(0, 2 * widthUnit, imgDist, objHeight * magnif);
                drawLine(0, widthUnit, imgDist, objHeight * magnif);
                drawLine(0, 0, imgDist, objHeight * magnif);
                drawLine(0, -1 * widthUnit, imgDist, objHeight * magnif);
                drawLine(0, -2 * widthUnit, imgDist, objHeight * magnif);
                g2.setStroke(new BasicStroke());
            }
        }
        // 物体位置、焦点位置の描画
        if (showObject) {
            // Dot on the object tip, which isOnObj uses as the drag handle.
            g2.setColor(Color.black);
            fillCircle(objDist, objHeight, POINT_SIZE);
        }
        // Red dot at the back focal point (+focal) and blue at the front one (-focal); with a
        // negative focal length they swap sides.
        g2.setColor(Color.red);
        fillCircle(focal, 0, POINT_SIZE);
        g2.setColor(Color.blue);
        fillCircle(-focal, 0, POINT_SIZE);
        // Open circles at twice the focal length on each side, drawn with a thicker stroke that is
        // reset afterwards.
        if (showTwiceFocus) {
            g2.setColor(Color.red);
            g2.setStroke(new BasicStroke(2.6f));
            drawCircle(focal * 2, 0, POINT_SIZE);
            g2.setColor(Color.blue);
            g2.setStroke(new BasicStroke(2.6f));
            drawCircle(-focal * 2, 0, POINT_SIZE);
            g2.setStroke(new BasicStroke());
        }
        // 各マークの描画
        g2.setColor(Color.pink);
        // Pink triangle pointing at the object tip: apex 8 units away from it, base 13 units
        // further, placed above an upright object and below an inverted one.
        if (showObject && showObjectMark) {
            if (objHeight >= 0) {
                fillTriangle(objDist - POINT_SIZE, objHeight + POINT_SIZE + MARK_HEIGHT, objDist, objHeight + POINT_SIZE, objDist + POINT_SIZE, objHeight + POINT_SIZE + MARK_HEIGHT);
            }
            else {
                fillTriangle(objDist - POINT_SIZE, objHeight - POINT_SIZE - MARK_HEIGHT, objDist, objHeight - POINT_SIZE, objDist + POINT_SIZE, objHeight - POINT_SIZE - MARK_HEIGHT);
            }
        }
        // Matching triangles above both focal points.
        if (showFocusMark) {
            fillTriangle(focal - POINT_SIZE, POINT_SIZE + MARK_HEIGHT, focal, POINT_SIZE, focal + POINT_SIZE, POINT_SIZE + MARK_HEIGHT);
            fillTriangle(-focal - POINT_SIZE, POINT_SIZE + MARK_HEIGHT, -focal, POINT_SIZE, -focal + POINT_SIZE, POINT_SIZE + MARK_HEIGHT);
        }
        // 文字列の描画
        if (showScale) {
            // Labels sit near the bottom edge because y grows upward: the lens line has its
            // baseline at -maxY + 8, the image line at -maxY + 32 and the object line at -maxY +
            // 56.
            g2.setColor(Color.black);
            g2.setFont(new Font(fontName, Font.PLAIN, STR_SIZE));
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            drawString("レンズ：焦点距離  " + (int)focal , -maxX + STR_LEFT, -maxY + STR_BOTTOM);
            if (showObject) {
                // The object distance is negated so it reads positive; all shown values are
                // truncated by the int casts.
                drawString("物体　：距離  " + -(int)objDist + "   大きさ  " + (int)objHeight, -maxX + STR_LEFT, -maxY + 24 + STR_SIZE * 2);
                // The image line is left out when no image forms.
                if (objDist + focal != 0) {
                    drawString("像　　：距離  " + (int)imgDist + "   大きさ  " + (int)(objHeight * magnif), -maxX + STR_LEFT, -maxY + 16 + STR_SIZE);
                }
            }
        }
    }

//********************************************************************************************************************
//
//  セッター
//
//********************************************************************************************************************
    //物体の距離を設定
    public void setA(double objD) {
        // Once painted the distance is clamped to [-maxX, -15]: with maxX = 400, setA(-500) gives
        // -400 and setA(0) gives -15, keeping the object half its width left of the lens and
        // objDist away from 0.
        objDist = objD;
        if (maxX > 0) {
            if (objDist <= -maxX) {
                objDist = -maxX;
            }
            if (objDist >= -OBJ_WIDTH / 2) {
                objDist = -OBJ_WIDTH / 2;
            }
        }
    }
    //物体の大きさを設定
    public void setH(double objH) {
        // Clamped to ±lensHeight / 2 once painted; lensHeight 540 gives ±270.
        objHeight = objH;
        if (lensHeight > 0) {
            if (objHeight <= -lensHeight / 2) {
                objHeight = -lensHeight / 2;
            }
            if (objHeight >= lensHeight / 2) {
                objHeight = lensHeight / 2;
            }
        }
    }
    //レンズの焦点距離を設定
    public void setF(double f) {
        // Clamped to [-maxX, maxX] once painted; 0 is accepted, and then no lens is drawn and the
        // ray families are skipped.
        focal = f;
        if (maxX > 0) {
            if (focal <= -maxX) {
                focal = -maxX;
            }
            if (focal >= maxX) {
                focal = maxX;
            }
        }
    }
    //光線の大きさを設定
    public void setT(double rayt) {
        // Unlike the other setters this clamps even before the first paint, when maxT is 0, so any
        // value then becomes 0.
        rayT = rayt;
        if (rayT <= -maxT) {
            rayT = -maxT;
        }
        if (rayT >= maxT) {
            rayT = maxT;
        }
    }
    //物体の表示・非表示を設定
    public void setShowObject(boolean b) {
        // Also moves where rays start and end, since iniT and finT read this flag.
        showObject = b;
    }
    //像の表示・非表示を設定
    public void setShowImage(boolean b) {
        showImage = b;
    }
    //3本の光線の表示・非表示を設定
    public void setShowThreeRays(boolean b) {
        showThreeRays = b;
    }
    //平行光線の表示・非表示を設定
    public void setShowParallelRays(boolean b) {
        showParallelRays = b;
    }
    //無数の光線の表示・非表示を設定
    public void setShowManyRays(boolean b) {
        showManyRays = b;
    }
    //補助線の表示・非表示を設定
    public void setShowDashLines(boolean b) {
        showDashLines = b;
    }
    //2倍焦点の表示・非表示を設定
    public void setShowTwiceFocus(boolean b) {
        showTwiceFocus = b;
    }
    //目盛の表示・非表示を設定
    public void setShowScale(boolean b) {
        showScale = b;
    }
    //物体のマークの表示・非表示を設定
    public void setShowObjectMark(boolean b) {
        showObjectMark = b;
    }
    //焦点のマークの表示・非表示を設定
    public void setShowFocusMark(boolean b) {
        showFocusMark = b;
    }
    //光線を最長に表示するかを設定
    public void setMaximizeT(boolean b) {
        maximizeT = b;
    }
    //倍率を設定
    public void setMag(double m) {
        // No repaint is issued here, so the new scale shows on the next paint; the same holds for
        // every setter.
        mag = m;
    }
    //ミュートを設定
    public void setMute(boolean b) {
        // Read by each sound method before it plays.
        mute = b;
    }

//********************************************************************************************************************
//
//  シフター
//
//********************************************************************************************************************
    //物体の距離を設定
    public void shiftA(double a) {
        // Deltas go through the setters so the same clamps apply: shiftA(-10) from -200 gives
        // -210.
        setA(objDist + a);
    }
    //物体の大きさを設定
    public void shiftH (double h) {
        setH(objHeight + h);
    }
    //レンズの焦点距離を設定
    public void shiftF(double f) {
        setF(focal + f);
    }
    //光線の大きさを設定
    public void shiftT(double t) {
        // Steps the ray end point, clamped to ±maxT by setT.
        setT(rayT + t);
    }

//********************************************************************************************************************
//
//  ゲッター
//
//********************************************************************************************************************
    //物体の距離を取得
    public double getA() {
        return objDist;
    }
    //物体の大きさを取得
    public double getH() {
        return objHeight;
    }
    //レンズの焦点距離を取得
    public double getF() {
        return focal;
    }
    //光線の大きさを取得
    public double getT() {
        return rayT;
    }
    //像までの距離を取得
    public double getB() {
        // Value from the last paint; changing the object or focal length does not update it until
        // the next paint.
        return imgDist;
    }
    //倍率を取得
    public double getM() {
        // Also from the last paint.
        return magnif;
    }
    //横軸の座標最大値を取得
    public int getMaxX() {
        // In model units; 0 before the first paint.
        return maxX;
    }
    //縦軸の座標最大値を取得
    public int getMaxY() {
        return maxY;
    }
    //光線の大きさ最大値を取得
    public int getMaxT() {
        return maxT;
    }
    //倍率を取得
    public double getMag() {
        return mag;
    }
    //ミュートフラグを取得
    public boolean getMute() {
        return mute;
    }

//********************************************************************************************************************
//
//  内部メソッド
//
//********************************************************************************************************************
    // マウスで物体上にあるかを判別
    public boolean isOnObj(double x, double y) {
        // Hit test on a 16 by 16 square (±POINT_SIZE) around the object tip, in model coordinates
        // with y up, so the caller must convert mouse positions first.
        if ((x <= (objDist + POINT_SIZE)) && (x >= (objDist - POINT_SIZE)) && (y <= (objHeight + POINT_SIZE)) && (y >= (objHeight - POINT_SIZE))) {
            return true;
        }
        else {
            return false;
        }
    }
    // マウスで左焦点座標上にあるかを判別
    public boolean isOnLFocus(double x, double y) {
        // Same square test around the front focal point at -focal on the axis.
        if ((x <= (-focal + POINT_SIZE)) && (x >= (-focal - POINT_SIZE)) && (y <= POINT_SIZE) && (y >= -POINT_SIZE)) {
            return true;
        }
        else {
            return false;
        }
    }
    // マウスで右焦点座標上にあるかを判別
    public boolean isOnRFocus(double x, double y) {
        // Same square test around the back focal point at +focal.
        if ((x <= (focal + POINT_SIZE)) && (x >= (focal - POINT_SIZE)) && (y <= POINT_SIZE) && (y >= -POINT_SIZE)) {
            return true;
        }
        else {
            return false;
        }
    }
    // アニメーションの光線最大フラグがtrueの際に残りの光線を計算
    public double finT() {
        double fT;
        // With the object shown and a real image, rays stop 100 past the image (defaults: 200 +
        // 100 = 300); with no object and a converging lens, 100 past the focal point where the
        // parallel rays meet; otherwise 100 short of the right edge. The result is capped at maxT.
        if (showObject && imgDist > 0 && objDist + focal != 0) {
            fT = imgDist + LINE_MARGIN;
        }
        else if (!showObject && focal > 0) {
            fT = focal +LINE_MARGIN;
        }
        else {
            fT = maxX - LINE_OVER;
        }
        if (fT < maxT) {
            return fT;
        }
        else {
            return maxT;
        }
    }
    // アニメーションの光線最大フラグがfalseの際に最低限の光線を計算
    public double iniT() {
        double iT;
        // Rays start at the object, or at the left edge when the object is hidden, but never left
        // of -maxT.
        if (showObject) {
            iT = objDist;
        }
        else {
            iT = -maxX;
        }
        if (iT > -maxT) {
            return iT;
        }
        else {
            return -maxT;
        }
    }
    // アニメーションの開始時に音声を再生
    public void soundStart() {
        if (!mute && waveStart != null) {
            // Rewinding first lets the clip replay from its start even after an earlier play has
            // finished.
            waveStart.setFramePosition(0);
            waveStart.start();
        }
    }
    // 光線の転換時に音声を再生
    public void soundRefract() {
        if (!mute && waveRefract != null) {
            waveRefract.setFramePosition(0);
            waveRefract.start();
        }
    }
    // 像描画時に音声を再生
    public void soundImage() {
        if (!mute && waveImage != null) {
            waveImage.setFramePosition(0);
            waveImage.start();
        }
    }

//********************************************************************************************************************
//
//  描画メソッド
//
//********************************************************************************************************************
    private void drawLine(double ax, double ay, double bx, double by) {
        // Maps model coordinates to the screen: x right of ox, y flipped about oy; each coordinate
        // is truncated to int separately.
        g2.drawLine(ox + (int)ax, oy - (int)ay, ox + (int)bx, oy - (int)by);
    }
    private void drawArrow(double ax, double ay, double bx, double by, double aw, double ah) {
        double sx, sy, trad, sinT, cosT;
        int[] drawx = new int[3];
        int[] drawy = new int[3];
        // Arrow-head template with its tip at the origin pointing along +x: with width 10 and
        // height 14 the base corners are (-14, -5) and (-14, 5).
        int[] rawx = {-(int)ah, 0, -(int)ah};
        int[] rawy = {-(int)(aw / 2), 0, (int)(aw / 2)};
        g2.drawLine(ox + (int)ax, oy - (int)ay, ox + (int)bx, oy - (int)by);
        // A zero-length line has no direction, so only the line is drawn, without a head.
        if (ax == bx && ay == by){
            return;
        }
        // The angle is taken in model coordinates (y up); each template corner is rotated by it,
        // added to the tip, and then flipped into screen y.
        trad = Math.atan2(-ay + by, bx - ax);
        sinT = Math.sin(trad);
        cosT = Math.cos(trad);
        for (int i = 0; i <= 2; i++) {
            sx = cosT * rawx[i] - sinT * rawy[i];
            sy = sinT * rawx[i] + cosT * rawy[i];
            drawx[i] = ox + (int)(bx + sx);
            drawy[i] = oy - (int)(by + sy);
        }
        // Filling and then outlining keeps the edge pixels in the same colour.
        g2.fillPolygon(drawx, drawy, 3);
        g2.drawPolygon(drawx, drawy, 3);
    }
    private void fillTriangle(double ax, double ay, double bx, double by, double cx, double cy) {
        int[] drawx = {ox + (int)ax, ox + (int)bx, ox + (int)cx};
        int[] drawy = {oy - (int)ay, oy - (int)by, oy - (int)cy};
        g2.fillPolygon(drawx, drawy, 3);
        g2.drawPolygon(drawx, drawy, 3);
    }
    private void drawCircle(double x, double y, double d) {
        Ellipse2D eliRect = new Ellipse2D.Double();
        // The corner is d/2 from the centre, so the circle's diameter is d: POINT_SIZE 8 gives
        // radius 4.
        eliRect.setFrameFromCenter(ox + x, oy - y, ox + x - d / 2, oy - y - d / 2);
        g2.draw(eliRect);
    }
    private void fillCircle(double x, double y, double d) {
        Ellipse2D eliRect = new Ellipse2D.Double();
        eliRect.setFrameFromCenter(ox + x, oy - y, ox + x - d / 2, oy - y - d / 2);
        g2.fill(eliRect);
        g2.draw(eliRect);
    }
    private  void fillBox(double x, double y, double w, double h) {
        Rectangle2D rec = new Rectangle2D.Double();
        // Centred box of full width w and height h.
        rec.setFrameFromCenter(ox + x, oy - y, ox + x - w / 2, oy - y - h / 2);
        g2.fill(rec);
        g2.draw(rec);
    }
    private  void fillChord(double x, double y, double w, double h, double a1, double a2) {
        Arc2D arc = new Arc2D.Double();
        // Arc2D angles are in degrees counter-clockwise from three o'clock; the CHORD type closes
        // the arc with a straight edge, so the fill is a circular segment.
        arc.setFrameFromCenter(ox + x, oy - y, ox + x - w / 2, oy - y - h / 2);
        arc.setAngleStart(a1);
        arc.setAngleExtent(a2);
        arc.setArcType(Arc2D.CHORD);
        g2.fill(arc);
        g2.draw(arc);
    }
    private  void drawString(String s, double x, double y) {
        // The point gives the left end of the text baseline.
        g2.drawString(s, ox + (int)x, oy - (int)y);
    }
    private  void drawPicture(BufferedImage bi, double x, double y) {
        int ix = bi.getWidth();
        int iy = bi.getHeight();
        // Unscaled picture centred on the point.
        g2.drawImage(bi, ox + (int)x - ix / 2, oy - (int)y - iy / 2, null);
    }
    private void drawPicture(BufferedImage bi, double x, double y, double w, double h) {
        double sx, sy;
        int ix = bi.getWidth();
        int iy = bi.getHeight();
        Rectangle2D rec = new Rectangle2D.Double();
        // The frame is w by |h| centred on (x, y); a zero side returns early because a zero scale
        // would make the transform non-invertible, which AffineTransformOp refuses.
        rec.setFrameFromCenter(ox + x, oy - y, ox + x - w / 2, oy - y - h / 2);
        double rw = rec.getWidth();
        double rh = rec.getHeight();
        if (rw == 0 || rh == 0) {
            return ;
        }
        // Moves the image centre to the origin, scales it to the box size, then moves it to the
        // box centre; the result is drawn relative to the box's top left corner.
        AffineTransform af = AffineTransform.getTranslateInstance(rw / 2, rh / 2);
        sx = rw / ix;
        sy = rh / iy;
        af.scale(sx, sy);
        af.translate(-ix / 2, -iy / 2);
        AffineTransformOp ato = new AffineTransformOp(af, new RenderingHints(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY));
        g2.drawImage(bi, ato, (int)rec.getX(), (int)rec.getY());
    }
    private void drawPicture(BufferedImage bi, double x, double y, double w, double h, boolean flipH, boolean flipV) {
        double sx, sy;
        int ix = bi.getWidth();
        int iy = bi.getHeight();
        Rectangle2D rec = new Rectangle2D.Double();
        rec.setFrameFromCenter(ox + x, oy - y, ox + x - w / 2, oy - y - h / 2);
        double rw = rec.getWidth();
        double rh = rec.getHeight();
        if (rw == 0 || rh == 0) {
            return ;
        }
        AffineTransform af = AffineTransform.getTranslateInstance(rw / 2, rh / 2);
        // A negative scale mirrors the picture about its own centre, because the centre is moved
        // to the origin before scaling.
        if (flipH && !flipV) {
            sx = - rw / ix;
            sy = rh / iy;
        }
        else if (!flipH && flipV) {
            sx = rw / ix;
            sy = - rh / iy;
        }
        else if (flipH && flipV) {
            sx = - rw / ix;
            sy = - rh / iy;
        }
        else {
            sx = rw / ix;
            sy = rh / iy;
        }
        af.scale(sx, sy);
        af.translate(-ix / 2, -iy / 2);
        AffineTransformOp ato = new AffineTransformOp(af, new RenderingHints(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY));
        g2.drawImage(bi, ato, (int)rec.getX(), (int)rec.getY());
    }
}
