/*
 * Starts the real application and drives it as a user would, then checks simu state and colours
 * sampled from an offscreen render. start clears saved settings, launches main, and finds the
 * showing frame with simu in the centre and ctrl in the south of its layout. Helpers convert world
 * coordinates to pixels, send synthetic press, drag and release events, click menu items and
 * answer their option dialogs by setting the pane value. All Swing access goes through onEdt so
 * the event thread and the test thread see the same state.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * LensApplication.main が組み立てた画面を、利用者と同じくコントロール、マウス、メニューで操作する。
 * 倍率 1（800×600）なので、世界座標 1 が 1 ピクセルになる。
 */
public class LensApplicationTest {
    /**
     * Alpha is masked off so the constant matches pixel(), which masks the same way.
     */
    static final int CYAN = Color.cyan.getRGB() & 0xffffff;
    static final int WHITE = 0xffffff;
    static final int BLACK = 0;
    static final int RED = 0xff0000;
    static final int GREEN = 0x00ff00;
    static final int RAY = 0xc88200;                    // LensSimuPanel の RAY_COLOR

    JFrame frame;
    LensSimuPanel simu;
    LensCtrlPanel ctrl;

    @BeforeEach
    void start() throws Exception {
        // 前回の実行で保存された設定を消してから起動
        String appData = System.getenv("APPDATA") + "\\" + LensApplication.PUBLISH + "\\" + LensApplication.TITLE;
        // Deleting the saved properties file makes every test start from default values such as a
        // = -200 and f = 100; if the file is absent, delete just returns false.
        new File(appData + "\\" + LensApplication.PROP).delete();
        LensApplication.main(new String[0]);
        onEdt(() -> {
            // Frames disposed by earlier tests are still listed but not showing, so only this
            // run's frame is taken.
            for (Frame f : Frame.getFrames()) {
                if (f.isShowing()) {
                    frame = (JFrame) f;
                }
            }
            BorderLayout layout = (BorderLayout) frame.getContentPane().getLayout();
            simu = (LensSimuPanel) layout.getLayoutComponent(BorderLayout.CENTER);
            ctrl = (LensCtrlPanel) layout.getLayoutComponent(BorderLayout.SOUTH);
        });
        paint();
    }

    @AfterEach
    void close() throws Exception {
        // Disposing on the event thread keeps the next test's search for a showing frame from
        // finding this one.
        onEdt(() -> frame.dispose());
    }

    @Test
    void startOpensWindowWithDiagramControlsMenusAndIcon() {
        assertEquals("レンズによる像", frame.getTitle());
        assertNotNull(frame.getIconImage());
        assertEquals(3, frame.getJMenuBar().getMenuCount());
        assertTrue(simu.isShowing() && ctrl.isShowing());
        assertTrue(ctrl.getMoveObj() && ctrl.getShowObj() && ctrl.getThreeRays());
        assertTrue(!ctrl.getMoveFocus() && !ctrl.getTwiceFocus() && !ctrl.getScale());
    }

    @Test
    void diagramDrawsConvexOrConcaveLensAndImage() throws Exception {
        // a = -200, f = 100: 実像、倒立、同じ大きさ
        BufferedImage img = paint();
        // With a = -200 and f = 100, 1/b = 1/a + 1/f gives b = 200 and m = b/a = -1; with f = -100
        // the same formulas give b = -200/3 and m = 1/3.
        assertEquals(200, simu.getB(), 1e-9);
        assertEquals(-1, simu.getM(), 1e-9);
        assertEquals(CYAN, pixel(img, 10, -30));
        // f < 0: 凹レンズは中心が薄く、像は虚像で正立
        onEdt(() -> simu.setF(-100));
        img = paint();
        assertEquals(WHITE, pixel(img, 10, -30));
        assertEquals(-200.0 / 3, simu.getB(), 1e-9);
        assertEquals(1.0 / 3, simu.getM(), 1e-9);
    }

