/*
 * Ties the game view to the MIDlet lifecycle: startApp creates the view once, starts its loop and
 * shows it, pauseApp stops the loop, and destroyApp stops it and reports the MIDlet destroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * 游戏MIDlet入口类。
 * <p>MIDlet是J2ME应用程序的基本单位，相当于Java的main类。
 * 负责初始化Display、添加游戏主视图、管理应用生命周期。</p>
 *
 * @see GameView
 */
public class GameMidlet extends MIDlet {

    /**
     * 游戏主视图对象
     */
    private GameView gameCanvas = null;
    
    /**
     * 启动MIDlet
     * @throws MIDletStateChangeException
     */
    public void startApp() throws MIDletStateChangeException {
        // 获得当前显示器对象
        Display disp = Display.getDisplay(this);
        // The view is created only on the first start, so a resume after pauseApp reuses the same
        // view and restarts its loop.
        if(gameCanvas == null)
            gameCanvas = new GameView(this);
        // 开始游戏循环
        gameCanvas.startLoop();
        disp.setCurrent(gameCanvas);
    }
    
    /**
     * 暂停MIDlet
     */
    public void pauseApp() {
        // Stopping the loop keeps frames from running while paused; startApp restarts it.
        gameCanvas.stopLoop();
    }
    
    /**
     * 销毁MIDlet
     * @param uncond
     * @throws MIDletStateChangeException
     */
    public void destroyApp(boolean uncond) throws MIDletStateChangeException {
        // notifyDestroyed is reached only when a view was created.
        if(gameCanvas != null) {
            gameCanvas.stopLoop();
            notifyDestroyed();
        }
    }    
}
