/*
 * Builds the row of controls under the lens diagram and turns their state, mouse drags on the
 * diagram and a Swing timer into calls on the LensSimuPanel given to setSimuPanel. One shared
 * listener recomputes every display flag from all checkboxes and radio buttons, so the result
 * never depends on which control fired. A mouse press records which handle was grabbed and where;
 * drags then pass position changes to simu until release clears the grab. The animation button
 * resets t and starts the timer, which advances t each tick until it reaches finT and then shows
 * the image.
 */
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.Timer;

/**
 * シミュレーション画面の下に置くコントローラ画面。各コントロールの状態を LensSimuPanel に伝え、
 * シミュレーション画面上のマウス操作で物体や焦点を動かし、光線のアニメーションを動かす。
 */
public class LensCtrlPanel extends JPanel implements MouseListener, MouseMotionListener {
    /**
     * With a step of 5 every 20 ms, t grows by 250 per second.
     */
    private final int ANIME_DELAY = 20;                 // アニメーションの間隔（ミリ秒）
    private final double ANIME_STEP = 5;                // 1コマで光線が伸びる長さ

    // コントロール
    private JRadioButton moveObj = new JRadioButton("物体を動かす", true);
    private JRadioButton moveFocus = new JRadioButton("焦点を動かす");
    private JCheckBox showObj = new JCheckBox("物体", true);
    private JCheckBox threeRays = new JCheckBox("3本の光線", true);
    private JCheckBox twiceFocus = new JCheckBox("2倍焦点");
    private JCheckBox scale = new JCheckBox("目盛");
    private JButton animation = new JButton("アニメーション");
    private Timer timer;                                // アニメーション用タイマー

    /**
     * Must be set through setSimuPanel before any control, timer tick or mouse event reaches this
     * panel, since every listener and handler calls simu directly.
     */
    private LensSimuPanel simu;                         // シミュレーション画面
    /**
     * Kept in world coordinates so each drag step moves by the change since the previous event,
     * not since the press.
     */
    private double lastX, lastY;                        // 直前のマウス位置
    /**
     * At most one focus flag is set by a press, and release clears all three.
     */
    private boolean onObj, onRFocus, onLFocus;          // つかんでいる物体、焦点

//********************************************************************************************************************
//
//  コンストラクタ
//
//********************************************************************************************************************
    public LensCtrlPanel() {
        ButtonGroup group = new ButtonGroup();
        group.add(moveObj);
        group.add(moveFocus);
        add(moveObj);
        add(moveFocus);
        add(showObj);
        add(threeRays);
        add(twiceFocus);
        add(scale);
        add(animation);
        // コントロールの状態をシミュレーション画面に反映
        ActionListener update = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Handles are marked on the diagram for whichever drag mode is selected.
                simu.setShowObjectMark(moveObj.isSelected());
                simu.setShowFocusMark(moveFocus.isSelected());
                // With the object off, parallel incoming rays replace object, image and traced
                // rays; with it on, threeRays chooses between three rays and many, e.g. object on
                // and threeRays off gives many rays true, three rays false, parallel false.
                boolean obj = showObj.isSelected();
                simu.setShowObject(obj);
                simu.setShowImage(obj);
                simu.setShowThreeRays(obj && threeRays.isSelected());
                simu.setShowManyRays(obj && !threeRays.isSelected());
                simu.setShowParallelRays(!obj);
                simu.setShowTwiceFocus(twiceFocus.isSelected());
                simu.setShowScale(scale.isSelected());
                simu.repaint();
            }
        };
        // Only these six controls share the listener; the animation button has its own.
        moveObj.addActionListener(update);
        moveFocus.addActionListener(update);
        showObj.addActionListener(update);
        threeRays.addActionListener(update);
        twiceFocus.addActionListener(update);
        scale.addActionListener(update);
        // アニメーションの1コマ
        timer = new Timer(ANIME_DELAY, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // t is read before the step so a crossing of zero can be seen: with t at -3 and a
                // step of 5, t becomes 2 and soundRefract plays on that tick only.
                double t = simu.getT();
                simu.shiftT(ANIME_STEP);
                if (t <= 0 && simu.getT() > 0) {
                    simu.soundRefract();
                }
                // The timer stops itself here; maximizing t, showing the image again as the
                // showObj checkbox says and turning on dashed lines give the final frame, and
                // soundImage plays once.
                if (simu.getT() >= simu.finT()) {
                    timer.stop();
                    simu.setMaximizeT(true);
                    simu.setShowImage(showObj.isSelected());
                    simu.setShowDashLines(true);
                    simu.soundImage();
                }
                simu.repaint();
            }
        });
        // アニメーションの開始（実行中なら最初から）
        animation.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                timer.stop();
                simu.setMaximizeT(false);
                // The image and dashed lines stay hidden until the final tick turns them back on,
                // so they never show while rays are still growing.
                simu.setShowImage(false);
                simu.setShowDashLines(false);
                simu.setT(simu.iniT());
                simu.soundStart();
                simu.repaint();
                timer.start();
            }
        });
    }