    @Test
    void dragMovesObjectAndImageFollows() throws Exception {
        // Screen y points down, so a drag of -10 pixels raises h from 100 to 110, while a goes
        // from -200 to -180; then 1/b = 1/100 - 1/180 gives b = 225.
        drag(-200, 100, 20, -10);
        assertEquals(-180, simu.getA(), 1e-9);
        assertEquals(110, simu.getH(), 1e-9);
        paint();
        assertEquals(225, simu.getB(), 1e-9);
        // レンズを越えては動かない
        drag(-180, 110, 300, 0);
        // A 300 pixel drag would put a at 120, but it stops at -15.
        assertEquals(-15, simu.getA(), 1e-9);
    }

    @Test
    void dragMovesFocusAndLensTurnsConcave() throws Exception {
        // 物体モードでは焦点をつかまない
        drag(100, 0, 20, 0);
        assertEquals(100, simu.getF(), 1e-9);
        onEdt(() -> ctrl.doClickMoveFocus());
        // Dragging the left focus 20 pixels left raises f to 120; the right focus at 120 dragged
        // 170 left then brings f to -50, turning the lens concave.
        drag(-100, 0, -20, 0);
        assertEquals(120, simu.getF(), 1e-9);
        drag(120, 0, -170, 0);
        assertEquals(-50, simu.getF(), 1e-9);
        assertEquals(WHITE, pixel(paint(), 10, -30));
    }

    @Test
    void objectOffShowsParallelRays() throws Exception {
        int unit = (int) (2 * simu.getMaxY() * 0.9) / 8;
        assertEquals(WHITE, pixel(paint(), -300, unit));
        onEdt(() -> ctrl.doClickShowObj());
        BufferedImage img = paint();
        assertEquals(RAY, pixel(img, -300, unit));
        assertEquals(WHITE, pixel(img, -200, 50));
        // With the object off, rays start at the left edge, where with it on the animation test
        // sees t start at a = -200.
        assertEquals(-simu.getMaxX(), simu.iniT(), 1e-9);
    }

    @Test
    void threeRaysOffDrawsManyRaysThroughImage() throws Exception {
        BufferedImage img = paint();
        assertEquals(RED, pixel(img, -100, 100));
        assertEquals(GREEN, pixel(img, -100, 50));
        onEdt(() -> ctrl.doClickThreeRays());
        img = paint();
        assertNotEquals(RED, pixel(img, -100, 100));
        assertEquals(RAY, pixel(img, -100, 50));
        // 物体を前の焦点に置くと像はできず、光線は中心を通る光線と平行に進む
        drag(-200, 100, 100, 0);
        img = paint();
        int unit = (int) (2 * simu.getMaxY() * 0.9) / 8;
        assertEquals(RAY, pixel(img, 100, 2 * unit - 100));
        assertEquals(WHITE, pixel(img, 200, -100));
    }

    @Test
    void twiceFocusMarksTwoFocalLengths() throws Exception {
        assertEquals(WHITE, pixel(paint(), 200, 4));
        onEdt(() -> ctrl.doClickTwiceFocus());
        assertEquals(RED, pixel(paint(), 200, 4));
    }

    @Test
    void scaleDrawsTicksAndLengths() throws Exception {
        BufferedImage img = paint();
        assertEquals(WHITE, pixel(img, 50, 5));
        int before = darkPixelsAtBottomLeft(img);
        onEdt(() -> ctrl.doClickScale());
        img = paint();
        assertEquals(BLACK, pixel(img, 50, 5));
        assertTrue(darkPixelsAtBottomLeft(img) > before + 100);
    }

    @Test
    void initializeRestoresWindowParametersAndControls() throws Exception {
        onEdt(() -> {
            frame.setSize(900, 700);
            simu.setA(-150);
            simu.setMute(true);
            ctrl.doClickMoveFocus();
            ctrl.doClickShowObj();
            ctrl.doClickScale();
        });
        // The second menu's second item asks for confirmation; YES resets size, parameters, mute
        // and controls together.
        answer(confirm(menuItem(1, 1)), JOptionPane.YES_OPTION);
        assertEquals(800, frame.getWidth());
        assertEquals(600, frame.getHeight());
        assertEquals(-200, simu.getA(), 1e-9);
        assertTrue(!simu.getMute() && ctrl.getMoveObj() && ctrl.getShowObj() && !ctrl.getScale());
        assertEquals(WHITE, pixel(paint(), 50, 5));
    }

