import java.io.OutputStream;
import javax.microedition.io.Connector;
import javax.microedition.io.OutputConnection;

/**
 * Sends one prepared billing message through the host's "sms:" connection and reports the
 * result through SmsManager.setStage: 2 when it was sent, 1 when it failed.
 */
final class SmsSender
{

  /**
   * Sending happens in the constructor itself; creating the object sends the message.
   */
  SmsSender(String destId, String messageText)
  {
    try
    {
      OutputConnection connection = (OutputConnection)Connector.open("sms://" + destId);
      OutputStream out = connection.openOutputStream();
      out.write(messageText.getBytes("UTF-8"));
      out.close();
      connection.close();
      // Stage 2 is reported only after the write and both closes succeed; any exception, even from
      // close, reports 1.
      SmsManager.setStage((short)2);
    }
    catch(Exception exception)
    {
      SmsManager.setStage((short)1);
    }
  }
}
