import javax.microedition.lcdui.Graphics;

/**
 * The event dialog (GameView.dialog): holds the text an event says and draws it in the game's
 * text box near the bottom of the screen.
 */
public final class TextWrapper {
    private String text = null;

    /**
     * Shows the text from the next draw on, the box opening again; null hides the box.
     */
    public void setText(String s) {
        text = s;
        // The box is reset on every call, null included, so each new text opens it afresh.
        InventoryScreen.resetMessageBox();
    }

    /**
     * Draws nothing while no text is set.
     */
    public void draw(Graphics g) {
        if (text != null) {
            // 20 px margins each side, 110 px up from the bottom, 80 high; at 240x320 that is x
            // 20, y 210, width 200.
            InventoryScreen.drawTextBlock(g, 20, GameView.screenHeight - 110, GameView.screenWidth - 40, 80, text, 0);
        }
    }
}
