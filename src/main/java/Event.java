/**
 * One event of /juqing_<map>.dat, filled by GameView.loadEvents: its rows (header, area,
 * conditions, actions up to [-100], result) and its texts. pos is the current row.
 */
public final class Event {
    public short[][] data = null;
    public String[] texts = null;
    public int pos = 0;
    /**
     * Set while the action row at pos runs; its Effect calls advance() when it ends.
     */
    public boolean started = false;
    /**
     * Column of the result row stored into the event's flag.
     */
    public int resultIndex = 0;

    public final void rewind() {
        // Clearing all three lets the event run again from its header row.
        pos = 0;
        started = false;
        resultIndex = 0;
    }

    public final void advance() {
        pos++;
        // started goes back to false so that the row now at pos is started fresh.
        started = false;
    }
}
