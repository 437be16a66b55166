/*
 * Checks the validators, which return null for a valid value or a message otherwise. Codes may not
 * start or end with "_" and may be at most 50 characters, so 51 fails. Card numbers may be empty
 * when not required, must be present when required, and may be up to 100 characters, so 101 fails.
 */
package kd.wtc.wtbs.business.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import kd.wtc.wtbs.business.HostTest;

class DataBaseValidatorServiceTest extends HostTest {

    @Test
    void checksCodesAndCardNumbers() {
        // One hundred '9's: the 51-character prefix tests the code limit, and the whole string and
        // one more test the card limit.
        StringBuilder hundred = new StringBuilder();
        for (int i = 0; i < 100; i++) {
            hundred.append('9');
        }

        assertNull(DataBaseValidatorService.checkNumber("A_1"));
        assertEquals("编码不能以“_”开头或结尾。", DataBaseValidatorService.checkNumber("_A"));
        assertEquals("编码长度不能大于50。", DataBaseValidatorService.checkNumber(hundred.substring(0, 51)));
        assertNull(DataBaseValidatorService.checkCard("", Boolean.FALSE));
        assertEquals("请正确填写“考勤卡号”。", DataBaseValidatorService.checkCard(null, Boolean.TRUE));
        assertNull(DataBaseValidatorService.checkCard(hundred.toString(), Boolean.TRUE));
        assertEquals("卡号长度不得超过100。", DataBaseValidatorService.checkCard(hundred + "9", Boolean.TRUE));
    }
}
