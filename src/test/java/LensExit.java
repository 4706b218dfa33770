/*
 * Starts the application, then clicks the first item of the first menu on the event thread.
 */
import java.awt.EventQueue;
import java.awt.Frame;

import javax.swing.JFrame;

/**
 * テスト用の起動：LensApplication を起動し、画面ができたらメニューの「ファイル → 終了」をクリックする。
 */
public class LensExit {
    public static void main(String[] args) throws Exception {
        LensApplication.main(args);
        EventQueue.invokeAndWait(() -> {
            // Takes the first frame created.
            JFrame frame = (JFrame) Frame.getFrames()[0];
            frame.getJMenuBar().getMenu(0).getItem(0).doClick();
        });
    }
}
