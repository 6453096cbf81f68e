import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A battle started on the field of map 1 by touching a monster, played through its keys: attack
 * (5), walk (4/6), flee (hold 4 at the left edge); the villager's partner battle, whose partner
 * skills (2, 3) open the hero's skill (1); then its rules of damage.
 */
@RunWith(EmulatorRunner.class)
public class BattleTest {
    /**
     * Number keys are reported by their character codes.
     */
    private static final int KEY_1 = '1';
    private static final int KEY_4 = '4';
    private static final int KEY_5 = '5';
    private static final int KEY_6 = '6';

    @After
    public void stop() {
        Play.stop();
    }

    /** A new game through its opening, then map 0's exit to map 1, where the monsters are. */
    private static void newGameOnMap1() throws Exception {
        Play.toField();
        // A trigger holds the column first and the row second; setTile takes the row first.
        short[] exit = GameView.instance.triggers[0];
        GameView.hero.setTile(exit[1], exit[0]);
        // Map 1 is reached only when both the map id and state 7 hold; 200 frames at most.
        for (int i = 0; GameView.mapId != 1 || GameView.getState() != 7; i++) {
            assertTrue("no map 1", i < 200);
            Play.frames(1);
        }
    }

    /** Steps onto a monster; the game starts the battle; the first tips are passed as asked. */
    private static void touch(int monster) throws Exception {
        Fighter m = GameView.instance.monsters[monster];
        GameView.hero.setTile(m.tileY, m.tileX);
        for (int i = 0; GameView.battleState != 5; i++) {
            assertTrue("no battle", i < 100);
            Play.frames(1);
        }
        // Each round presses 6 then 5 to pass a tip; 40 rounds at most.
        for (int i = 0; BattleScreen.state == 21 || BattleScreen.state == 23; i++) {
            assertTrue("tips not over", i < 40);
            Play.key(KEY_6);
            Play.key(KEY_5);
        }
        assertEquals(0, BattleScreen.state);
    }

    private static void waitFor(int battleState) throws Exception {
        for (int i = 0; GameView.battleState != battleState; i++) {
            assertTrue("battle " + GameView.battleState + "/" + BattleScreen.state, i < 400);
            Play.frames(1);
        }
    }

    @Test
    public void attackWinsAndPaysThenThePartnerBattleOpensTheSkill() throws Exception {
        newGameOnMap1();
        Character hero = GameView.hero;
        hero.level = 2; // 3 levels over the wolf (-1 below story flag 11): 70 % of its 30 exp
        // 21 short of the next level plus 4: the 21 won (70 % of 30) gives exactly one level with
        // 4 left over, checked after the win.
        hero.experience = hero.getMaxExp() - 21 + 4;
        touch(0);
        Fighter wolf = BattleScreen.partners[0];
        short level = wolf.level;
        // Even with defence above attack the hit must still lower hp; a rise would mean negative
        // damage.
        wolf.level = 100; // a defence over the hero's attack
        int hp = wolf.hp;
        // Holding 6 for 12 frames walks the hero into reach of the wolf.
        GameView.instance.keyPressed(KEY_6);
        Play.frames(12);
        GameView.instance.keyReleased(KEY_6);
        Play.key(KEY_5);
        for (int i = 0; wolf.hp == hp; i++) {
            assertTrue("the attack missed", i < 20);
            Play.frames(1);
        }
        assertTrue("the hit healed", wolf.hp < hp);
        // The level is put back so the wolf can be beaten.
        wolf.level = level;
        // Key 1 would be allowed at combo level 1; state 0 staying shows no skill is known yet.
        BattleScreen.comboLevel = 1;
        Play.key(KEY_1); // no skill before the villager's
        assertEquals(0, BattleScreen.state);
        for (int i = 0; BattleScreen.state != 20; i++) {
            assertTrue("no win", i < 200);
            // Every eighth key steps right again to close the gap.
            Play.key(i % 8 == 7 ? KEY_6 : KEY_5);
        }
        assertEquals(3, hero.level);
        assertEquals(4, hero.experience);
        assertEquals(hero.getMaxHp(), hero.hp);
        assertEquals(5, DataTables.selected);
        for (int i = 0; GameView.battleState != 0; i++) {
            assertTrue("the result stays", i < 40);
            Play.key(Play.FIRE);
        }
        assertEquals(7, GameView.getState());
        assertFalse(GameView.instance.monsters[0].flashing);
        assertTrue(DataTables.counter >= 5 && DataTables.counter <= 10);
        assertEquals(1, DataTables.getItemCount((short) 4000));

        // the villager: two companions join, skill 0 is learned, the partner battle (state 22),
        // whose enemies here have no drop table: it pays nothing
        for (int i = 0; i < DataTables.enemyData.length; i++) {
            // Column 9 at -1 takes away every drop table, so money and item 4000 must stay as they
            // were.
            DataTables.enemyData[i][9] = -1;
        }
        int money = DataTables.counter;
        GameView.hero.setTile(4, 34);
        Play.key(Play.FIRE);
        Event villager = GameView.instance.currentEvent();
        assertEquals(1, villager.data[villager.pos][0]); // its text first
        for (int i = 0; GameView.battleState != 5; i++) {
            assertTrue("no partner battle", i < 20);
            Play.key(Play.FIRE);
        }
        assertEquals(3, GameView.heroes.length);
        assertEquals(22, BattleScreen.state);
        // 2 and 3 are pressed until both partner tips close.
        for (int i = 0; BattleScreen.showGaugeTip || BattleScreen.showOldMasterTip; i++) {
            assertTrue("partner tips stay", i < 20);
            Play.key('2');
            Play.key('3');
        }
        assertFalse(BattleScreen.keepStats);
        for (int i = 0; BattleScreen.state != 0 || BattleScreen.pendingTurn; i++) {
            assertTrue("partner skill not over", i < 80);
            Play.frames(1);
        }
        BattleScreen.comboLevel = 1;
        Play.key(KEY_1);
        // After the partner skills, key 1 opens state 11 and spends the combo level down to 0.
        assertEquals(11, BattleScreen.state);
        assertEquals(0, BattleScreen.comboLevel);
        for (int i = 0; GameView.battleState != 0 || GameView.instance.eventRunning; i++) {
            assertTrue("partner battle not over", i < 300);
            Play.key(i % 8 == 0 ? KEY_6 : KEY_5);
            Play.key(Play.FIRE);
        }
        assertEquals(0, GameView.instance.flags[1]); // no side quest
        // The villager's event leaves the thing of kind 2, index 0, in state 1.
        assertEquals(1, Prop.stateOf(2, 0));
        assertEquals(money, DataTables.counter);
        assertEquals(1, DataTables.getItemCount((short) 4000));
        assertEquals(3, GameView.heroes.length);
    }