    @Test
    void infoShowsVersionWithIcon() throws Exception {
        JDialog dialog = confirm(menuItem(2, 1));
        JOptionPane pane = (JOptionPane) dialog.getContentPane().getComponent(0);
        assertEquals("このソフトについて", dialog.getTitle());
        assertTrue(pane.getMessage().toString().contains("Ver.3.10"));
        assertNotNull(pane.getIcon());
        answer(dialog, JOptionPane.OK_OPTION);
    }

    @Test
    void resizeScalesDrawingAndFonts() throws Exception {
        onEdt(() -> frame.setSize(1200, 900));
        // The resize is handled later on the event thread, so mag is polled for up to 5 s; 1200 /
        // 800 gives 1.5, and fonts become 12 × 1.5 = 18.
        for (int i = 0; i < 100 && simu.getMag() != 1.5; i++) {
            Thread.sleep(50);
        }
        assertEquals(1.5, simu.getMag(), 1e-9);
        assertEquals(18, ctrl.getComponent(0).getFont().getSize());
        assertEquals(18, frame.getJMenuBar().getMenu(0).getFont().getSize());
        assertEquals(18, menuItem(0, 0).getFont().getSize());
    }

    @Test
    void animationGrowsRaysThenShowsImageWithSounds() throws Exception {
        File sound = new File("lens-sound.raw");
        long before = sound.length();
        onEdt(() -> animation().doClick());
        BufferedImage img = paint();
        // Right after the click, t equals iniT, the object position, so neither the image nor rays
        // past the lens are drawn yet.
        assertEquals(-200, simu.getT(), 1e-9);
        assertEquals(WHITE, pixel(img, 200, -50));
        assertEquals(WHITE, pixel(img, 50, 50));
        waitAnimation();
        assertEquals(300, simu.getT(), 1e-9);
        img = paint();
        assertEquals(0xffff50, pixel(img, 200, -50));
        assertEquals(RED, pixel(img, 50, 50));
        // 終わった後は、物体を動かしても光線が最後まで伸びる
        onEdt(() -> simu.setA(-150));
        paint();
        // Once the timer has set maximizeT, t follows finT as the object moves, here from 300 to
        // 400.
        assertEquals(400, simu.getT(), 1e-9);
        // 代替の音声デバイスは、前に鳴らした音をクリップの巻き戻しで書き出す
        onEdt(() -> animation().doClick());
        waitAnimation();
        assertTrue(sound.length() >= before + 3 * 8820);
    }

    @Test
    void soundMenuTurnsAnimationSoundsOffAndOn() throws Exception {
        File sound = new File("lens-sound.raw");
        // The second menu's first item toggles mute only on YES; NO leaves it as it was.
        answer(confirm(menuItem(1, 0)), JOptionPane.NO_OPTION);
        assertTrue(!simu.getMute());
        answer(confirm(menuItem(1, 0)), JOptionPane.YES_OPTION);
        assertTrue(simu.getMute());
        long before = sound.length();
        for (int i = 0; i < 2; i++) {
            onEdt(() -> animation().doClick());
            waitAnimation();
        }
        // Two muted runs must not add any bytes to the sound file.
        assertEquals(before, sound.length());
        answer(confirm(menuItem(1, 0)), JOptionPane.YES_OPTION);
        assertTrue(!simu.getMute());
    }

    @Test
    void usageOpensHelpPageInBrowser() throws Exception {
        assertTrue(browsed(menuItem(2, 0)).endsWith("help.html"));
    }

    @Test
    void homePageOpensUrlInBrowser() throws Exception {
        assertEquals("https://home.example/", browsed(menuItem(2, 2)));
    }

//********************************************************************************************************************
//
//  補助メソッド
//
//********************************************************************************************************************
    static void onEdt(Runnable r) throws Exception {
        // invokeAndWait blocks until the task has run on the event thread, and an exception there
        // comes back wrapped in InvocationTargetException.
        EventQueue.invokeAndWait(r);
    }

    // シミュレーション画面を描画した画像
    BufferedImage paint() throws Exception {
        // Rendering into an image of simu's own size lets pixels be checked without reading the
        // screen.
        BufferedImage img = new BufferedImage(simu.getWidth(), simu.getHeight(), BufferedImage.TYPE_INT_RGB);
        onEdt(() -> simu.paint(img.createGraphics()));
        return img;
    }