//********************************************************************************************************************
//
//  セッター
//
//********************************************************************************************************************
    //シミュレーション画面を設定
    public void setSimuPanel(LensSimuPanel s) {
        simu = s;
    }
    //倍率を設定（文字の大きさ）
    public void setMag(double mag) {
        for (Component c : getComponents()) {
            // Each direct child gets 12 × mag points, so mag 1.5 gives 18.
            c.setFont(c.getFont().deriveFont((float)(12.0 * mag)));
        }
    }

//********************************************************************************************************************
//
//  ゲッター
//
//********************************************************************************************************************
    public boolean getShowObj() {
        return showObj.isSelected();
    }
    public boolean getThreeRays() {
        return threeRays.isSelected();
    }
    public boolean getTwiceFocus() {
        return twiceFocus.isSelected();
    }
    public boolean getScale() {
        return scale.isSelected();
    }
    public boolean getMoveObj() {
        return moveObj.isSelected();
    }
    public boolean getMoveFocus() {
        return moveFocus.isSelected();
    }

//********************************************************************************************************************
//
//  クリック
//
//********************************************************************************************************************
    public void doClickShowObj() {
        // doClick goes through the same action listener as a user click, so simu is updated
        // together with the control.
        showObj.doClick();
    }
    public void doClickThreeRays() {
        threeRays.doClick();
    }
    public void doClickTwiceFocus() {
        twiceFocus.doClick();
    }
    public void doClickScale() {
        scale.doClick();
    }
    public void doClickMoveObj() {
        moveObj.doClick();
    }
    public void doClickMoveFocus() {
        moveFocus.doClick();
    }

//********************************************************************************************************************
//
//  マウスイベント
//
//********************************************************************************************************************
    @Override
    public void mousePressed(MouseEvent e) {
        // 画面座標から世界座標へ
        lastX = e.getX() / simu.getMag() - simu.getMaxX();
        // Screen y grows downward and world y upward, hence maxY minus; with mag 1, maxX 400 and
        // maxY 300, pixel (200, 200) becomes world (-200, 100).
        lastY = simu.getMaxY() - e.getY() / simu.getMag();
        // Only handles of the selected mode can be grabbed, so pressing a focus in object mode
        // leaves every flag false.
        if (moveObj.isSelected()) {
            onObj = simu.isOnObj(lastX, lastY);
        }
        else {
            onRFocus = simu.isOnRFocus(lastX, lastY);
            // When both foci test as hit, the right one wins.
            onLFocus = !onRFocus && simu.isOnLFocus(lastX, lastY);
        }
    }
    @Override
    public void mouseDragged(MouseEvent e) {
        double x = e.getX() / simu.getMag() - simu.getMaxX();
        double y = simu.getMaxY() - e.getY() / simu.getMag();
        // Changes are in world units, so the same hand motion moves the model by the same amount
        // at any window size.
        double dx = x - lastX;
        double dy = y - lastY;
        lastX = x;
        lastY = y;
        if (onObj) {
            simu.shiftA(dx);
            simu.shiftH(dy);
        }
        else if (onRFocus) {
            simu.shiftF(dx);
        }
        else if (onLFocus) {
            // The left focus mirrors the right one, so its motion is negated: dragging it left by
            // 20 adds 20 to the focal length.
            simu.shiftF(-dx);
        }
        simu.repaint();
    }
    @Override
    public void mouseReleased(MouseEvent e) {
        // Clearing every grab stops a later drag without a fresh press from moving anything.
        onObj = false;
        onRFocus = false;
        onLFocus = false;
    }
    @Override
    public void mouseClicked(MouseEvent e) {
    }
    @Override
    public void mouseEntered(MouseEvent e) {
    }
    @Override
    public void mouseExited(MouseEvent e) {
    }
    @Override
    public void mouseMoved(MouseEvent e) {
    }
}
