import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DataTables
{

  /**
   * The file format is a row count and a column count as shorts, then the cells row by row. On an
   * I/O error the method returns null, or a partly filled table if the error came after the
   * counts.
   */
  private static short[][] readShortTable(String filePath)
  {
    short s2 = 0;
    short s3 = 0;
    short aword0[][] = null;
    try
    {
      InputStream inputstream = DataTables.class.getResourceAsStream(filePath);
      DataInputStream datainputstream = new DataInputStream(inputstream);
      s2 = datainputstream.readShort();
      s3 = datainputstream.readShort();
      aword0 = new short[s2][s3];
      // debug text, built and discarded
      new StringBuffer().append("ExcleName===>").append(filePath).toString();
      new StringBuffer().append("row====>").append(s2).append("  col====>").append(s3).toString();
      for(int j1 = 0; j1 < s2; j1++)
      {
        for(int i = 0; i < s3; i++)
        {
          aword0[j1][i] = datainputstream.readShort();
          new StringBuffer().append("**").append(aword0[j1][i]).toString();
        }

      }
      datainputstream.close();

    }
    catch(IOException ioexception)
    {
      ioexception.printStackTrace();
    }
    return aword0;
  }

  private static String[][] readStringTable(String filePath)
  {
    short s2 = 0;
    short s3 = 0;
    String as[][] = null;
    try
    {
      InputStream inputstream = DataTables.class.getResourceAsStream(filePath);
      DataInputStream datainputstream = new DataInputStream(inputstream);
      s2 = datainputstream.readShort();
      s3 = datainputstream.readShort();
      as = new String[s2][s3];
      // debug text, built and discarded
      new StringBuffer().append("ExcleName===>").append(filePath).toString();
      new StringBuffer().append("row====>").append(s2).append("  col====>").append(s3).toString();
      for(int j1 = 0; j1 < s2; j1++)
      {
        for(int i = 0; i < s3; i++)
        {
          // Each cell is read as a modified-UTF-8 string with a length prefix.
          as[j1][i] = datainputstream.readUTF();
          new StringBuffer().append("**").append(as[j1][i]).toString();
        }

      }
      datainputstream.close();

    }
    catch(IOException ioexception)
    {
      ioexception.printStackTrace();
    }
    return as;
  }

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
    // Only the first row of the role table is kept.
    rolePro = readShortTable("/roledata/rolePro.dat")[0];
    teamData = readShortTable("/roledata/teamPro.dat");
    equipData = readShortTable("/roledata/zhuangbeiDate.dat");
    equipStrings = readStringTable("/roledata/zhuangbeiString.dat");
    dropData = readShortTable("/roledata/diaobao.dat");
  }

  public static DataTables getInstance()
  {
    if(instance == null)
      instance = new DataTables();
    return instance;
  }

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

  public static String[] getItemStrings(short word0)
  {
    // Ids are grouped by thousands: 2xxx and 3xxx are equipment, and 4xxx are items from the
    // second table. Any other id gives null.
    switch(word0 / 1000)
    {
    case 3:
    case 2:
      for(int i = 0; i < equipData.length; i++)
        if(equipData[i][0] == word0)
          return equipStrings[i];

      break;

    case 4:
      for(int i = 0; i < daojuData.length; i++)
        if(daojuData[i][0] == word0)
          return daojuStrings[i];

      break;
    }
    return null;
  }

  public static short[] getItemRow(short word0)
  {
    switch(word0 / 1000)
    {
    case 3:
    case 2:
      for(int i = 0; i < equipData.length; i++)
        if(equipData[i][0] == word0)
          return equipData[i];

      break;

    case 4:
      for(int i = 0; i < daojuData.length; i++)
        if(daojuData[i][0] == word0)
          return daojuData[i];

      break;
    }
    return null;
  }

  // item ids are grouped by thousands (and hundreds) into separate slot tables
  private static short[][] getSlotTable(short word0)
  {
    short aword0[][] = null;
    switch(word0 / 1000)
    {
    case 4:
      // Ids 4300 to 4399 go to the special table. In the 2xxx range, 2000 to 2099 go to the mount
      // table.
      if(word0 / 100 == 43)
      {
        aword0 = specialSlots;
        break;
      }

      aword0 = itemSlots;
      break;

    case 3:
      aword0 = equipSlots;
      break;

    case 2:
      if(word0 / 100 == 20)
        aword0 = mountSlots;
      else
        aword0 = otherSlots;
      break;
    }
    // The result is null for ids outside 2000 to 4999, and adding or removing those ids then
    // fails.
    return aword0;
  }

  public final void addItem(short word0, short word1)
  {
    short aword0[][] = getSlotTable(word0);
    short word2 = word1;
    short word3 = word0;
    for(int j = 0; j < aword0.length; j++)
    {
      // An empty slot marks the end of the used entries. The id is placed there only if it is not
      // found in an earlier slot.
      if(aword0[j][0] == 0)
      {
        aword0[j][0] = word3;
        aword0[j][1] = word2;
        break;
      }
      if(aword0[j][0] == word3)
      {
        // Stacks are capped at 99. If the table is full and the id is new, the item is dropped.
        aword0[j][1] += word2;
        if(aword0[j][1] > 99)
          aword0[j][1] = 99;
        break;
      }
    }

  }

  public final void removeItem(short word0, short word1)
  {
    short aword0[][] = getSlotTable(word0);
    short word2 = word1;
    short word3 = word0;
    int i = -1;
    for(int j = 0; j < aword0.length; j++)
    {
      if(aword0[j][0] != word3)
        continue;
      // When the count drops to zero or below, the entries after it shift up one place so the used
      // slots stay contiguous.
      aword0[j][1] -= word2;
      if(aword0[j][1] > 0)
        break;
      i = j;
      break;
    }

    if(i != -1)
    {
      for(int k = i; k < aword0.length; k++)
      {
        if(k + 1 >= aword0.length)
        {
          aword0[k][0] = 0;
          aword0[k][1] = 0;
          break;
        }
        aword0[k][0] = aword0[k + 1][0];
        aword0[k][1] = aword0[k + 1][1];
      }

    }
  }

  public static short getItemCount(short word0)
  {
    short aword0[][] = getSlotTable(word0);
    short word1 = word0;
    for(int i = 0; i < aword0.length; i++)
      if(aword0[i][0] == word1)
        return aword0[i][1];

    // An unknown id counts as zero.
    return 0;
  }

  public static int countUsed(short aword0[][])
  {
    int i = 0;
    for(int j = 0; j < aword0.length; j++)
      if(aword0[j][0] > 0)
        i++;

    return i;
  }

  public static String[] getSkillStrings(short word0)
  {
    // Ids below 20 are basic skills, and higher ids come from the second skill table. An unmatched
    // id falls back to row 0.
    if(word0 < 20)
    {
      for(int i = 0; i < skillData.length; i++)
        if(skillData[i][0] == word0)
          return skillStrings[i];

    } else
    {
      for(int j = 0; j < aoyiData.length; j++)
        if(aoyiData[j][0] == word0)
          return aoyiStrings[j];

    }
    return skillStrings[0];
  }

  public static short[] getSkillRow(short word0)
  {
    if(word0 < 20)
    {
      for(int i = 0; i < skillData.length; i++)
        if(skillData[i][0] == word0)
          return skillData[i];

    } else
    {
      for(int j = 0; j < aoyiData.length; j++)
        if(aoyiData[j][0] == word0)
          return aoyiData[j];

    }
    return skillData[0];
  }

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
    short aword0[] = {
      0, 0, 0, 0, 0
    };
    itemSlots = new short[20][2];
    equipSlots = new short[28][2];
    mountSlots = new short[20][2];
    otherSlots = new short[20][2];
    specialSlots = new short[20][2];
  }
}
