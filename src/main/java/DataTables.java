/*
 * Loads fixed game tables from binary resources into static arrays and keeps the player's item
 * stock in five static slot tables of id and count pairs. loadAll must run before any lookup,
 * since getItemStrings, getItemRow, getSkillStrings and getSkillRow only search the arrays it
 * fills. Item ids pick their slot table through getSlotTable, which addItem, removeItem and
 * getItemCount all share. addItem and removeItem keep used slots packed at the front of each
 * table.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DataTables
{

  /**
   * Reads a resource laid out as a big-endian short row count, a short column count, then rows
   * times columns shorts in row order.
   */
  private static short[][] readShortTable(String filePath)
  {
    short rows = 0;
    short cols = 0;
    short table[][] = null;
    try
    {
      InputStream stream = DataTables.class.getResourceAsStream(filePath);
      DataInputStream in = new DataInputStream(stream);
      rows = in.readShort();
      cols = in.readShort();
      table = new short[rows][cols];
      // debug text, built and discarded
      new StringBuffer().append("ExcleName===>").append(filePath).toString();
      new StringBuffer().append("row====>").append(rows).append("  col====>").append(cols).toString();
      for(int row = 0; row < rows; row++)
      {
        for(int col = 0; col < cols; col++)
        {
          table[row][col] = in.readShort();
          new StringBuffer().append("**").append(table[row][col]).toString();
        }

      }
      in.close();

    }
    catch(IOException ioexception)
    {
      // The exception is printed and not rethrown, so the caller gets null if reading failed
      // before allocation, or a table whose unread cells are still 0.
      ioexception.printStackTrace();
    }
    return table;
  }

  /**
   * Same layout as readShortTable, but each cell is a length-prefixed modified UTF-8 string read
   * by readUTF.
   */
  private static String[][] readStringTable(String filePath)
  {
    short rows = 0;
    short cols = 0;
    String table[][] = null;
    try
    {
      InputStream stream = DataTables.class.getResourceAsStream(filePath);
      DataInputStream in = new DataInputStream(stream);
      rows = in.readShort();
      cols = in.readShort();
      table = new String[rows][cols];
      // debug text, built and discarded
      new StringBuffer().append("ExcleName===>").append(filePath).toString();
      new StringBuffer().append("row====>").append(rows).append("  col====>").append(cols).toString();
      for(int row = 0; row < rows; row++)
      {
        for(int col = 0; col < cols; col++)
        {
          table[row][col] = in.readUTF();
          new StringBuffer().append("**").append(table[row][col]).toString();
        }

      }
      in.close();

    }
    catch(IOException ioexception)
    {
      ioexception.printStackTrace();
    }
    return table;
  }

  /**
   * Each data table and its strings table are read from separate resources and used in parallel:
   * row i of a strings table describes row i of the matching data table.
   */
  public static void loadAll()
  {
    jingmaiData = readShortTable("/roledata/jingmai.dat");
    skillData = readShortTable("/roledata/skillData.dat");
    skillStrings = readStringTable("/roledata/skillString.dat");
    zhuxianStrings = readStringTable("/roledata/zhuxianString.dat");
    aoyiData = readShortTable("/roledata/aoyiData.dat");
    aoyiStrings = readStringTable("/roledata/aoyiString.dat");
    daojuData = readShortTable("/roledata/daojuDate.dat");
    daojuStrings = readStringTable("/roledata/daojuString.dat");
    enemyData = readShortTable("/roledata/enemyPro.dat");
    // Only the first row is kept.
    rolePro = readShortTable("/roledata/rolePro.dat")[0];
    teamData = readShortTable("/roledata/teamPro.dat");
    equipData = readShortTable("/roledata/zhuangbeiDate.dat");
    equipStrings = readStringTable("/roledata/zhuangbeiString.dat");
    dropData = readShortTable("/roledata/diaobao.dat");
  }

  /**
   * Created on first call; addItem and removeItem are instance methods, so this is how callers
   * reach them, though they only touch the static slot tables.
   */
  public static DataTables getInstance()
  {
    if(instance == null)
      instance = new DataTables();
    return instance;
  }

  /**
   * Sets id and count to 0 in every slot of all five tables; an id of 0 marks a slot as empty for
   * addItem and countUsed.
   */
  public static void clearSlots()
  {
    for(int i = 0; i < itemSlots.length; i++)
    {
      itemSlots[i][0] = 0;
      itemSlots[i][1] = 0;
    }

    for(int i = 0; i < equipSlots.length; i++)
    {
      equipSlots[i][0] = 0;
      equipSlots[i][1] = 0;
    }

    for(int i = 0; i < mountSlots.length; i++)
    {
      mountSlots[i][0] = 0;
      mountSlots[i][1] = 0;
    }

    for(int i = 0; i < otherSlots.length; i++)
    {
      otherSlots[i][0] = 0;
      otherSlots[i][1] = 0;
    }

    for(int i = 0; i < specialSlots.length; i++)
    {
      specialSlots[i][0] = 0;
      specialSlots[i][1] = 0;
    }
  }

  /**
   * Integer division picks the table: 3105 / 1000 = 3 searches the equipment rows by column 0,
   * 4012 / 1000 = 4 searches the daoju rows. Returns null for other ranges or when no row matches.
   */
  public static String[] getItemStrings(short itemId)
  {
    switch(itemId / 1000)
    {
    case 3:
    case 2:
      for(int i = 0; i < equipData.length; i++)
        if(equipData[i][0] == itemId)
          return equipStrings[i];

      break;

    case 4:
      for(int i = 0; i < daojuData.length; i++)
        if(daojuData[i][0] == itemId)
          return daojuStrings[i];

      break;
    }
    return null;
  }

  /**
   * Same lookup as getItemStrings, but returns the numeric row itself.
   */
  public static short[] getItemRow(short itemId)
  {
    switch(itemId / 1000)
    {
    case 3:
    case 2:
      for(int i = 0; i < equipData.length; i++)
        if(equipData[i][0] == itemId)
          return equipData[i];

      break;

    case 4:
      for(int i = 0; i < daojuData.length; i++)
        if(daojuData[i][0] == itemId)
          return daojuData[i];

      break;
    }
    return null;
  }

  // item ids are grouped by thousands (and hundreds) into separate slot tables
  private static short[][] getSlotTable(short itemId)
  {
    short slots[][] = null;
    // For example 4315 / 100 = 43 goes to specialSlots, 4120 goes to itemSlots, 2050 / 100 = 20
    // goes to mountSlots and 2150 to otherSlots. Ids outside 2000 to 4999 give null, which callers
    // dereference at once.
    switch(itemId / 1000)
    {
    case 4:
      if(itemId / 100 == 43)
      {
        slots = specialSlots;
        break;
      }

      slots = itemSlots;
      break;

    case 3:
      slots = equipSlots;
      break;

    case 2:
      if(itemId / 100 == 20)
        slots = mountSlots;
      else
        slots = otherSlots;
      break;
    }
    return slots;
  }

  /**
   * Stacks onto an existing slot for the id or fills the first empty one. If the table is full and
   * holds no such id, the item is dropped.
   */
  public final void addItem(short itemId, short count)
  {
    short slots[][] = getSlotTable(itemId);
    for(int j = 0; j < slots.length; j++)
    {
      // Because removeItem keeps used slots packed, any slot for this id comes before the first
      // empty slot, so stopping at the first empty one cannot create a duplicate.
      if(slots[j][0] == 0)
      {
        slots[j][0] = itemId;
        slots[j][1] = count;
        break;
      }
      if(slots[j][0] == itemId)
      {
        slots[j][1] += count;
        // The stack is capped: 95 plus 10 gives 105, stored as 99.
        if(slots[j][1] > 99)
          slots[j][1] = 99;
        break;
      }
    }

  }

  /**
   * Subtracts from the first slot holding the id; when its count reaches 0 or below, that slot is
   * removed and later slots shift left. An id not present changes nothing.
   */
  public final void removeItem(short itemId, short count)
  {
    short slots[][] = getSlotTable(itemId);
    int emptiedSlot = -1;
    for(int j = 0; j < slots.length; j++)
    {
      if(slots[j][0] != itemId)
        continue;
      slots[j][1] -= count;
      // A count left above 0 keeps the slot; removing more than is held still empties it.
      if(slots[j][1] > 0)
        break;
      emptiedSlot = j;
      break;
    }

    if(emptiedSlot != -1)
    {
      // For slots [A,5] [B,2] [C,1], removing 2 of B gives [A,5] [C,1] [0,0]: each later slot
      // moves down one and the last is zeroed.
      for(int k = emptiedSlot; k < slots.length; k++)
      {
        if(k + 1 >= slots.length)
        {
          slots[k][0] = 0;
          slots[k][1] = 0;
          break;
        }
        slots[k][0] = slots[k + 1][0];
        slots[k][1] = slots[k + 1][1];
      }

    }
  }

  /**
   * Returns the count of the first slot with this id, or 0 when none holds it.
   */
  public static short getItemCount(short itemId)
  {
    short slots[][] = getSlotTable(itemId);
    for(int i = 0; i < slots.length; i++)
      if(slots[i][0] == itemId)
        return slots[i][1];

    return 0;
  }

  /**
   * Counts slots whose id is above 0, which with packed tables is also the index of the first free
   * slot.
   */
  public static int countUsed(short slots[][])
  {
    int used = 0;
    for(int j = 0; j < slots.length; j++)
      if(slots[j][0] > 0)
        used++;

    return used;
  }

  /**
   * Ids below 20 are looked up in the skill table, others in the aoyi table. An id that matches no
   * row gets the first skill row's strings rather than null.
   */
  public static String[] getSkillStrings(short skillId)
  {
    if(skillId < 20)
    {
      for(int i = 0; i < skillData.length; i++)
        if(skillData[i][0] == skillId)
          return skillStrings[i];

    } else
    {
      for(int j = 0; j < aoyiData.length; j++)
        if(aoyiData[j][0] == skillId)
          return aoyiStrings[j];

    }
    return skillStrings[0];
  }

  /**
   * Same split and fallback as getSkillStrings, returning the numeric row.
   */
  public static short[] getSkillRow(short skillId)
  {
    if(skillId < 20)
    {
      for(int i = 0; i < skillData.length; i++)
        if(skillData[i][0] == skillId)
          return skillData[i];

    } else
    {
      for(int j = 0; j < aoyiData.length; j++)
        if(aoyiData[j][0] == skillId)
          return aoyiData[j];

    }
    return skillData[0];
  }

  /**
   * In every data table, column 0 holds the id that the lookups compare against.
   */
  public static short jingmaiData[][];
  public static short skillData[][];
  private static String skillStrings[][];
  public static String zhuxianStrings[][];
  public static short aoyiData[][];
  private static String aoyiStrings[][];
  public static short rolePro[];
  public static short teamData[][];
  public static short enemyData[][];
  private static String equipStrings[][];
  private static short equipData[][];
  private static String daojuStrings[][];
  private static short daojuData[][];
  public static short itemSlots[][];
  public static short equipSlots[][];
  public static short mountSlots[][];
  public static short otherSlots[][];
  public static short specialSlots[][];
  public static short dropData[][];
  public static int counter = 0;
  private static DataTables instance = null;
  public static int maxValue = 99999;
  public static int selected = 0;

  static
  {
    // Each slot holds [0] the item id and [1] the count; the equipment table has 28 slots, the
    // others 20.
    itemSlots = new short[20][2];
    equipSlots = new short[28][2];
    mountSlots = new short[20][2];
    otherSlots = new short[20][2];
    specialSlots = new short[20][2];
  }
}
