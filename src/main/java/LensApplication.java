/*
 * Builds and runs the lens-image simulator window. It sets a global UI font, puts the simulation
 * panel in the center and the control panel below it, and adds a menu for exit, sound, reset,
 * help, about and homepage. Before the window is shown, it loads a properties file from the user's
 * application-data folder to restore window bounds, lens parameters and control toggles. Resize
 * and move listeners keep the window keys of that same Properties object up to date. A shutdown
 * hook adds the simulation and control state and writes the file back.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

public class LensApplication {
	/**
	 * Used for the frame title, the about dialog and the settings folder name, so changing it
	 * moves where saved settings are read and written.
	 */
	public static final String TITLE = "レンズによる像";
	public static final String VERSION = "Ver.3.10";
	public static final String DATE = "(2020/02/23)";
	public static final String YEARS = "2010-2020";
	public static final String AUTHOR = "A.Sample and B.Example";
	public static final String PUBLISH = "Sample Workshop";
	public static final String URL = "https://home.example/";
	/**
	 * Resolved relative to the package of the simulation panel's class, not the working directory.
	 */
	public static final String ICON = "icon_lens.gif";
	public static final String PROP = "lens.properties";

	// 基本サイズ（初期値）
	public static final int INI_WIDTH = 800; // 幅
	/**
	 * Base size at which the scale factor is 1.0; resizing scales the panels and fonts against
	 * this pair.
	 */
	public static final int INI_HEIGHT = 600; // 高さ

	/**
	 * The steps run in this order: fonts, panels, menus, restore from the file, listeners,
	 * shutdown hook, and showing the frame last, so the restored state is in place before the
	 * first paint.
	 */
	public static void main(String[] args) {

		// 使用フォントの指定
		Enumeration keys = UIManager.getDefaults().keys();
		// This must finish before any component is created, because components take their fonts
		// from these defaults when they are built; style and size of each default are kept and
		// only the family is replaced.
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			Object value = UIManager.get(key);
			if (value instanceof FontUIResource) {
				FontUIResource fontRes = (FontUIResource) value;
				Font font = new Font("UD デジタル 教科書体 N-B", fontRes.getStyle(), fontRes.getSize());
				UIManager.put(key, new FontUIResource(font));
			}
		}

		// フレーム
		final JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(INI_WIDTH, INI_HEIGHT);
		frame.setTitle(TITLE);

		// パネルの構築
		final LensSimuPanel simu = new LensSimuPanel(); // シミュレーション画面
		final LensCtrlPanel ctrl = new LensCtrlPanel(); // コントローラ画面
		// The control panel gets a reference to the simulation panel and also receives its mouse
		// events below, so dragging on the drawing is handled by the controls.
		ctrl.setSimuPanel(simu);

		// マウスイベントの登録
		simu.addMouseListener(ctrl);
		simu.addMouseMotionListener(ctrl);

		// コンテントの構築
		Container container = frame.getContentPane();
		container.add(simu, BorderLayout.CENTER);
		container.add(ctrl, BorderLayout.SOUTH);

		// アイコンの登録
		ImageIcon icon = new ImageIcon(simu.getClass().getResource(ICON));
		frame.setIconImage(icon.getImage());

		// メニューバー
		JMenuBar menuBar = new JMenuBar();

		// メニュー
		JMenu menu1 = new JMenu("ファイル (F)");
		menu1.setMnemonic('F');
		JMenu menu2 = new JMenu("設定 (O)");
		menu2.setMnemonic('O');
		JMenu menu3 = new JMenu("ヘルプ (H)");
		menu3.setMnemonic('H');

		// メニュー項目
		JMenuItem menuItem1a = new JMenuItem("終了 (X)");
		menuItem1a.setMnemonic('X');
		JMenuItem menuItem2a = new JMenuItem("効果音 (S)");
		menuItem2a.setMnemonic('S');
		JMenuItem menuItem2b = new JMenuItem("初期化 (I)");
		menuItem2b.setMnemonic('I');
		JMenuItem menuItem3a = new JMenuItem("使い方 (U)");
		menuItem3a.setMnemonic('U');
		JMenuItem menuItem3b = new JMenuItem("情報 (A)");
		menuItem3b.setMnemonic('A');
		JMenuItem menuItem3c = new JMenuItem("ホームページ (H)");
		menuItem3c.setMnemonic('H');

		// 終了
		menuItem1a.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.exit(0);
			}
		});

		// 効果音の有効無効
		menuItem2a.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean mute = simu.getMute();
				String title = "効果音の設定";
				String msg;
				if (mute) {
					msg = "効果音を有効にしますか？";
				} else {
					msg = "効果音を無効にしますか？";
				}
				int selectedButton = JOptionPane.showConfirmDialog(frame, msg, title, JOptionPane.YES_NO_OPTION);
				// Yes flips the current state: a muted simulator is unmuted and a sounding one is
				// muted; No or closing the dialog leaves it unchanged.
				if (selectedButton == JOptionPane.YES_OPTION) {
					simu.setMute(!mute);
				}
			}
		});

		// 初期化
		menuItem2b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String title = "設定の初期化";
				String msg = "<html>すべての設定を元に戻します。<br>よろしいですか？</html>";
				int selectedButton = JOptionPane.showConfirmDialog(frame, msg, title, JOptionPane.YES_NO_OPTION);
				if (selectedButton != JOptionPane.YES_OPTION) {
					return;
				}
				// ウィンドウの初期化
				frame.setExtendedState(Frame.NORMAL);
				frame.setBounds(0, 0, INI_WIDTH, INI_HEIGHT);

				// パラメータの初期化
				simu.setA(LensSimuPanel.INI_A);
				simu.setH(LensSimuPanel.INI_H);
				simu.setF(LensSimuPanel.INI_F);
				simu.setMute(false);

				// コントロール状態の初期化
				if (!ctrl.getShowObj())
					ctrl.doClickShowObj();
				if (!ctrl.getThreeRays())
					ctrl.doClickThreeRays();
				if (ctrl.getTwiceFocus())
					ctrl.doClickTwiceFocus();
				if (ctrl.getScale())
					ctrl.doClickScale();
				if (!ctrl.getMoveObj())
					ctrl.doClickMoveObj();

				// 再描画
				simu.repaint();
			}
		});

		// 使い方
		menuItem3a.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Desktop desktop = Desktop.getDesktop();
				File file = new File("help.html");
				try {
					// help.html is resolved against the working directory; any failure, such as a
					// missing browser, is silently ignored.
					desktop.browse(file.toURI());
				} catch (Exception ex) {
				}
			}
		});

		// 情報
		menuItem3b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String msg = "<html><center>" + TITLE + "<br>";
				msg += VERSION + " ";
				msg += DATE + "<br>";
				msg += "<br>";
				msg += "Copyright(C) " + YEARS + "<br>";
				msg += AUTHOR + "<br>";
				msg += "All rights reserved.</center></html>";
				JOptionPane.showMessageDialog(frame, msg, "このソフトについて", JOptionPane.INFORMATION_MESSAGE, icon);
			}
		});

		// ホームページ
		menuItem3c.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Desktop desktop = Desktop.getDesktop();
				try {
					desktop.browse(new URI(URL));
				} catch (Exception ex) {
				}
			}
		});

		// 構築
		menuBar.add(menu1);
		menuBar.add(menu2);
		menuBar.add(menu3);
		menu1.add(menuItem1a);
		menu2.add(menuItem2a);
		menu2.add(menuItem2b);
		menu3.add(menuItem3a);
		menu3.add(menuItem3b);
		menu3.add(menuItem3c);

		// フレームの設定
		frame.setJMenuBar(menuBar);

		// プロパティの読み込み
		final Properties prop = new Properties();
		try {
			// The settings path is APPDATA, then the publisher, then the title, joined with
			// backslashes; a missing or unreadable file leaves prop empty, so every block below is
			// skipped and defaults stay.
			String appData = System.getenv("APPDATA") + "\\" + PUBLISH + "\\" + TITLE;
			File file = new File(appData + "\\" + PROP);
			InputStream input = new FileInputStream(file);
			prop.load(input);
			input.close();
		} catch (Exception e) {
		}

		// フレームの設定（設定された値を反映）
		if (prop.containsKey("frame_x") && prop.containsKey("frame_y")) {
			int x = Integer.parseInt(prop.getProperty("frame_x"));
			int y = Integer.parseInt(prop.getProperty("frame_y"));
			frame.setLocation(x, y);
		}
		if (prop.containsKey("frame_width") && prop.containsKey("frame_height")) {
			int width = Integer.parseInt(prop.getProperty("frame_width"));
			int height = Integer.parseInt(prop.getProperty("frame_height"));
			frame.setSize(width, height);
		}
		if (prop.containsKey("frame_maximized")) {
			boolean maximized = Boolean.parseBoolean(prop.getProperty("frame_maximized"));
			if (maximized) {
				frame.setExtendedState(Frame.MAXIMIZED_BOTH);
			}
		}

		// パラメータの設定（設定された値を反映）
		if (prop.containsKey("simu_a") && prop.containsKey("simu_h") && prop.containsKey("simu_f")) {
			double a = Double.parseDouble(prop.getProperty("simu_a"));
			double h = Double.parseDouble(prop.getProperty("simu_h"));
			double f = Double.parseDouble(prop.getProperty("simu_f"));
			simu.setA(a);
			simu.setH(h);
			simu.setF(f);
		}
		if (prop.containsKey("simu_mute")) {
			boolean mute = Boolean.parseBoolean(prop.getProperty("simu_mute"));
			simu.setMute(mute);
		}

		// コントロール状態の設定（設定された値を反映）
		if (prop.containsKey("ctrl_moveFocus")) {
			boolean value = Boolean.parseBoolean(prop.getProperty("ctrl_moveFocus"));
			if (value)
				ctrl.doClickMoveFocus();
		}
		if (prop.containsKey("ctrl_threeRays")) {
			boolean value = Boolean.parseBoolean(prop.getProperty("ctrl_threeRays"));
			if (!value)
				ctrl.doClickThreeRays();
		}
		if (prop.containsKey("ctrl_showObj")) {
			boolean value = Boolean.parseBoolean(prop.getProperty("ctrl_showObj"));
			if (!value)
				ctrl.doClickShowObj();
		}
		if (prop.containsKey("ctrl_twiceFocus")) {
			boolean value = Boolean.parseBoolean(prop.getProperty("ctrl_twiceFocus"));
			if (value)
				ctrl.doClickTwiceFocus();
		}
		if (prop.containsKey("ctrl_scale")) {
			boolean value = Boolean.parseBoolean(prop.getProperty("ctrl_scale"));
			if (value)
				ctrl.doClickScale();
		}

		// コンポーネントリスナーの追加（サイズ・位置の変更）
		frame.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				int extended = frame.getExtendedState();
				// 最小化の場合は処理しない
				if ((extended & Frame.ICONIFIED) != 0)
					return;

				int width = frame.getWidth();
				int height = frame.getHeight();
				// 最大化の状態を保存
				prop.setProperty("frame_maximized", String.valueOf((extended & Frame.MAXIMIZED_BOTH) != 0));
				// 通常状態のときサイズを保存
				if (extended == Frame.NORMAL) {
					prop.setProperty("frame_width", String.valueOf(width));
					prop.setProperty("frame_height", String.valueOf(height));
				}

				// 拡大率（小さい方を採用）
				double mag = Math.min(1.0 * width / INI_WIDTH, 1.0 * height / INI_HEIGHT);
				simu.setMag(mag);
				ctrl.setMag(mag);

				// フォントサイズ
				Font font1 = menuItem1a.getFont().deriveFont((float) (12.0 * mag));
				menuItem1a.setFont(font1);
				menuItem2a.setFont(font1);
				menuItem2b.setFont(font1);
				menuItem3a.setFont(font1);
				menuItem3b.setFont(font1);
				menuItem3c.setFont(font1);
				Font font2 = menu1.getFont().deriveFont((float) (12.0 * mag));
				menu1.setFont(font2);
				menu2.setFont(font2);
				menu3.setFont(font2);
				Font font3 = ((Font) UIManager.get("OptionPane.font")).deriveFont((float) (12.0 * mag));
				// Dialogs are created on demand, so updating these defaults makes later dialogs
				// use the scaled size, while the menus already exist and get new fonts set
				// directly.
				UIManager.put("OptionPane.font", font3);
				UIManager.put("OptionPane.buttonFont", font3);
				UIManager.put("OptionPane.messageFont", font3);
			}

			public void componentMoved(ComponentEvent e) {
				int extended = frame.getExtendedState();
				// 通常状態のときのみ処理
				if (extended != Frame.NORMAL)
					return;

				// 位置
				int x = (int) frame.getLocation().getX();
				int y = (int) frame.getLocation().getY();
				prop.setProperty("frame_x", String.valueOf(x));
				prop.setProperty("frame_y", String.valueOf(y));
			}
		});

		// シャットダウン前の処理
		Runtime rt = Runtime.getRuntime();
		// Runs on every exit path, including closing the window and the 終了 menu item. The frame
		// keys in prop are kept current by the listeners above, while the simulation and control
		// values are read here only once.
		rt.addShutdownHook(new Thread() {
			public void run() {
				// パラメータの保存
				double a = simu.getA();
				double h = simu.getH();
				double f = simu.getF();
				prop.setProperty("simu_a", String.valueOf(a));
				prop.setProperty("simu_h", String.valueOf(h));
				prop.setProperty("simu_f", String.valueOf(f));

				boolean mute = simu.getMute();
				prop.setProperty("simu_mute", String.valueOf(mute));

				// コントロール状態の保存
				boolean moveFocus = ctrl.getMoveFocus();
				prop.setProperty("ctrl_moveFocus", String.valueOf(moveFocus));

				boolean showObj = ctrl.getShowObj();
				prop.setProperty("ctrl_showObj", String.valueOf(showObj));

				boolean threeRays = ctrl.getThreeRays();
				prop.setProperty("ctrl_threeRays", String.valueOf(threeRays));

				boolean twiceFocus = ctrl.getTwiceFocus();
				prop.setProperty("ctrl_twiceFocus", String.valueOf(twiceFocus));

				boolean scale = ctrl.getScale();
				prop.setProperty("ctrl_scale", String.valueOf(scale));

				// プロパティを書き出し
				try {
					String appData = System.getenv("APPDATA") + "\\" + PUBLISH + "\\" + TITLE;
					// The folder is created when missing, because on a first run the load step
					// above found no file; the properties header comment is the version string,
					// and write errors are ignored.
					File dir = new File(appData);
					if (!dir.exists())
						dir.mkdirs();
					File file = new File(appData + "\\" + PROP);
					OutputStream output = new FileOutputStream(file);
					prop.store(output, VERSION);
				} catch (Exception e) {
				}
			}
		});

		// フレーム表示
		frame.setVisible(true);

	}

}
