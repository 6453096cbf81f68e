/*
 * Builds the text and destination of a billing SMS from a row of the fee table and the smsApi
 * object, then hands them to SmsSender. init must run first, since both builders call smsApi.
 * prepareMessage or loadFeeCode fills messageText and destId, startSending sends them and resets
 * the shared stage value to 0.
 */
import com.qq.sms.QQSMS;

import javax.microedition.midlet.MIDlet;

public final class SmsManager
{

  public static void setStage(short word0)
  {
    stage = word0;
  }

  public static short getStage()
  {
    return stage;
  }

  /**
   * Uses whatever the last prepareMessage or loadFeeCode call stored, which is empty strings
   * before either runs.
   */
  public static void startSending()
  {
    stage = 0;
    new SmsSender(destId, messageText);
  }

  /**
   * Must precede every other call; the fee mode is read once here.
   */
  public static void init(MIDlet midlet1)
  {
    midlet = midlet1;
    smsApi = new QQSMS(midlet);
    feeMode = smsApi.getFeeMode();
  }

  /**
   * Column 2 of the fee row is parsed and passed to requestSMS, whose result gives the opening
   * text in [0] and the destination in [1].
   */
  public static void prepareMessage(int i)
  {
    String s = feeTable[i][0];
    String s1 = feeTable[i][1];
    int j = Integer.parseInt(feeTable[i][2]);
    String as[] = smsApi.requestSMS(j);
    String as1[] = new String[3];
    as1[0] = "45";
    as1[1] = "024";
    as1[2] = "Z600";
    String s3 = smsApi.getChannelFirst();
    String s5 = smsApi.getChannelSecond();
    String s4 = smsApi.getInterChannel();
    String s2 = smsApi.getTerm();
    String s6 = smsApi.getQQ();
    // Parts are joined by single spaces in this fixed order, with the fee row's first two columns
    // near the end.
    messageText = as[0] + " " + as1[0] + " " + as1[1] + " " + as1[2] + " " + s3 + " " + s5 + " " + s4 + " " + s2 + " " + s6 + " " + s + " " + s1 + " " + as1[2];
    destId = as[1];
    System.out.println("messageCnt:=" + messageText);
    System.out.println("destID:=" + destId);
  }

  /**
   * Column 3 of the fee row is parsed and passed with 45 to getDoFeeCode; if either returned part
   * is null or any exception occurs, both fields become empty strings.
   */
  public static void loadFeeCode(int i)
  {
    int j = Integer.parseInt(feeTable[i][3]);
    try
    {
      String as[] = smsApi.getDoFeeCode(j, 45);
      if(as[0] != null && as[1] != null)
      {
        messageText = as[0];
        destId = as[1];
      } else
      {
        messageText = "";
        destId = "";
      }
      System.out.println("messageCnt:=" + messageText);
      System.out.println("destID:=" + destId);
    }
    catch(Exception exception)
    {
      messageText = "";
      destId = "";
    }
  }

  private static String destId = "";
  private static String messageText = "";
  private static short stage = -1;
  /**
   * Seven rows of four numeric strings; an index outside 0 to 6 throws before either builder
   * reaches its try block or smsApi.
   */
  private static String feeTable[][] = {
    {
      "13", "01", "2", "2"
    }, {
      "06", "02", "2", "4"
    }, {
      "03", "03", "2", "1"
    }, {
      "15", "04", "2", "2"
    }, {
      "03", "05", "2", "1"
    }, {
      "02", "06", "2", "1"
    }, {
      "01", "07", "2", "3"
    }
  };
  public static QQSMS smsApi;
  public static MIDlet midlet = null;
  public static int feeMode;

}
