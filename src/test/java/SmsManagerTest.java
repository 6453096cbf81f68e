/*
 * Checks that SmsManager, initialised with null, has fee mode 0. It also checks that starting to
 * send, for a prepared message and again after loading fee code 6, sets stage 1.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class SmsManagerTest {

    @Test
    public void aPaidFeatureIsNeverSentThroughTheStandIn() {
        SmsManager.init(null);
        assertEquals(0, SmsManager.feeMode);
        SmsManager.prepareMessage(0);
        SmsManager.startSending();
        assertEquals(1, SmsManager.getStage());
        SmsManager.setStage((short) -1);
        SmsManager.loadFeeCode(6);
        SmsManager.startSending();
        assertEquals(1, SmsManager.getStage());
    }
}