    @Test
    public void fleeingReturnsToTheFieldAndDefeatToTheTitle() throws Exception {
        newGameOnMap1();
        touch(1);
        // Holding 4 at the left edge flees.
        GameView.instance.keyPressed(KEY_4);
        waitFor(0);
        GameView.instance.keyReleased(KEY_4);
        assertEquals(7, GameView.getState());
        assertTrue(GameView.hero.hp > 0);
        assertTrue(GameView.instance.monsters[1].flashing);
        // With hp 1 the next battle ends in defeat; state 6 is the title, with the hero gone and
        // flag 0 reset.
        GameView.hero.hp = 1;
        touch(1);
        GameView.instance.keyPressed(KEY_6);
        waitFor(0);
        assertEquals(6, GameView.getState());
        assertNull(GameView.hero);
        assertEquals(0, GameView.instance.flags[0]);
    }

    /**
     * An enemy's stats by its level and kind (enemyPro row 50: hp 10 x level + 70, attack
     * 5 x level + 5 + 100, defence 2 x level + 2 + 20); a skill does attack x rate % - defence,
     * at least 1; money stops at its cap.
     */
    @Test
    public void damageAndMoneyFollowTheTables() {
        DataTables.loadAll();
        Fighter wolf = new Fighter();
        wolf.kind = 50;
        wolf.level = -1;
        // Level -1: hp 10 x -1 + 70 = 60, attack -5 + 5 + 100 = 100, defence -2 + 2 + 20 = 20.
        assertEquals(60, wolf.getMaxHp());
        assertEquals(100, wolf.getAttack());
        assertEquals(20, wolf.getDefense());
        Character hero = new Character();
        hero.level = 1;
        GameView.hero = hero;
        GameView.heroes = new Character[] {hero};
        BattleScreen.partners = new Fighter[] {wolf};
        assertEquals(42, hero.getAttack()); // rolePro 5 x level + 35, meridian 2 x level 1
        BattleScreen.selectedSkillId = 0;
        // 42 x 150 / 100 - 20 = 63 - 20 = 43.
        assertEquals(42 * 150 / 100 - 20, hero.calcSkillDamage((short) 0, (short) 0, 0));
        BattleScreen.selectedAoyiId = 20;
        // 42 x 300 / 100 - 20 = 126 - 20 = 106.
        assertEquals(42 * 300 / 100 - 20, hero.calcComboDamage((short) 0, (short) 0, 0));
        int enemySkill = wolf.calcDamage((short) 0, (short) 50, 0); // 100 x 150 % - 42, + 0..3
        assertTrue(enemySkill >= 108 && enemySkill <= 111);
        wolf.level = 100;
        // At level 100 the defence is 222, over the attack, so the damage floors at 1.
        assertEquals(1, hero.calcSkillDamage((short) 0, (short) 0, 0));
        // Given 20 over the cap, the counter stops at maxValue.
        BattleScreen.setScrollOffset(DataTables.maxValue + 20);
        assertEquals(DataTables.maxValue, DataTables.counter);
    }

    /**
     * The level tiers cap the inner power in bands of ten from 20 up; the hero keeps its gap (60
     * to a wolf) only to an enemy ahead; a companion aiming at random, with every enemy down,
     * keeps the focused one.
     */
    @Test(timeout = 10000)
    public void tiersGapsAndTargetsKeepTheirBounds() throws Exception {
        DataTables.loadAll();
        assertEquals(3, BattleScreen.tierFor((short) 35));
        assertEquals(4, BattleScreen.tierFor((short) 50));
        assertEquals(5, BattleScreen.tierFor((short) 65));
        Fighter wolf = new Fighter();
        wolf.kind = 50;
        wolf.active = true;
        BattleScreen.partners = new Fighter[] {wolf};
        Character hero = new Character();
        hero.battleX = 100;
        // checkClearance is private, so it is reached through reflection.
        Method clearance = Character.class.getDeclaredMethod("checkClearance", short.class, byte.class);
        clearance.setAccessible(true);
        wolf.battleX = 161;
        // 61 px ahead is past the 60 gap: 1 comes back instead of the asked 8.
        assertEquals((short) 1, clearance.invoke(hero, (short) 8, (byte) 1));
        wolf.battleX = 90;
        // Behind the hero, the asked 8 stands.
        assertEquals((short) 8, clearance.invoke(hero, (short) 8, (byte) 1));

        Character companion = new Character();
        companion.kind = 1;
        // Column 21 set to 1 makes the companion aim at random.
        DataTables.teamData[0][21] = 1;
        // With the only enemy at hp 0, focus index 0 must be kept.
        wolf.hp = 0;
        BattleScreen.focusIndex = 0;
        assertEquals(0, companion.selectTarget());
    }
}
