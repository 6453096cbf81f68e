package com.qq.sms;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the QQ SMS billing SDK, which can't be had here. It is not part of the game.
 * It always answers unpaid: fee mode 0, no fee codes and no destination, so no send succeeds
 * and nothing is granted. The game-centre address comes from the MIDlet's app properties.
 */
public class QQSMS
{

  public QQSMS(MIDlet midlet1)
  {
    midlet = midlet1;
  }

  public int getFeeMode()
  {
    return 0;
  }

  public String[] requestSMS(int fee)
  {
    return new String[] { "", "" };
  }

  public String getChannelFirst()
  {
    return "";
  }

  public String getChannelSecond()
  {
    return "";
  }

  public String getInterChannel()
  {
    return "";
  }

  public String getTerm()
  {
    return "";
  }

  public String getQQ()
  {
    return "";
  }

  public String[] getDoFeeCode(int feeCode, int gameId)
  {
    return new String[] { null, null };
  }

  public String getGameCenterName()
  {
    return "QQ\u6e38\u620f\u4e2d\u5fc3";
  }

  public String getGameCenterUrl()
  {
    return midlet == null ? null : midlet.getAppProperty("GameCenterUrl");
  }

  private MIDlet midlet;
}