    // 世界座標 (x, y) の色
    int pixel(BufferedImage img, int x, int y) {
        // Screen centre is world origin; with width 800, world x 10 is column 410, and world y -30
        // is 30 rows below the centre row.
        return img.getRGB(simu.getWidth() / 2 + x, simu.getHeight() / 2 - y) & 0xffffff;
    }

    int darkPixelsAtBottomLeft(BufferedImage img) {
        int n = 0;
        for (int x = 0; x < 250; x++) {
            for (int y = img.getHeight() - 70; y < img.getHeight(); y++) {
                // A pixel counts as dark when the top bit of every colour channel is zero, so
                // anything at or below 127 in all channels is counted in the 250 × 70 bottom-left
                // strip.
                n += (img.getRGB(x, y) & 0x808080) == 0 ? 1 : 0;
            }
        }
        return n;
    }

    // 世界座標 (x, y) から (dx, dy) ピクセルだけマウスでドラッグ
    void drag(double x, double y, int dx, int dy) throws Exception {
        // Inverse of LensCtrlPanel's conversion at mag 1, truncated to whole pixels.
        int sx = (int) (x + simu.getMaxX());
        int sy = (int) (simu.getMaxY() - y);
        onEdt(() -> {
            simu.dispatchEvent(new MouseEvent(simu, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, sx, sy, 1, false, MouseEvent.BUTTON1));
            // Two drag events go through the handler's step-by-step deltas, and they still add up
            // to the full dx and dy.
            simu.dispatchEvent(new MouseEvent(simu, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, sx + dx / 2, sy + dy / 2, 0, false));
            simu.dispatchEvent(new MouseEvent(simu, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, sx + dx, sy + dy, 0, false));
            simu.dispatchEvent(new MouseEvent(simu, MouseEvent.MOUSE_RELEASED, 0, 0, sx + dx, sy + dy, 1, false, MouseEvent.BUTTON1));
        });
    }

    JButton animation() {
        // The animation button is the last component added to ctrl.
        return (JButton) ctrl.getComponent(ctrl.getComponentCount() - 1);
    }

    // アニメーションが終わるまで待つ
    void waitAnimation() throws Exception {
        // A one-element array lets the event-thread lambda pass its result out; polling gives up
        // after 200 × 50 ms.
        boolean[] end = new boolean[1];
        for (int i = 0; i < 200 && !end[0]; i++) {
            Thread.sleep(50);
            onEdt(() -> end[0] = simu.getT() >= simu.finT());
        }
    }

    // メニュー項目をクリックし、テスト用のブラウザが開いたものを返す
    static String browsed(JMenuItem item) throws Exception {
        File file = new File("target/browsed.txt");
        // The old file is deleted so a stale target from an earlier test cannot be read; polling
        // stops once the file has content or after 5 s.
        file.delete();
        onEdt(() -> item.doClick());
        for (int i = 0; i < 100 && file.length() == 0; i++) {
            Thread.sleep(50);
        }
        return Files.readString(file.toPath()).trim();
    }

    JMenuItem menuItem(int menu, int item) {
        return frame.getJMenuBar().getMenu(menu).getItem(item);
    }

    // メニュー項目をクリックし、開いたダイアログを返す
    static JDialog confirm(JMenuItem item) throws Exception {
        // invokeLater is needed because doClick does not return while the modal dialog is open, so
        // the test thread has to keep running to find the dialog.
        EventQueue.invokeLater(() -> item.doClick());
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    return (JDialog) w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("ダイアログが開かない");
    }

    // ダイアログに答え、答えを受けた処理が終わるまで待つ
    static void answer(JDialog dialog, int option) throws Exception {
        JOptionPane pane = (JOptionPane) dialog.getContentPane().getComponent(0);
        // Setting the pane's value closes its dialog; the empty invokeAndWait afterwards waits for
        // work queued by the answer's handler.
        onEdt(() -> pane.setValue(option));
        for (int i = 0; i < 100 && dialog.isDisplayable(); i++) {
            Thread.sleep(50);
        }
        onEdt(() -> {
        });
    }
}
