/**
 * Runs one action row of the current event; GameView keeps it in effects and updates it every
 * event frame during paint. [0] is the command. A [0] row does nothing and the event has already
 * moved on; any other command blocks the event until it ends, then calls
 * currentEvent().advance(). While the pause menu is up (inMenu) no command ends.
 * <pre>
 * [0]                            nothing
 * [1, text]                      say texts[text] in GameView.dialog, wait for confirm
 * [2, kind, index, 99 | -99]     show (99) or hide (-99) the pawn findPawn(kind, index);
 *                                kind 0 index 0 is the hero
 * [3, on]                        blackout on (1) or off (0)
 * [4]                            open the inn menu, wait until it is closed
 * [5, flag, value]               flags[flag] = value (story flag; flags[0] 78 plays the ending)
 * [6, word, field, value, mode]  setFlagBits(word, field, value, mode); a thing's state is
 *                                [6, kind, index, state, 2] (see Prop)
 * [7, x, y, step]                pan the camera to map pixel (x, y), at most step px a frame
 * [8, bands]                     shakeAmount = bands (black bands bands * 3 px high; -1 gives
 *                                10 on the next map)
 * [9, kind]                      removeHero(kind)
 * [10, kind, level]              companion kind (1..3) joins at level: appended to heroes and
 *                                put in heroSlots[kind - 1], hidden on the field
 * [11, slot, level]              a skill is learned: BattleScreen.skillSlots[slot][1] = level
 * [12, kind, ...]                the scripted partner battle (BattleScreen state 22, keepStats)
 *                                against these enemy kinds; the row ends with the battle
 * [-100]                         met only right after a [0] row: lets the event end
 * </pre>
 */
public final class Effect {
    public boolean finished = false;
    private short[] row = null;

    public final void setup(short[] row) {
        this.row = row;
        GameView view = GameView.instance;
        // Commands 0, 7 and -100 have nothing to set up; all of their work is done in update.
        switch (row[0]) {
            case 1:
                view.dialog.setText(view.currentEvent().texts[row[1]]);
                break;
            case 2:
                // The pawn is shown only for 99; any other value hides it.
                GameView.findPawn(row[1], row[2]).flashing = row[3] == 99;
                break;
            case 3:
                view.blackout = row[1] != 0;
                break;
            case 4:
                InventoryScreen.enabled = true;
                InventoryScreen.setState((byte) 20);
                // menuIndex is shared with the role menu; the inn has entries 0..2.
                InventoryScreen.menuIndex = 0;
                break;
            case 5:
                view.flags[row[1]] = row[2];
                break;
            case 6:
                view.setFlagBits(row[1], row[2], row[3], row[4]);
                break;
            case 8:
                view.shakeAmount = (byte) row[1];
                break;
            case 9:
                GameView.removeHero(row[1]);
                break;
            case 10:
                Character c = new Character();
                // The party array is rebuilt one longer, and heroCount is kept equal to its
                // length.
                Character[] party = new Character[GameView.heroes.length + 1];
                System.arraycopy(GameView.heroes, 0, party, 0, GameView.heroes.length);
                party[GameView.heroes.length] = c;
                GameView.heroes = party;
                GameView.heroCount++;
                // kind 1..3 maps to heroSlots 0..2.
                GameView.heroSlots[row[1] - 1] = c;
                // setup runs only once the hero is in heroes and heroSlots, as in
                // MathUtil2.loadParty.
                c.setup(row[1], 0, 0, row[2], 3, false);
                // The new companion stays hidden, since on the field only the leader is shown.
                c.flashing = false;
                break;
            case 11:
                BattleScreen.skillSlots[row[1]][1] = (byte) row[2];
                break;
            case 12:
                // As a touched monster starts a battle; with currentMonster -1 the enemies keep
                // their default level. Effects wait while battleState is not 0.
                BattleScreen.keepStats = true;
                // Every column after the command is one enemy kind, and each gets a Fighter
                // numbered by its position.
                BattleScreen.partners = new Fighter[row.length - 1];
                for (short i = 0; i < BattleScreen.partners.length; i++) {
                    BattleScreen.partners[i] = new Fighter();
                    BattleScreen.partners[i].index = i;
                    BattleScreen.partners[i].kind = row[i + 1];
                }
                GameView.currentMonster = -1;
                GameView.battleState = 1;
                break;
        }
    }

    public final void update(boolean inMenu) {
        GameView view = GameView.instance;
        switch (row[0]) {
            // No advance() here, because for a [0] row the event has already moved on.
            case 0:
                finished = true;
                return;
            case -100:
                // GameView started this row as a blocking one; clearing started ends the event.
                view.currentEvent().started = false;
                finished = true;
                return;
            case 1:
                // The text is drawn every frame, even while the menu blocks the confirm.
                view.dialog.draw(view.graphics);
                if (inMenu || !GameView.confirmPressed()) {
                    return;
                }
                view.dialog.setText(null);
                break;
            case 4:
                // The row ends once the inn menu has closed itself; the inMenu check below still
                // applies.
                if (InventoryScreen.enabled) {
                    return;
                }
                break;
            case 7:
                if (inMenu || !view.moveTowards(row[1], row[2], row[3])) {
                    return;
                }
                break;
        }
        // Rows without a wait of their own (3, 5, 6, 8 to 12) end on their first update, unless
        // the menu is up.
        if (inMenu) {
            return;
        }
        finished = true;
        // advance() also clears started, so the event can start its next row.
        view.currentEvent().advance();
    }
}
